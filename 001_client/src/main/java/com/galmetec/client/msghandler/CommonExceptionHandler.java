/*
 * Handles decode exceptions by logging the cause with its stack trace and closing the session at
 * once, without waiting for pending writes to flush.
 */
package com.galmetec.client.msghandler;

import com.lxt2.protocol.codec.common.DecodeExceptionHandler;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonExceptionHandler extends DecodeExceptionHandler {
	
	private Logger logger = LoggerFactory.getLogger(CommonExceptionHandler.class);
	
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception{
		if (logger.isErrorEnabled()) {
			logger.error(cause.getMessage(), cause);
		}
		session.close(true);
	}
}
