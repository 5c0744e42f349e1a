/*
 * Declares a decoder that turns a String into another String.
 */
package org.apache.commons.zhangqi;

public interface StringDecoder extends Decoder {
	String decode(String source) throws DecoderException;
}
