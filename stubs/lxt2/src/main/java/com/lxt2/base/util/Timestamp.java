package com.lxt2.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replacement of the lxt2 platform's time stamp.
 */
public class Timestamp {

	private final long time;

	private Timestamp(long time) {
		this.time = time;
	}

	public static Timestamp nowLxt() {
		return new Timestamp(System.currentTimeMillis());
	}

	public String toString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}
}
