/*
 * Configures each new MINA session from its own fields, sends a login when the session opens, and
 * keeps the link alive when it goes idle. sessionCreated copies the settings into session
 * attributes under MsgConstant keys, with CONNECT_FLAG starting as false, so other code can read
 * them per session. Because the values are copied at creation, setters must be called before
 * connecting to take effect. On idle it resends the login while CONNECT_FLAG is still false and
 * sends a Standard_Active heartbeat once it is true.
 */
package com.galmetec.client.handler;

import com.galmetec.client.MsgConstant;
import com.galmetec.codec.IoHandlerAdapter;
import com.galmetec.protocol.standard12.Standard_Active;
import com.galmetec.protocol.standard12.Standard_Login;
import com.galmetec.protocol.standard12.Standard_SeqNum;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ClientIoHandler.java的实现描述：客户端Handler
 */
public class ClientIoHandler extends IoHandlerAdapter {
	/**
	 * Logs every sent and received message together with the remote and local addresses.
	 */
	private static final Logger coagentLogger = LoggerFactory.getLogger(MsgConstant.COAGENT_LOGGER);
	/** 用户id */
	private int clientId = 0;
	private String loginName = null;
	/** 密码 */
	private String password = null;
	/** 本次登陆会话的类型 */
	private int sessionType = 0;
	/**
	 * The buffer sizes and idleTime default to 0 unless set.
	 */
	private int inBufferSize;
	private int outBufferSize;
	/** 空闲时间 */
	private int idleTime;
	/** 滑动窗口的大小 */
	private int controlWindowsSize = 16;
	/** 清理缓存信息的超时时间 */
	private long clearTimeOut = 500000;
	/** 清理缓存信息的时间间隔 */
	private long clearSleepTime = 60*1000;
	/** 控制新老转码 */
	private boolean ecType = MsgConstant.EC_NEW;
	/** 断链后重发消息标志 */
	private boolean reSend = false ;

	/** 是否需要校验 */
	private boolean security = false;



	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		// MINA counts the idle time in seconds, and a value of 0 turns idle events off, so with
		// the default no heartbeat is sent.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTime);
		((SocketSessionConfig) session.getConfig()).setReceiveBufferSize(inBufferSize);
		((SocketSessionConfig) session.getConfig()).setSendBufferSize(outBufferSize);

		// Other code must set CONNECT_FLAG to true, or sessionIdle keeps resending the login.
		session.setAttribute(MsgConstant.CONNECT_FLAG, false);
		session.setAttribute(MsgConstant.KEY_WINDOWSIZE, controlWindowsSize);
		session.setAttribute(MsgConstant.CLEAR_TIMEOUT, clearTimeOut);
		session.setAttribute(MsgConstant.SESSION_TYPE, sessionType);
		session.setAttribute(MsgConstant.EC_TYPE, ecType);
		session.setAttribute(MsgConstant.RESEND, reSend);
		session.setAttribute(MsgConstant.IS_SECURITY, security);
		session.setAttribute(MsgConstant.CLEAR_SLEEP_TIME, clearSleepTime);
		logger.info("sessionCreated");
	}

	/**
	 * Runs only the base class's sessionOpened, so a subclass can send its own login instead of
	 * this class's.
	 */
	public void superSessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		superSessionOpened(session);
		Standard_Login login = getStandard_Login();
		session.write(login);
		// The login request is kept on the session under LOGIN so that later code can read what
		// was sent.
		session.setAttribute(MsgConstant.LOGIN, login);
		logger.info("发送登录信息");
	}

	private Standard_Login getStandard_Login() throws Exception {
		// The sequence number is computed from clientId by Standard_SeqNum.
		Standard_Login sl = new Standard_Login(Standard_SeqNum.computeSequence(clientId));
		sl.setClientID(clientId);
		sl.setUserName(loginName);
		sl.setPassWord(password);
		// The session type travels in the command status field of the login.
		sl.setCommandStatus(sessionType);
		return sl;
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		// 测试是否登录连接状态
		boolean connectFlag = (Boolean) session.getAttribute(MsgConstant.CONNECT_FLAG);
		// The cast to Boolean relies on sessionCreated having set CONNECT_FLAG.
		if (!connectFlag) {
			Standard_Login login = getStandard_Login();
			session.write(login);
		} else {
			Standard_Active active = new Standard_Active(Standard_SeqNum.computeSequence(clientId));
			session.write(active);
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		super.messageReceived(session, message);
		// Records the receive time for the session's throughput statistics.
		session.updateThroughput(System.currentTimeMillis(), false);
		coagentLogger.info("messageReceived @{}-{}-{}", new Object[]{session.getRemoteAddress(), session.getLocalAddress(), message});
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		coagentLogger.info("messageSent @{}-{}-{}", new Object[]{session.getRemoteAddress(), session.getLocalAddress(), message});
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

	public int getSessionType() {
		return sessionType;
	}

	/**
	 * ClientConnector.isLogin treats type 2 as logged in without a SENDER attribute.
	 */
	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public int getInBufferSize() {
		return inBufferSize;
	}

	public void setInBufferSize(int inBufferSize) {
		this.inBufferSize = inBufferSize;
	}

	public int getOutBufferSize() {
		return outBufferSize;
	}

	public void setOutBufferSize(int outBufferSize) {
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

	/**
	 * Stored under KEY_WINDOWSIZE; the default is 16.
	 */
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

	public void setSecurity(boolean security) {
		this.security = security;
	}

	public boolean isReSend() {
		return reSend;
	}

	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}

}
