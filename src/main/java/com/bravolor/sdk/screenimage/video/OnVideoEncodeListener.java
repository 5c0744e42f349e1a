/*
 * Callback that receives one encoded video buffer with its MediaCodec buffer info.
 */
package com.bravolor.sdk.screenimage.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OnVideoEncodeListener {
    void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);
}
