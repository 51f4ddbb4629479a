/*
 * Joins path parts so that the slashes where they meet collapse: "a//" and "/b" give "a/b".
 */
package org.renvaren.app.android.common.utils;

public class FileUtils {

    /** Joins two parts of a path or URL with exactly one "/" between them. */
    public static String fileSep(String first, String second) {
        return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
    }
}
