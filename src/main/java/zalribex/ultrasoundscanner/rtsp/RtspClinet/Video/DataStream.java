/*
 * Rebuilds image frames from fragmented RTP packets of payload type 36, queues each finished frame
 * with its data type, and converts queued frames into 640x480 bitmaps. recombinePacket overrides
 * the RtpStream hook and passes matching packets to MgtPacketRecombine. MgtPacketRecombine tracks
 * fragment order in currentNum and isLost, fills imageBuf, and puts the finished buffer on
 * bufferQueue. On the consumer side, getBitmap blocks on that queue and converts one frame per
 * call. stop discards the partial frame and any queued frames.
 */
package zalribex.ultrasoundscanner.rtsp.RtspClinet.Video;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

import zalribex.com.zk.kids.fragment.CameraFragment;
import zalribex.ultrasoundscanner.rtsp.RtspClinet.Stream.RtpStream;

public class DataStream extends RtpStream {
	private static final String tag = "DataStream";
	/**
	 * Index of the last accepted fragment; -1 means no frame is in progress.
	 */
	private int currentNum = -1;
	private boolean isLost = false;

	private int m_dataType;
	public static int imageType = 0;

	private int lostPck ;

	private int num;

	/**
	 * Each entry is a single-key map from data type to frame bytes. The default constructor leaves
	 * the queue effectively unbounded.
	 */
	private LinkedBlockingDeque<HashMap> bufferQueue = new LinkedBlockingDeque<HashMap>();

	protected byte[] imageBuf = null;

	@Override
	protected void recombinePacket(StreamPacks pack) {
		if (pack.pt == 36) {
			MgtPacketRecombine(pack);
		}
	}

	private void MgtPacketRecombine(StreamPacks pack) {

		// Packets are discarded while the camera page flag is false.
		if (!CameraFragment.curpager)
			return;
		if (pack.data.length <= 0)
			return;
		if ((pack.data[0] & 0x0f) != 0x0D)
			return;
		if (pack.data.length < 20)
			return;

		// Little-endian 24-bit length from bytes 1 to 3. For example, 0x10 0x00 0x00 gives 16,
		// which becomes 12 after the 4 is subtracted below.
		int payloadSize = 0x00ff0000 & ((pack.data[3] & 0x00ff) << 16)
				| 0x0000ff00 & ((pack.data[2] & 0x00ff) << 8)
				| 0x000000ff & ((pack.data[1] & 0x00ff));

		int bIsFirstFrag = (pack.data[6] & 0x1);
		int bHasTimeStamp = (pack.data[6] >> 1) & 0x1;

		payloadSize -= 4;
		if (payloadSize < 0)
			return;

		if (bIsFirstFrag == 1) {
			int startpos = 8;
			// 分片数据在整帧中的偏移
			int dataOffset = 0x00ff0000 & ((pack.data[startpos + 2] & 0x00ff) << 16)
					| 0x0000ff00 & ((pack.data[startpos + 1] & 0x00ff) << 8)
					| 0x000000ff & ((pack.data[startpos] & 0x00ff));

			int offset = (startpos + 4);

			// fuIdx is 12 bits: byte 12 plus the low nibble of byte 13. fuTotal is byte 14 shifted
			// left by 4 plus the high nibble of byte 13. For example, bytes 0x05, 0x30, 0x00 give
			// fuIdx 5 and fuTotal 3.
			int fuIdx = 0x0f00 & ((pack.data[offset + 1] & 0x00ff) << 8)
					| 0x000000ff & ((pack.data[offset + 0] & 0x00ff));
			int fuTotal = 0x0ff0 & ((pack.data[offset + 2] & 0x00ff) << 4)
					| (0x0000000f & ((pack.data[offset + 1] & 0x00ff) >> 4));
			int itemLen = 0x0700 & ((pack.data[offset + 5] & 0x00ff) << 8)
					| 0x000000ff & (pack.data[offset + 4] & 0x00ff);
			int itemStarpos = offset + 8;

			if (fuIdx == currentNum + 1) { // 只要没有丢包就执行这个操作
				currentNum = fuIdx;
			} else {
				// Gaps from 2 to 5 are tolerated. A negative gap, such as a restart at 0 after
				// index 3, is not counted as a loss.
				int gap = fuIdx - currentNum;
				if (gap > 5) { // 当前包的id减一个包的id如果大于5，就认为是丢包，现在位置有空洞
					isLost = true;
				}
				currentNum = fuIdx;
			}

			if (isLost) { // 如果检测到丢包，之前的所有包就没有用了，给他丢弃不要，只从第一个可用的包开始用
				if (fuIdx != 0) {
					if (fuIdx == fuTotal - 1) { // 丢包后收到最后一个分片，清理状态位
						currentNum = -1;
						isLost = false;
						imageBuf = null;
						lostPck++;
						Log.e("devuser", "MgtPacketRecombine-------------->" + lostPck);
					}
					return;
				} else { // 当前是一个可用的包，从这里开始接
					currentNum = fuIdx;
					isLost = false;
					imageBuf = null;
				}
			}

			// Fragment 0 always allocates a new buffer, which discards any partial earlier frame.
			if (fuIdx == 0) {
				imageBuf = new byte[payloadSize];
			}

			if (imageBuf != null) {
				if (bHasTimeStamp == 0) {
					dataOffset -= 4;
					// A fragment is skipped silently if its declared payload differs from the
					// buffer's size or if the copy would overrun either array.
					if (payloadSize == imageBuf.length
							&& fits(pack.data, itemStarpos, imageBuf, dataOffset, itemLen))
						System.arraycopy(pack.data, itemStarpos, imageBuf,
								dataOffset, itemLen);
				} else {
					itemLen -= 4;
					if (pack.data.length < itemStarpos + 4)
						return;
						int offset2 = pack.data[itemStarpos + 3];
					int dataType2 = offset2;
					m_dataType = dataType2;

					if (payloadSize == imageBuf.length
							&& fits(pack.data, itemStarpos + 4, imageBuf, dataOffset, itemLen))
						System.arraycopy(pack.data, itemStarpos + 4, imageBuf,
								dataOffset, itemLen);
				}

				// Only the last fragment falls through to the queueing step.
				if (fuIdx == fuTotal - 1) {
					currentNum = -1;
				} else {
					return;
				}
			} else
				return;

			if (imageBuf != null) {
				try {
					HashMap imgMap = new HashMap();
					imgMap.put(m_dataType, imageBuf);
					bufferQueue.put(imgMap);
				} catch (InterruptedException e) {
					Log.e(tag, "The buffer queue is full , wait for the place..");
				}
				// Fragments that arrive later are ignored until fragment 0 allocates a new buffer.
				imageBuf = null;
			}
		}

	}

