/*
 * Callback that gets each encoded audio buffer together with its MediaCodec buffer info.
 */
package com.bravolor.sdk.screenimage.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OnAudioEncodeListener {

    void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);

}
