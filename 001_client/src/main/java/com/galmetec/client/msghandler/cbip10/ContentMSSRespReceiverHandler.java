/*
 * Logs each MMS content response and passes it to the SendController that LoginRespReceiverHandler
 * stores under the SENDER attribute after a successful login.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Content_MMS_Resp;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentMSSRespReceiverHandler implements MessageHandler<IDataPackage> {

	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);
	
	@Override
	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
		Standard_Content_MMS_Resp  scmr = (Standard_Content_MMS_Resp)message;
		if(coagentLogger.isInfoEnabled()){
			coagentLogger.info("收到response {}",scmr);
		}
		// This attribute is set only after a successful login on a session whose type is not 2.
		// Otherwise it is null and the onReply call throws.
		SendController control = (SendController)session.getAttribute(MsgConstant.SENDER);
		control.onReply(scmr);
	}
}