	/**
	 * Returns true only when both ranges lie inside their arrays, so arraycopy cannot throw.
	 */
	private static boolean fits(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
		return srcPos >= 0 && destPos >= 0 && len >= 0
				&& len <= src.length - srcPos && len <= dest.length - destPos;
	}

	public Bitmap getBitmap() throws Exception {
		int scrwidth=640;
		int srchight=480;
		Bitmap img = Bitmap.createBitmap(scrwidth, srchight,
				Bitmap.Config.ARGB_8888);
		int[] pix = new int[scrwidth * srchight];
		try {
			HashMap imgData = null;
			try {
				imgData = bufferQueue.take();
			} catch (Exception e) {
				throw new Exception();
			}
			Iterator it = imgData.keySet().iterator(); // 图像数据keyset
			int nextDataTypeKey = (Integer) it.next();
			byte[] tmpBytes = (byte[]) imgData.get(nextDataTypeKey);

			// For type 1, each byte is a grey level. For example, 0x80 becomes the pixel
			// 0xff808080. The frame needs at least 307200 bytes.
			if (nextDataTypeKey == 1) {
				if (tmpBytes.length < scrwidth * srchight)
					;
				else {
					int R, G, B;
					for (int y = 0; y < srchight; y++)
						for (int x = 0; x < scrwidth; x++) {
							int index = y * scrwidth + x;
							R = tmpBytes[index] & 0xff;
							G = R;
							B = R;
							pix[index] = 0xff000000 | R << 16 | G << 8 | B << 0;
						}
					img.setPixels(pix, 0, scrwidth, 0, 0, scrwidth, srchight);
					imageType = 1;
				}
			} else if (nextDataTypeKey == 2) {
				// For type 2, each pixel uses 4 bytes, read at offsets 2, 1 and 3 as R, G and B.
				// For pixel 1, that means bytes 6, 5 and 7.
				if (tmpBytes.length < scrwidth * srchight * 4)
					;
				else {

					int R, G, B;
					for (int y = 0; y < srchight; y++)
						for (int x = 0; x < scrwidth; x++) {
							int index = y * scrwidth + x;
							R = tmpBytes[index * 4 + 2] & 0xff;
							G = tmpBytes[index * 4 + 1] & 0xff;
							B = tmpBytes[index * 4 + 3] & 0xff;
							pix[index] = 0xff000000 | R << 16 | G << 8 | B << 0;
						}
					img.setPixels(pix, 0, scrwidth, 0, 0, scrwidth, srchight);
					imageType = 2;
					num++;
				}
			}
			Log.e("devuser", "getBitmap------------->" + num);
			// If the buffer is too short or the type is neither 1 nor 2, the bitmap is returned
			// without its pixels being set.
			return img;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void stop() {
		// The partial frame and queued frames are cleared before the base class stops.
		imageBuf = null;
		bufferQueue.clear();
		super.stop();
	}
}
