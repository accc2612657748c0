/*
 * Passes a submit response of either of two response types to the session's send controller, after
 * logging it on the coagent logger.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.util.SendController;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_Submit_Resp;
import com.galmetec.protocol.standard12.Standard_Submit_Response;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitRespReceiverHandler implements MessageHandler<IDataPackage> {
	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);
	public void handleMessage(IoSession session, IDataPackage message)throws Exception {
		Standard_Head resp;
		// Anything that is not a Standard_Submit_Response is cast to Standard_Submit_Resp, so any
		// other type throws ClassCastException.
		if(message instanceof Standard_Submit_Response){
			resp = (Standard_Submit_Response)message;
		}else{
			resp = (Standard_Submit_Resp)message;
		}
		coagentLogger.info("收到response {}",resp);
		// Set only after a successful login for session types other than 2.
		SendController control =(SendController)session.getAttribute(MsgConstant.SENDER);
		control.onReply(resp);
	}
}
