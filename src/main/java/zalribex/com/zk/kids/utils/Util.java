/*
 * Static helpers for dp-to-px conversion, PNG encoding of bitmaps, lowercase hex SHA-1 of strings,
 * and blocking HTTP GET and POST calls that return the response body as bytes. Both HTTP methods
 * hand the response to readAndDisconnect, which reads it with input2byte and then closes the
 * stream and the connection. They return null for a null or empty URL and for any IOException.
 */
package zalribex.com.zk.kids.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Util {
	/**
	 * dip转px
	 * @param resources
	 * @param dip
	 * @return
	 */
	public static int dpToPx(Resources resources, int dip) {
		// applyDimension returns a float and the cast truncates it: 10dp at density 1.5 gives 15,
		// and 3dp at 1.5 gives 4.5, which becomes 4.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
		return px;
	}

	/**
	 * bitmap转byte 字节数组
	 * @param bitmap
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored; the bitmap is recycled only after
		// compress has written its bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * sha1加密
	 * @param val
	 * @return
	 */
	public static String sha1(String val) {
		if (val == null || val.length() == 0) {
			return null;
		}

		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			// getBytes uses the platform default charset, so the digest depends on that encoding
			// for non-ASCII input.
			digest.update(val.getBytes());
			byte[] j = digest.digest();
			
			int len = j.length;
			char[] str = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++) {
				byte byte0 = j[i];
				// The byte is sign-extended before the shift, so masking with 0xf is needed: 0xAB
				// (-85) gives 'a' then 'b', and a 20-byte digest becomes 40 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * httpGet 网络请求 返回字节数组
	 * @param url
	 * @return
	 */
	public static byte[] httpGet(final String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			return readAndDisconnect(conn);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * httpPost 网络请求
	 * @param url
	 * @param data
	 * @return
	 */
	public static byte[] httpPost(final String url, String data) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = null;
			String charset = "UTF-8";
			// The body is encoded as UTF-8, and Content-Length is set from the encoded byte count
			// rather than the character count.
			byte[] entitydata = data.getBytes(charset);
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-javascript; charset=" + charset);
			conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
			conn.setConnectTimeout(5000);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(entitydata);
			outStream.flush();
			outStream.close();

			// Only a 200 response is read; any other status code falls through to return null.
			if (conn.getResponseCode() == 200) {
				return readAndDisconnect(conn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Reads the whole response body, then closes the stream and the connection. */
	private static byte[] readAndDisconnect(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			return input2byte(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * 数据流转码
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public final static byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until read returns -1; this method does not close the stream,
		// which is left to the caller.
		byte[] buff = new byte[4096];
		int rc = 0;
		while ((rc = inStream.read(buff)) != -1) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
		}
}
