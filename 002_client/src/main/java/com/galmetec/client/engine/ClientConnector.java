/*
 * Runs on its own thread, opens a single MINA NIO socket connection to host and port with the
 * given handler, then polls every 5 seconds until that session drops. On a drop it closes the
 * session, disposes the connector, waits 30 seconds and, unless stop() was called meanwhile, calls
 * the listener's connectorTerminated so that a new connection can be made. run() then returns, so
 * one instance serves one connection. stop() may be called from another thread, which is why
 * running is volatile. isLogin reads login state from session attributes.
 */
package com.galmetec.client.engine;

import com.galmetec.client.MsgConstant;

import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ClientConnector.java的实现描述：启动客户端连接，监视连接状态，断链时通知监听器重新连接
 */
public class ClientConnector implements Runnable {
	private Logger logger = LoggerFactory.getLogger(ClientConnector.class);
	/**
	 * Five minutes, 5 * 60 * 1000 = 300000 ms, is the connector's own limit, but run() waits on
	 * the future for only 30000 ms.
	 */
	private static final int CONNECT_TIMEOUT = 5 * 60 * 1000;
	private final String host;
	private final int port;
	private final IoHandler handler;
	private volatile boolean running = true;
	private ConnectorListener listener;
	private IoSession session;
	private IoConnector connector;

	public ClientConnector(String host, int port, IoHandler handler) {
		this.host = host;
		this.port = port;
		this.handler = handler;
	}

	public void run() {
		// 建立客户端连接
		connector = new NioSocketConnector();
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();
		// The executor filter passes events to a thread pool, so handler work does not run on the
		// NIO I/O thread.
		chain.addLast("executor", new ExecutorFilter());
		chain.addLast("logging", new LoggingFilter());
		connector.setHandler(handler);
		connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);

		// This loop retries only when connect throws; a connect that just fails to finish within
		// 30 seconds leaves session null and breaks out, and the check loop below then treats it
		// as a drop.
		while (running) {
			try {
				ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
				future.awaitUninterruptibly(30000L);
				if (future.isConnected()) {
					session = future.getSession();
					logger.info(" 连接 : " + host + ", 端口: " + port);
				}
				// 未连上时由下面的检查循环处理重连
				break;
			} catch (Exception e) {
				logger.error("打开连接出错，重试!", e);
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException e1) {
				}
			}

		}
		// The check loop runs until the link drops or stop() sets running to false.
		while (running) {
			if (isConnected()) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
				}
			} else {
				logger.info("连接断开!");
				clear();
				logger.info("检查监听");
				if (listener != null) {
					try {
						Thread.sleep(30000L);
					} catch (InterruptedException e) {
						logger.error(e.getMessage(), e);
					}
					// A stop() during the pause ends the connector without telling the listener.
					if (running) {
						logger.info("重新连接");
						listener.connectorTerminated(this);
					}
				}
				// Ends run() after one drop; any new connection is left to the listener.
				break;
			}
		}

	}

	/**
	 * close(false) lets pending writes flush before closing. Nulling the connector makes a second
	 * call, from stop() after a drop, skip the dispose. session is not nulled, so isConnected
	 * falls back on session.isConnected().
	 */
	private void clear() {
		logger.info("清理连接资源");
		if (session != null) {
			session.close(false).awaitUninterruptibly();
		}
		if (connector != null) {
			connector.dispose();
			connector = null;
		}
	}

	public void stop() {
		logger.info("关闭连接");
		try {
			running = false;
			clear();
		} catch (Exception e) {
			logger.warn("关闭连接失败", e);
		}
	}

	public void setListener(ConnectorListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}
	
	/**
	 * A session type of 2 counts as logged in by itself; any other type needs a SENDER attribute
	 * on the session.
	 */
	public boolean isLogin() {
		
		if (session != null) {
			int sessionType = (Integer) session.getAttribute(MsgConstant.SESSION_TYPE);
			if (sessionType == 2 || session.getAttribute(MsgConstant.SENDER) != null) {
				return true;
			}
		}
		return false;
	}
}
