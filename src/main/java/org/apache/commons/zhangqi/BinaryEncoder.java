package org.apache.commons.zhangqi;

/**
 * Declares an encoder that turns a byte array into another byte array.
 */
public interface BinaryEncoder extends Encoder {
	byte[] encode(byte[] data) throws EncoderException;
}
