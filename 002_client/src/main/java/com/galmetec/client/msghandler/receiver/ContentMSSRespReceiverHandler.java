/*
 * Passes a received MMS content response to the session's send controller: the package is cast,
 * logged on the coagent logger and handed to onReply.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.util.SendController;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Content_MMS_Resp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentMSSRespReceiverHandler implements MessageHandler<IDataPackage> {
	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);

	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Content_MMS_Resp scmr = (Standard_Content_MMS_Resp)message;
		coagentLogger.info("收到response {}",scmr);
		// The controller is stored under MsgConstant.SENDER by the login response handler. Without
		// it this yields null and the onReply call throws a NullPointerException.
		SendController control =(SendController)session.getAttribute(MsgConstant.SENDER);
		control.onReply(scmr);
	}
	

}
