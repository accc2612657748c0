/*
 * Records when a heartbeat response arrives. ClientIoHandler.sessionIdle closes the session once
 * this time is more than 120 seconds old.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.protocol.IDataPackage;
import com.galmetec.client.util.MsgConstant;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;

public class ActiveRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	@Override
	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
		session.setAttribute(MsgConstant.ACTIVE_RESP_UPDATE, System.currentTimeMillis());
	}
}
