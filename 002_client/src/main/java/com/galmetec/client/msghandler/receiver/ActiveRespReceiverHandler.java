package com.galmetec.client.msghandler.receiver;

import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Active_Resp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;

public class ActiveRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		// Only Standard_Active_Resp packages may be routed here; any other type fails this cast.
		Standard_Active_Resp sar = (Standard_Active_Resp)message;
	}

}
