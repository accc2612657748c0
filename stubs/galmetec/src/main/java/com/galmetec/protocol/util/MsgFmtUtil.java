package com.galmetec.protocol.util;

/**
 * Replacement of the maker's message format helper. Formats of this replacement: 41 and 42 are
 * the DES ones (plain 15 and 32), 64 is MMS, 65 is WAP push, every other format is SMS.
 */
public class MsgFmtUtil {

	public static boolean isDes(int format) {
		return format == 41 || format == 42;
	}

	public static boolean isMms(int format) {
		return format == 64;
	}

	public static boolean isWappush(int format) {
		return format == 65;
	}

	public static boolean isSms(int format) {
		return !isMms(format) && !isWappush(format);
	}
}
