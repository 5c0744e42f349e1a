/*
 * Declares an encoder that turns a String into another String.
 */
package org.apache.commons.zhangqi;

public interface StringEncoder extends Encoder {
	String encode(String source) throws EncoderException;
}
