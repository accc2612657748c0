/*
 * Keeps one MINA client connection to host:port alive on its own thread. run builds an NIO
 * connector with an executor filter and a logging filter, then tries to connect; a thrown error
 * retries every 30 s. Once past that, it checks the session every 5 s. When the link is lost it
 * releases the session and connector, waits 30 s, and, if still running, passes itself to the
 * listener through connectorTerminated; run then returns. stop() clears the running flag and wakes
 * any pause through the shared lock.
 */
package com.galmetec.client.engine;

import com.galmetec.client.util.MsgConstant;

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
 * 客户端连接器建立连接并且保持连接
 * 
 * 
 */
public class ClientConnector implements Runnable {

    /**
     * Passed to setConnectTimeoutMillis, so one connect attempt gives up after 1000 ms even though
     * run waits on the future for up to 30 s.
     */
    private static final int CONNECT_TIMEOUT = 1000; // 1秒连接超时
    private Logger logger = LoggerFactory.getLogger(ClientConnector.class); // 内部的日志记录类
    private final String host; // 目标地址
    private final int port; // 端口号
    private final IoHandler handler; // MINA IoHandler
    /**
     * Cleared only by stop(). Both loops in run test it, so once it is false the thread ends after
     * its current pause.
     */
    private boolean running = true;// 客户端是否在监听
    private ConnectorListener listener;
    private IoSession session;
    private IoConnector connector;
    /**
     * Monitor shared by lockSleep and lockNotify, which lets stop() cut short the 5 s and 30 s
     * pauses in run.
     */
    private Object lock = new Object();

    /**
     * 用给定的IP端口、设定、处理器创建实例
     * 
     * @param host 目标地址
     * @param port 端口号
     * @param handler 处理器
     */
    public ClientConnector(String host, int port, IoHandler handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    /**
     * 建立连接并监视连接状态
     */
    public void run() {
        // Each run builds a fresh NioSocketConnector, since clear() disposes and nulls the
        // previous one.
        connector = new NioSocketConnector();
        DefaultIoFilterChainBuilder chain = connector.getFilterChain();
        // The executor filter hands events to a thread pool before the logging filter and the
        // handler see them, so handler work does not run on the I/O threads.
        chain.addLast("executor", new ExecutorFilter());
        chain.addLast("logging", new LoggingFilter());
        connector.setHandler(handler);
        connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        while (running) {
            try {
                ConnectFuture future = connector.connect(new InetSocketAddress(this.host, this.port));
                future.awaitUninterruptibly(30 * 1000);

                if (future.isConnected()) {
                    this.session = future.getSession();
                    if (logger.isInfoEnabled()) {
                        logger.info("连接 {}:{}", host, port);
                    }
                }
                // 未连上时由下面的监视循环处理重连
                break;
            } catch (final Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("打开连接出错，重试! {}:{}", host, port);
                    logger.error("", e);
                }
                try {
                    lockSleep(30 * 1000);
                } catch (InterruptedException e1) {

                }
            }
        }

        // With no listener set, a lost connection just clears resources and the thread ends.
        while (running) {
            if (isConnected()) {
                try {
                    lockSleep(5 * 1000);
                } catch (InterruptedException e) {

                }
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("连接断开! {}:{}", host, port);
                }
                clear();
                if (logger.isInfoEnabled()) {
                    logger.info("检查监听! {}:{}", host, port);
                }
                if (listener != null) {
                    try {
                        lockSleep(30 * 1000);
                    } catch (InterruptedException e) {
                        if (logger.isErrorEnabled()) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                    if (logger.isInfoEnabled()) {
                        logger.info("重新连接! {}:{}", host, port);
                    }
                    // A stop() during the pause ends the connector without telling the listener.
                    if (running) {
                        listener.connectorTerminated(this);
                    }
                }
                break;
            }
        }
    }

    /**
     * Waits up to time ms on the shared lock and returns early when lockNotify runs. Object.wait
     * may also wake spuriously, so the time is only an upper bound.
     */
    public void lockSleep(long time) throws InterruptedException {
        synchronized (lock) {
            lock.wait(time);
        }
    }

    public void lockNotify() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    /**
     * 除去session与连接
     */
    private void clear() {
        if (logger.isInfoEnabled()) {
            logger.info("清理连接资源! {}:{}", host, port);
        }
        // close(false) lets MINA flush queued writes before closing. Nulling the fields makes a
        // second clear(), from stop() and the monitor loop both, do nothing.
        if (this.session != null) {
            this.session.close(false).awaitUninterruptibly();
            this.session = null;
        }
        if (this.connector != null) {
            this.connector.dispose();
            this.connector = null;
        }
    }

    /**
     * 中止客户端连接
     */
    public void stop() {
        if (logger.isInfoEnabled()) {
            logger.info("关闭连接! {}:{}", host, port);
        }
        try {
            // Set before notifying, so a wait in run that wakes sees false and leaves its loop.
            running = false;
            lockNotify();
            clear();
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("关闭连接失败! {}:{}", host, port);
                logger.warn("", e);
            }
        }
    }

    /**
     * 设置连接监听器
     * 
     * 
     */
    public void setListener(ConnectorListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        // A session that is closing counts as disconnected, so the monitor reacts before the close
        // completes.
        return this.session != null && this.session.isConnected() && !this.session.isClosing();
    }

    public boolean isLogin() {
        if (this.session != null) {
            // Counts as logged in when the SESSION_TYPE attribute equals 2 or a SENDER attribute
            // is present.
            Integer sessionType = (Integer) session.getAttribute(MsgConstant.SESSION_TYPE);
            if (sessionType == 2 || session.getAttribute(MsgConstant.SENDER) != null) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return host + ":" + port;
    }
}
