/*
 * Declares a decoder that turns a byte array into another byte array.
 */
package org.apache.commons.zhangqi;

public interface BinaryDecoder extends Decoder {
	byte[] decode(byte[] data) throws DecoderException;
}
