/*
 * Message handler that accepts a protocol package for its session and does nothing with it,
 * because its handleMessage body is empty.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.protocol.base.IDataPackage;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;

public class ActiveRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
	}

}
