/*
 * Accepts any data package and does nothing with it, so messages routed here are silently dropped.
 */
package com.galmetec.client.msghandler;

import com.lxt2.protocol.IDataPackage;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;

public class CommonHandler implements MessageHandler<IDataPackage> {
	
	@Override
	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
	}
}
