package com.galmetec.protocol.standard12;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement of the maker's sequence helper: the client id followed by a twelve-digit counter
 * that starts from the clock, so each call gives a new id.
 */
public class Standard_SeqNum {

	private static final long LIMIT = 1000000000000L;
	private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis() % LIMIT);

	public static long computeSequence(int clientId) {
		return Long.parseLong(clientId + String.format("%012d", COUNTER.incrementAndGet() % LIMIT));
	}
}
