package com.lxt2.base.persist;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement of the lxt2 platform's id source: each call gives a new id.
 */
public class SID {

	private final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	public long current() {
		return last.incrementAndGet();
	}
}
