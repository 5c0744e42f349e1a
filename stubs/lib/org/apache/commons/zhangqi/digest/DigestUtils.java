/*
 * Stand-in for DigestUtils of the repackaged Apache Commons Codec copy (org.apache.commons.zhangqi.digest),
 * missing from the tree. Hands on to the served commons-codec DigestUtils.
 */
package org.apache.commons.zhangqi.digest;

import java.io.IOException;
import java.io.InputStream;

public class DigestUtils {

    /** SHA-1 of the whole stream as 40 lower-case hex digits. */
    public static String sha1Hex(InputStream data) throws IOException {
        return org.apache.commons.codec.digest.DigestUtils.sha1Hex(data);
    }
}
