package com.lxt2.protocol.cbip10;

/**
 * Replacement of the lxt2 platform's message format helper: 41 and 42 are the DES formats.
 */
public class MsgFmtUtil {

	public static boolean isDes(int format) {
		return format == 41 || format == 42;
	}
}
