/*
 * Small null-tolerant string helpers: extension extraction, emptiness checks and null-aware
 * equality.
 */
package com.dorneria.videogetter.common;

public class StringUtils {

	public static String getExtension(String filename) {
		// Without a dot, lastIndexOf gives -1, so the whole name is returned; "a.tar.gz" gives
		// "gz".
		int lastIdx = filename.lastIndexOf(".");
		return filename.substring(lastIdx + 1);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	public static boolean isEquals(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null || str2 == null) {
			return false;
		} else {
			return str1.equals(str2);
		}
	}
}
