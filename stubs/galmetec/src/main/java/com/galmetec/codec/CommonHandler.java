package com.galmetec.codec;

import com.galmetec.protocol.base.IDataPackage;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacement of the maker's handling of a sent packet: a debug log line, no answer.
 */
public class CommonHandler<T extends IDataPackage> implements MessageHandler<T> {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public void handleMessage(IoSession session, T message) throws Exception {
		logger.debug("sent {}", message);
	}
}
