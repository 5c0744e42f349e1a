/*
 * Stand-in for EncoderException of the repackaged Apache Commons Codec copy (org.apache.commons.zhangqi),
 * whose class is missing from the tree: the checked exception the project's Encoder interfaces declare.
 */
package org.apache.commons.zhangqi;

public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;
}
