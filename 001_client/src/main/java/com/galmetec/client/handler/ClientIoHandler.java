/*
 * Acts as the MINA I/O handler for one gateway connection. init reads that gateway's login and
 * tuning values from the parsed gateway XML into fields, sessionCreated copies those fields onto
 * each new session as attributes, and sessionOpened sends the login. The message handlers later
 * read these attributes back, so init and the setters must run before a connection opens to affect
 * it. While idle, the handler resends the login until a successful login sets the connect flag.
 * After that it sends heartbeats and closes the session if one cannot be written or no heartbeat
 * response has come for 120 seconds.
 */
package com.galmetec.client.handler;

import com.lxt2.gateway.parse.GatewayXmlParser;
import com.lxt2.gateway.xmlentity.CbipEntity;
import com.lxt2.gateway.xmlentity.OperatorConfig;
import com.lxt2.protocol.IApiLogin;
import com.lxt2.protocol.cbip10.Standard_Active;
import com.lxt2.protocol.cbip10.Standard_Login;
import com.lxt2.protocol.codec.common.IoHandlerAdapter;
import com.lxt2.protocol.common.Standard_Head;
import com.lxt2.protocol.common.Standard_SeqNum;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientIoHandler extends IoHandlerAdapter {

	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);

	/**
	 * Stays 0 unless init finds a positive client id. It seeds the sequence number of every login
	 * and heartbeat and is sent as the login's client id.
	 */
	private int clientId = 0;
	private String loginName = null;
	private String password = null;
	/**
	 * Sent as the login's command status and stored on the session. Sessions of type 2 never start
	 * or clear a SendController.
	 */
	private int sessionType = 0;
	private int inBufferSize;
	private int outBufferSize;
	private int idleTime;
	/**
	 * These defaults apply unless init or a setter replaces them: a window of 16, a clear timeout
	 * of 1000*500 = 500000 ms and a clear sleep time of 1000*60 = 60000 ms, all copied onto the
	 * session and later passed to the SendController.
	 */
	private int controlWindowsSize = 16;
	private long clearTimeOut = 1000*500;
	private long clearSleepTime = 1000*60;
	//检测流量
	private boolean ecType = false;
	//是否需要重发
	private boolean reSend = false;
	//是否加密
	private boolean security = false;
	//最大重发次数
	private int reSendCount = 3;	
	//网关id
	private Integer gatewayId;
	
	/**
	 * When non-zero, init puts this in front of the gateway id to form the lookup key; 0 means the
	 * gateway id is used alone.
	 */
	private int nodeGatewayID = 0;
	  
	/**
	 * Must be set before init, which reads the gateway entity through it.
	 */
	private GatewayXmlParser gatewayXmlParser;

	/**
	 * Only positive numbers and non-empty names from the gateway entry replace the defaults, while
	 * security is always taken from the entry. The locals below shadow the fields of the same
	 * names, so only the setter calls change the handler.
	 */
	public void init() {
		try{
			CbipEntity entity = null;
			String id="";
			if(getNodeGatewayID()!=0){
				
				// 节点网关ID与两位网关ID拼接
				if(getGatewayId()<10){
					id=getNodeGatewayID()+"0"+getGatewayId();
				}else{
					id=getNodeGatewayID()+""+getGatewayId();
				}
				entity =(CbipEntity)gatewayXmlParser.getEntity(Integer.parseInt(id));
			}else{
				entity =(CbipEntity)gatewayXmlParser.getEntity(getGatewayId());
			}
			
			OperatorConfig config = entity.getOperatorConfig();
			CbipEntity.CbipExtendData extendData = (CbipEntity.CbipExtendData) entity.getExtendData();
			
			String spUserName = config.getSpUserName();
			String spPassWord = config.getSpPassWord();
			
			int controlSize = extendData.getControlSize(); 
			int idleTime = extendData.getConnectIdleTime();
			int inBufferSize = extendData.getSizeInBuffer();
			int outBufferSize = extendData.getSizeOutBuffer();
			int reSendCount = extendData.getMessageRepeatCount();
			int clientId = extendData.getClientId();
			boolean security = extendData.isSecurity();
			if (reSendCount > 0) {
				setReSendCount(reSendCount);
			}
			if (StringUtils.isNotEmpty(spUserName)) {
				setLoginName(spUserName);
			}
			if (StringUtils.isNotEmpty(spPassWord)) {
				setPassword(spPassWord);
			}
			if(controlSize>0){
				setControlWindowsSize(controlSize);
			}
			if (idleTime > 0) {
				setIdleTime(idleTime);
			}
			
			if (inBufferSize > 0) {
				setInBufferSize(inBufferSize);
			}
				
			if (outBufferSize > 0) {
				setOutBufferSize(outBufferSize);
			}
			if (clientId>0) {
				setClientId(clientId);
			}
			
			setSecurity(security);
			
		} catch (Exception e) {
			// Any failure lands here and is only logged, for example no entity for the key or an
			// unset gateway id. Settings applied before the failure remain and the rest keep their
			// defaults.
			if(coagentLogger.isErrorEnabled()){
				coagentLogger.error("初始化配置文件失败：网关ID 【"+getGatewayId()+"】");
			}
		}
	}
		
	@Override
	public void sessionCreated(IoSession session) throws Exception{
		
		super.sessionCreated(session);
		
		// Idle events drive sessionIdle, and one value covers both reading and writing. The buffer
		// casts below assume a socket transport.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTime);
		
		// Set read and send buffer sizes; without a positive size the system's default stays
		if (inBufferSize > 0) {
			((SocketSessionConfig) session.getConfig()).setReceiveBufferSize(inBufferSize);
		}
		if (outBufferSize > 0) {
			((SocketSessionConfig) session.getConfig()).setSendBufferSize(outBufferSize);
		}
		// 设置登陆标志
		session.setAttribute(MsgConstant.CONNECT_FLAG, false);
		// 滑动窗口大小
		session.setAttribute(MsgConstant.KEY_WINDOWSIZE, controlWindowsSize);
		// 清理超时时间
		session.setAttribute(MsgConstant.CLEAR_TIMEOUT, clearTimeOut);
		// 会话类型
		session.setAttribute(MsgConstant.SESSION_TYPE, sessionType);
		//是否开启流量
		session.setAttribute(MsgConstant.EC_TYPE, ecType);
		//是否重发
		session.setAttribute(MsgConstant.RESEND, reSend);
		//是否加密
		session.setAttribute(MsgConstant.IS_SECURITY, security);
		//最大重发次数
		session.setAttribute(MsgConstant.RESEND_COUNT, getReSendCount());
		
		// Like the attributes above, this is a copy of the field's value at creation, so later
		// setter calls do not reach existing sessions. LoginRespReceiverHandler reads several of
		// these values back after login.
		session.setAttribute(MsgConstant.CLEAR_SLEEP_TIME, clearSleepTime);
		
		// Starts the heartbeat clock at creation, so the timeout check in sessionIdle has a
		// baseline until ActiveRespReceiverHandler records a response.
		session.setAttribute(MsgConstant.ACTIVE_RESP_UPDATE, System.currentTimeMillis());
		if (logger.isInfoEnabled()) {
			logger.info("sessionCreated");
		}
	}

	/**
	 * Lets a subclass that overrides sessionOpened still run the adapter's own sessionOpened.
	 */
	public void superSessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		superSessionOpened(session);
		// 在sessionOpened的时候就发送login请求
		IApiLogin login = getStandard_Login();
		// The login goes out as soon as the connection opens. CONNECT_FLAG stays false until
		// LoginRespReceiverHandler sees a success status.
		session.write(login);
		// Only this first request is kept under LOGIN; logins resent from sessionIdle are not
		// stored.
		session.setAttribute(MsgConstant.LOGIN, login);
		if (logger.isInfoEnabled()) {
			logger.info("发送登录信息");
		}
	}

	/**
	 * sessionClosed关闭滑动窗口线程
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// 清理滑动窗口
		// 判断是否是接收回执,如果是则不清理 Sender
		int sessionType = (Integer) session.getAttribute(MsgConstant.SESSION_TYPE);
	
		// Sessions of type 2 never start a SendController on login, so on close they also leave
		// the gateway's controller alone.
		if(sessionType!=2) {
			// The controller is shared per gatewayId, so this id must be the same one given to
			// LoginRespReceiverHandler.
			SendController.getInstance(gatewayId).clear();
			if (logger.isInfoEnabled()) {
				logger.info("session closed 关闭滑动窗口");
			}
			
		}
		super.sessionClosed(session);
	}

	/**
	 * 构造登录请求，子类可覆盖
	 */
	public IApiLogin getStandard_Login() throws Exception {
		// Each call builds a new request whose sequence number is computed from clientId, so a
		// resent login is a new object, not the stored one.
		Standard_Login sl = new Standard_Login(Standard_SeqNum.computeSequence(clientId));
		sl.setClientID(clientId);
		sl.setUserName(loginName);
		sl.setPassWord(password);
		// The session type reaches the server in the command status field.
		sl.setCommandStatus(sessionType);
		return sl;
	}

	/**
	 * 未登录时重发登录请求，已登录时发送心跳，发送失败或心跳响应超时则关闭会话
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

		super.sessionIdle(session, status);

		// Set to false in sessionCreated and to true only by a successful login response.
		boolean connectFlag = (Boolean) session.getAttribute(MsgConstant.CONNECT_FLAG);

		if (!connectFlag) {
			IApiLogin login = getStandard_Login();
			session.write(login);
		} else {

			boolean flag = false;
			try {
				Standard_Head active = getActive();
				WriteFuture wf = session.write(active);
				// Waits for the heartbeat write to finish so its outcome is known before the
				// timeout check. Any exception while building or writing it counts as a failed
				// write.
				wf.awaitUninterruptibly();
				flag = wf.isWritten();
			} catch (Exception e) {
				flag = false;
			}

			long update = (Long) session.getAttribute(MsgConstant.ACTIVE_RESP_UPDATE);
			long now = System.currentTimeMillis();
			long sinceResp = (now - update);

			// 3 * 40 * 1000 = 120000 ms. With the last response at t and now at t + 125000, 125000
			// > 120000, so the session is closed at once, just as after a failed write.
			if (!flag || sinceResp > 3 * 40 * 1000) {
				session.close(true).awaitUninterruptibly();
			}
		}
	}

	// 构造心跳请求，子类可覆盖
	public Standard_Head getActive() throws Exception {
		// Each heartbeat gets its own sequence number computed from clientId.
		return new Standard_Active(Standard_SeqNum.computeSequence(clientId));
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		super.messageReceived(session, message);
		session.updateThroughput(System.currentTimeMillis(), false);
		if (coagentLogger.isInfoEnabled()) {
			coagentLogger.info("messageReceived @{}-{}-{}", session.getRemoteAddress(), session.getLocalAddress(), message);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		if (coagentLogger.isInfoEnabled()) {
			coagentLogger.info("messageSent @{}-{}-{}", session.getRemoteAddress(), session.getLocalAddress(),message);
		}
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getSessionType(){
		return this.sessionType;
	}
	
	public void setSessionType(int sessionType){
		this.sessionType = sessionType;
	}
	
	public int getInBufferSize(){
		return this.inBufferSize;
	}
	
	public void setInBufferSize(int inBufferSize){
		this.inBufferSize = inBufferSize;
	}
	
	public int getOutBufferSize(){
		return this.outBufferSize;
	}
	
	public void setOutBufferSize(int outBufferSize){
		this.outBufferSize = outBufferSize;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public int getControlWindowsSize() {
		return controlWindowsSize;
	}

	public void setControlWindowsSize(int controlWindowsSize) {
		this.controlWindowsSize = controlWindowsSize;
	}


	public void setEcType(boolean ecType) {
		this.ecType = ecType;
	}


	public void setClearTimeOut(long clearTimeOut) {
		this.clearTimeOut = clearTimeOut;
	}

	public long getClearSleepTime() {
		return clearSleepTime;
	}

	public void setClearSleepTime(long clearSleepTime) {
		this.clearSleepTime = clearSleepTime;
	}

	public boolean isSecurity() {
		return security;
	}

	public void setSecurity(boolean isSecurity) {
		this.security = isSecurity;
	}
	
	public boolean isReSend() {
		return reSend;
	}

	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}
	
	public Integer getGatewayId() {
		return gatewayId;
	}

	/**
	 * The same id keys the config lookup in init and picks the SendController cleared in
	 * sessionClosed.
	 */
	public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
	}
	
	public GatewayXmlParser getGatewayXmlParser() {
		return gatewayXmlParser;
	}

	public void setGatewayXmlParser(GatewayXmlParser gatewayXmlParser) {
		this.gatewayXmlParser = gatewayXmlParser;
	}

	public int getNodeGatewayID() {
		return nodeGatewayID;
	}

	public void setNodeGatewayID(int nodeGatewayID) {
		this.nodeGatewayID = nodeGatewayID;
	}

	public int getReSendCount() {
		return reSendCount;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}
}
