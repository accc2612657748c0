/*
 * Logs each submit response and passes it to the gateway's SendController, found under the SENDER
 * attribute that LoginRespReceiverHandler sets after a successful login.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Submit_Resp;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);
	
	@Override
	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
		Standard_Submit_Resp resp  = (Standard_Submit_Resp)message;
		if(coagentLogger.isInfoEnabled()){
			coagentLogger.info("收到response {}",resp);
		}
		
		// This is null on sessions of type 2 or before login succeeds, and then onReply throws.
		SendController control = (SendController)session.getAttribute(MsgConstant.SENDER);
		control.onReply(resp);
	}
}
