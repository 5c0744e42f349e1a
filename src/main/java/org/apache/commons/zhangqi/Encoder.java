package org.apache.commons.zhangqi;

/**
 * Declares a generic encoder from one object to another that may throw EncoderException.
 */
public interface Encoder {
	Object encode(Object source) throws EncoderException;
}
