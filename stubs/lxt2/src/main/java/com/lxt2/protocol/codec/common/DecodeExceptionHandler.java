package com.lxt2.protocol.codec.common;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.ExceptionHandler;
import org.slf4j.LoggerFactory;

/**
 * Replacement of the lxt2 platform's exception handler base: logs the error.
 */
public class DecodeExceptionHandler implements ExceptionHandler<Throwable> {

	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		LoggerFactory.getLogger(getClass()).error(cause.getMessage(), cause);
	}
}
