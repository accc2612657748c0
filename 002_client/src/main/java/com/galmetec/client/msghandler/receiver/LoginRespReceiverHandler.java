/*
 * Handles a login response. A non-zero status is logged and closes the session. Status zero marks
 * the session connected and, unless the session type is 2, builds a send controller from session
 * attributes, stores it and starts it. The ISubmitSender set through setTool becomes that
 * controller's message source.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.util.SendController;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Login_Resp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	private ISubmitSender tool = null;
	private static final Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);
	
	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Login_Resp slr = (Standard_Login_Resp)message;
		// Any status other than zero closes the session, and close(false) lets already queued
		// writes flush first.
		if(slr.getCommandStatus() != 0){
			logger.error("cmdId:"+slr.getCmdId() + "cmdstate："+slr.getCommandStatus());
			session.close(false);
		}else{
			session.setAttribute(MsgConstant.CONNECT_FLAG, true);
			// These attributes are unboxed directly, so each must already be on the session or a
			// NullPointerException is thrown.
			int sessionType = (Integer)session.getAttribute(MsgConstant.SESSION_TYPE);
			// session type 2 does not send, so no send controller is started for it
			if(sessionType != 2){
				int windowSize = (Integer)session.getAttribute(MsgConstant.KEY_WINDOWSIZE);
				long clearTimeOut = (Long)session.getAttribute(MsgConstant.CLEAR_TIMEOUT);
				long clearSleepTime = (Long)session.getAttribute(MsgConstant.CLEAR_SLEEP_TIME);
				// The controller is stored under MsgConstant.SENDER, where the response handlers
				// look it up to call onReply.
				SendController controller = SendController.getInstance();
				controller.init(session, tool, windowSize, clearTimeOut, clearSleepTime);
				session.setAttribute(MsgConstant.SENDER, controller);
				controller.start();
			}
		}
	}

	public ISubmitSender getTool() {
		return tool;
	}

	public void setTool(ISubmitSender tool) {
		this.tool = tool;
	}
}
