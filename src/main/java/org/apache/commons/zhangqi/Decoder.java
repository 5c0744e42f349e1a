package org.apache.commons.zhangqi;

/**
 * Declares a generic decoder from one object to another that may throw DecoderException.
 */
public interface Decoder {
	Object decode(Object source) throws DecoderException;
}
