/*
 * Wraps Android's Base64 codec for decoding, and for encoding byte arrays or strings into a single
 * line of text.
 */
package app.util;

import android.util.Base64;

public class Base64Util {
	public static byte[] decodeBase64(String input) {
		return Base64.decode(input, Base64.DEFAULT);
	}

	public static String encodeBytes(byte[] byteString) {
		// DEFAULT encoding breaks its output into lines; removing every "\n" leaves one unbroken
		// line.
		return Base64.encodeToString(byteString, Base64.DEFAULT).replaceAll(
				"\n", "");
	}
	
	public static String encodeString(String byteString) {
		return Base64.encodeToString(byteString.getBytes(), Base64.DEFAULT).replaceAll(
				"\n", "");
	}
}
