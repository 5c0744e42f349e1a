/*
 * Stand-in for DecoderException of the repackaged Apache Commons Codec copy (org.apache.commons.zhangqi),
 * whose class is missing from the tree: the checked exception the project's Decoder interfaces declare.
 */
package org.apache.commons.zhangqi;

public class DecoderException extends Exception {

    private static final long serialVersionUID = 1L;
}
