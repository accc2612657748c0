/*
 * Acts on the server's login response. A non-zero status closes the session. Status 0 marks the
 * session as logged in and, for any session type other than 2, sets up and starts the
 * SendController shared by this gateway.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IEntity;
import com.lxt2.base.persist.SID;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Login_Resp;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRespReceiverHandler implements MessageHandler<IDataPackage> {
	
	private ISubmitSender sender = null;
	private SID sid = null;
	private IProtocolAdapter<IDataPackage, IEntity> submitAdapter = null;
	
	private Integer gatewayId;
	
	public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
	}
	
	private static final  Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);
	
	@Override
	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Login_Resp slr = (Standard_Login_Resp)message;
		if(slr.getCommandStatus()!=0){
			if(logger.isErrorEnabled()){
				logger.error("cmdId:"+slr.getCmdId()+"cmdstate："+slr.getCommandStatus());
			}
			// close(false) lets writes already queued flush before the connection closes.
			session.close(false);
		}else{
			//设置登陆标志
			session.setAttribute(MsgConstant.CONNECT_FLAG, true);
			
			//判断是否是接收回执,如果是则不启动 Sender
			int sessionType = (Integer)session.getAttribute(MsgConstant.SESSION_TYPE);
			
			
			//是否进行启动滑动窗口
			
			if(sessionType!=2) {
				// ClientIoHandler.sessionCreated stored these values, so these casts rely on that
				// handler having created the session.
				int windowSize = (Integer)session.getAttribute(MsgConstant.KEY_WINDOWSIZE);
				long clearTimeOut = (Long)session.getAttribute(MsgConstant.CLEAR_TIMEOUT);
				long clearSleepTime = (Long)session.getAttribute(MsgConstant.CLEAR_SLEEP_TIME);
				int reSendCount = (Integer)session.getAttribute(MsgConstant.RESEND_COUNT);
				
				// There is one controller per gatewayId, configured here before init and start.
				// ClientIoHandler.sessionClosed clears the same instance, so this gatewayId must
				// match that handler's.
				SendController controller = SendController.getInstance(gatewayId);
				controller.setSid(sid);
				controller.setReSendCount(reSendCount);
				controller.setSubmitAdapter(submitAdapter);
				controller.init(session, this.sender, windowSize, clearTimeOut, clearSleepTime);
				// SubmitRespReceiverHandler and ContentMSSRespReceiverHandler look the controller
				// up under SENDER.
				session.setAttribute(MsgConstant.SENDER, controller);
				controller.start();
				
			}
		}
	}

	public void setSender(ISubmitSender sender){
		this.sender = sender;
	}
	
	public ISubmitSender getSender() {
		return sender;
	}
	public IProtocolAdapter<IDataPackage, IEntity> getSubmitAdapter() {
		return submitAdapter;
	}
	public void setSubmitAdapter(IProtocolAdapter<IDataPackage, IEntity> submitAdapter) {
		this.submitAdapter = submitAdapter;
	}
	public SID getSid() {
		return sid;
	}
	public void setSid(SID sid) {
		this.sid = sid;
	}
}
