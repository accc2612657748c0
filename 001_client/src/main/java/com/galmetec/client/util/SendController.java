/*
 * Drives outbound submits for one connection through a sliding window. After init binds a session
 * and sender, start launches two threads: a send thread that pulls entities from the sender,
 * converts them, records them in the window by sequence id and writes them, and a clean thread
 * that times out entries left unanswered. onReply, called by the response handler, resolves or
 * resends the matching entry and reports outcomes through sender.receive. When the send thread
 * stops, clear fails every outstanding entry and closes the session.
 */
package com.galmetec.client.util;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IEntity;
import com.lxt2.base.persist.Resp;
import com.lxt2.base.persist.SID;
import com.lxt2.base.persist.Submit;
import com.lxt2.base.util.Timestamp;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Submit_Response;
import com.lxt2.protocol.cbip20.CbipSubmitResp;
import com.lxt2.protocol.common.Standard_Head;
import com.galmetec.client.api.ISubmitSender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendController {

	private final static Logger logger = LoggerFactory
			.getLogger(SendController.class);
	/**
	 * Single controller for the no-argument getInstance, kept separate from the per-gateway map.
	 */
	private static SendController instance = null;
	/**
	 * Volatile because the send thread, the clean thread and callers all read it; both loops end
	 * once it is false.
	 */
	private volatile boolean running = true;
	private IoSession session;
	private String sessionStr;
	private ISubmitSender<IEntity, IEntity> sender;
	/**
	 * In-flight submits keyed by sequence id; the bound limits how many may await a reply, and
	 * init replaces the window each time.
	 */
	private BoundedConcurrentMap<Long, MsgWrapper> controlWindow = null;

	private int controlWindowSize = 16;

	/**
	 * Age in ms since the last write after which the clean thread acts on an entry; init
	 * overwrites this default.
	 */
	private long clearTimeOut = 60000L;

	private long clearSleepTime = 60000L;

	/**
	 * Copied from the session's RESEND attribute in init; when true, timed-out entries are resent
	 * instead of dropped.
	 */
	protected boolean reSend = false;

	/**
	 * Set by onReply before a resend, so reSend first pauses for streamCtrTime ms (10 by default).
	 */
	private boolean reSendFlag = false;

	private int streamCtrTime = 10;

	/**
	 * sendCount starts at 1 and each resend adds one, so an entry is resent on timeouts at counts
	 * 1, 2 and 3 and dropped with status -7 at count 4: four writes in all.
	 */
	private int reSendCount = 3;

	/**
	 * Multiplied by 1000 for each write wait, so the default 30 waits up to 30000 ms.
	 */
	private long timeoutMillis = 30L;

	private SID sid = null;

	private IProtocolAdapter<IDataPackage, IEntity> submitAdapter = null;

	private SendController() {

	}

	public synchronized static SendController getInstance() {
		if (instance == null) {
			instance = new SendController();
		}
		return instance;
	}

	public void init(IoSession session, ISubmitSender sender,
			int controlWindowSize, long clearTimeOut, long clearSleepTime) {
		this.session = session;
		this.controlWindowSize = controlWindowSize;
		this.clearTimeOut = clearTimeOut;
		this.clearSleepTime = clearSleepTime;

		this.controlWindow = new BoundedConcurrentMap<Long, MsgWrapper>(
				this.controlWindowSize);
		this.sessionStr = "@" + session.getRemoteAddress() + "-"
				+ session.getLocalAddress();
		this.sender = sender;
		if (logger.isInfoEnabled()) {
			logger.info("初始化:{}", sessionStr);
		}
		// Resets running, so a controller reused for a new login after clear can loop again.
		this.running = true;
		this.reSend = (Boolean) session.getAttribute(MsgConstant.RESEND);
	}

	public void start() {
		Thread worker = new AsyncSendThread();
		if (logger.isInfoEnabled()) {
			logger.info("启动发送线程 {}: {}", worker.getName(), sessionStr);
		}
		worker.start();

		Thread clearThread = new WindowCleanThread();
		if (logger.isInfoEnabled()) {
			logger.info("启动滑动窗口清理线程 {}: {}", clearThread.getName(), sessionStr);
		}
		clearThread.start();

	}

	private class AsyncSendThread extends Thread {
		@SuppressWarnings("unchecked")
		public void run() {

			// Each pass takes at most one entity. A null entity means nothing is queued, and the
			// loop sleeps one second. A send exception or a lost connection ends the loop, and
			// clear then fails whatever is still in the window; errors from send() itself are only
			// logged.
			while (running) {
				try {
					IEntity obj = sender.send();
					if (obj != null) {
						try {
							trySend(obj, true);
						} catch (Exception e) {
							if (logger.isErrorEnabled()) {
								logger.error(e.getMessage(), e);
							}
							running = false;
						}
					} else {
						doSleep(1000);
					}
					if (!isConnected()) {
						if (logger.isInfoEnabled()) {
							logger.info("连接断开 退出发送的循环");
						}
						running = false;
					}
				} catch (Exception e) {
					if (logger.isWarnEnabled()) {
						logger.warn("取消息出错", e);
					}
					doSleep(1000);
				}
			}
			clear();
		}
	}

	private void trySend(IEntity obj, boolean isJoin)
			throws InterruptedException {

		Standard_Head submit = (Standard_Head) this.submitAdapter
				.toProtocol(obj);
		submit = StdCommSubmitService.convertSubmit(submit, session,
				(Boolean) session.getAttribute(MsgConstant.EC_TYPE));

		// The entry goes in before the write so a fast reply can find it; when the window is full,
		// this put blocks the send thread until onReply or cleanup removes an entry.
		this.controlWindow
				.put(submit.getSequenceId(), new MsgWrapper(obj));

		boolean sendFlag = false;

		// With isJoin, the write repeats until it completes or the session is lost.
		while (!sendFlag && isConnected()) {
			WriteFuture wf = this.session.write(submit);
			if (isJoin) {
				wf.awaitUninterruptibly(timeoutMillis * 1000);
				sendFlag = wf.isWritten();
			} else {
				sendFlag = true;
			}
		}
		// tick is reset after the write, so the clean-up timeout counts from when the submit
		// actually went out.
		MsgWrapper msgWrapper = controlWindow.get(submit.getSequenceId());
		if (msgWrapper != null) {
			msgWrapper.tick = System.currentTimeMillis();
		}
	}

	/**
	 * 重新发送，该消息必须已存在与滑动窗口之中
	 * 
	 * @throws InterruptedException
	 */
	public void reSend(long seqid, IEntity obj, boolean isJoin)
			throws InterruptedException {
		// The flag is consumed here, so each flagged resend pauses once.
		if (reSendFlag) {
			Thread.sleep(this.streamCtrTime);
			reSendFlag = false;
		}
		Standard_Head submit = (Standard_Head) this.submitAdapter
				.toProtocol(obj);
		submit = StdCommSubmitService.convertSubmit(submit, session,
				(Boolean) session.getAttribute(MsgConstant.EC_TYPE));
		// Forces the original sequence id so the reply still matches the existing window entry;
		// nothing new is added to the window.
		submit.setSequenceId(seqid);

		boolean sendFlag = false;

		while (!sendFlag && isConnected()) {
			WriteFuture wf = this.session.write(submit);
			if (isJoin) {
				wf.awaitUninterruptibly(timeoutMillis * 1000);
				sendFlag = wf.isWritten();
			} else {
				sendFlag = true;
			}
		}
		// sendCount grows by one per resend, and the clean thread compares it with reSendCount.
		MsgWrapper msgWrapper = controlWindow.get(seqid);
		if (msgWrapper != null) {
			msgWrapper.setSendCount(msgWrapper.getSendCount() + 1);
			msgWrapper.tick = System.currentTimeMillis();
		}

	}

	/**
	 * Runs on the thread that delivers the response. A reply with no window entry is reported with
	 * a null submit and its own sequence id as msgID. Otherwise, if checkReSend accepts the Resp,
	 * the submit is resent under the same sequence id and stays in the window. If it does not,
	 * msgID comes from the reply type's own field, the outcome is reported, and the entry is
	 * removed, which frees a window slot.
	 */
	@SuppressWarnings("unchecked")
	public void onReply(Standard_Head resp) {
		MsgWrapper mw = controlWindow.get(resp.getSequenceId());
		if (mw == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("submit: null, response: {}", resp);
			}
			Resp respEntity = new Resp(sid.current());
			respEntity.setMsgID(resp.getSequenceId() + "");
			// 接收应答的时间
			respEntity.setRespRecvTime(Timestamp.nowLxt());

			respEntity.setRespStatus((byte) resp.getCommandStatus());
			toolReceive(null, respEntity);
		} else {
			Submit submit = (Submit) mw.obj;
			Resp respEntity = new Resp(sid.current(), submit);
			respEntity.setRespStatus((byte) resp.getCommandStatus());
			// 判断是否需要重发
			if (sender.checkReSend(respEntity)) {
				try {
					reSendFlag = true;
					reSend(resp.getSequenceId(), mw.obj, true);
				} catch (InterruptedException e) {
					if (logger.isErrorEnabled()) {
						logger.error(e.getMessage(), e);
					}
				}
				return;
			}

			if (resp instanceof CbipSubmitResp) {
				respEntity.setMsgID(((CbipSubmitResp) resp).getSysSeq() + "");
			} else if (resp instanceof Standard_Submit_Response) {
				respEntity.setMsgID(((Standard_Submit_Response) resp)
						.getSrcSequenceId() + "");
			} else {
				respEntity.setMsgID(resp.getSequenceId() + "");
			}
			respEntity.setRespRecvTime(Timestamp.nowLxt());

			toolReceive(mw.obj, respEntity);

			controlWindow.remove(resp.getSequenceId());
		}
	}

	/**
	 * Interruption is swallowed, so the calling loops rely on their own exit checks.
	 */
	private void doSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	private void toolReceive(IEntity submit, IEntity response) {
		try {
			sender.receive(submit, response);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private boolean isConnected() {
		return this.session != null && this.session.isConnected();
	}

	/**
	 * Runs when the send loop ends. Each window entry still present is removed and reported with
	 * status -13, and the session is then closed at once with close(true). The null check after
	 * remove skips entries that another thread already took.
	 */
	public synchronized void clear() {
		if (logger.isInfoEnabled()) {
			logger.info("连接断开，清理现场...");
		}

		if (this.controlWindow != null
				&& this.controlWindow.getMap() != null) {
			Iterator<Long> iter = this.controlWindow.getMap().keySet()
					.iterator();
			while (iter.hasNext()) {
				MsgWrapper wrapper = this.controlWindow.remove(iter.next());
				if (wrapper != null) {
					IEntity submit = wrapper.obj;
					Resp response = new Resp(sid.current(), (Submit) submit);
					response.setRespStatus((byte) -13);
					response.setRespRecvTime(Timestamp.nowLxt());
					if (logger.isWarnEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("清理的滑动窗口里的数据:submit=");
						sb.append(submit);
						sb.append(",response=");
						sb.append(response);
						logger.warn(sb.toString());
					}
					toolReceive(submit, response);
				}
			}
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("clear():【controlWindow 没有初始化 !】");
			}
		}
		if (this.session != null) {
			this.session.close(true);
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("clear():【session is null】");
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("连接断开，清理现场结束...");
		}
	}

	/**
	 * Each pass scans the window for entries whose last write is older than clearTimeOut. With
	 * reSend on, an entry is resent until its sendCount exceeds reSendCount and is then reported
	 * with status -7. With reSend off, it is removed and reported with a null response. Throwables
	 * are logged so the thread survives a failed pass.
	 */
	private class WindowCleanThread extends Thread {
		// A later init gives a new window, which ends this thread.
		private final BoundedConcurrentMap<Long, MsgWrapper> window = controlWindow;

		@SuppressWarnings({ "unchecked" })
		@Override
		public void run() {
			// Example: with clearTimeOut and clearSleepTime both 60000, an unanswered entry is
			// acted on roughly 60 to 120 seconds after its last write.
			while (running && window == controlWindow) {
				try {
					Iterator<Long> iter = controlWindow.getMap().keySet()
							.iterator();
					while (iter.hasNext()) {
						Long key = iter.next();
						MsgWrapper mw = controlWindow.get(key);
						if (mw != null) {
							long currentTimeMillis = System.currentTimeMillis();
							if (currentTimeMillis - mw.tick > clearTimeOut) {
								if (reSend) {
									if (mw.getSendCount() > reSendCount) {
										MsgWrapper wrapper = controlWindow
												.remove(key);
										if (wrapper != null) {
											IEntity submit = wrapper.obj;
											Resp response = new Resp(
													sid.current(),
													(Submit) submit);
											response.setRespStatus((byte) -7);
											response.setRespRecvTime(Timestamp
													.nowLxt());
											if (logger.isWarnEnabled()) {
												StringBuilder sb = new StringBuilder();
												sb.append("清理的滑动窗口里的数据:submit=");
												sb.append(submit);
												sb.append(",response=");
												sb.append(response);
												logger.warn(sb.toString());
											}
											if (logger.isErrorEnabled()) {
												StringBuilder sb = new StringBuilder();
												sb.append("清理滑动窗口submit：");
												sb.append(wrapper.obj);
												sb.append(",超时时间：");
												sb.append(currentTimeMillis
														- wrapper.tick);
												sb.append(",发送次数:");
												sb.append(wrapper.getSendCount());
												logger.error(sb.toString());

											}
											toolReceive(submit, response);
										}
										continue;
									} else {
										reSend(key, mw.obj, true);
									}
								} else {
									MsgWrapper wrapper = controlWindow
											.remove(key);
									if (wrapper != null) {
										if (logger.isWarnEnabled()) {
											logger.warn(
													"response: null, submit: {}",
													wrapper.obj);
										}

										toolReceive(wrapper.obj, null);
									}
								}

							}
						}
					}
					// An exception within a pass skips this sleep, so the next pass starts at
					// once.
					Thread.sleep(clearSleepTime);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Window entry: tick is the time of the last write, and sendCount is the number of writes,
	 * starting at 1 for the first send.
	 */
	private class MsgWrapper {
		public long tick;
		public IEntity obj;
		private int sendCount = 1;

		public int getSendCount() {
			return sendCount;
		}

		public void setSendCount(int sendCount) {
			this.sendCount = sendCount;
		}

		public MsgWrapper(IEntity obj) {
			tick = System.currentTimeMillis();
			this.obj = obj;
		}
	}

	public SID getSid() {
		return sid;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public IProtocolAdapter<IDataPackage, IEntity> getSubmitAdapter() {
		return submitAdapter;
	}

	public void setSubmitAdapter(
			IProtocolAdapter<IDataPackage, IEntity> submitAdapter) {
		this.submitAdapter = submitAdapter;
	}

	public int getReSendCount() {
		return reSendCount;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}


    
    /**
     * Controllers are shared per gateway id, keyed by its decimal string; a null id yields null.
     * The map is a plain HashMap, so lookups and inserts happen only while holding lock.
     */
    public static SendController getInstance(Integer gatewayId) {
        if(null == gatewayId) {
            return null;
        }
        synchronized(lock) {
            SendController controller = controllerMap.get(String
                    .valueOf(gatewayId));
            if (null == controller) {
            	controller = new SendController();
                controllerMap.put(String.valueOf(gatewayId), controller);
            }
            return controller;
        }

    }
    
    
	private static Map<String, SendController> controllerMap = new HashMap<String, SendController>();
    private static final Object lock = new Object();
	
}
