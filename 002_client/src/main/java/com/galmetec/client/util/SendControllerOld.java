/*
 * Sends submits over one MINA session with windowed flow control. A sender thread pulls messages
 * from the ISubmitSender tool and holds each one until trySend finds room, while sendSubmit offers
 * the same path to callers, with an optional deadline and status codes. Entries stay in
 * controlWindow until onReply matches them by sequence id, or until the clean thread evicts them
 * after clearTimeOut and resends or reports them. Both removal paths notifyAll on windowMonitor to
 * wake blocked senders. init must precede start, and when the sender loop ends clear answers every
 * pending entry and closes the session.
 */
package com.galmetec.client.util;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.protocol.standard12.Standard_Comm_Submit;
import com.galmetec.protocol.standard12.Standard_Content_MMS;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_SeqNum;
import com.galmetec.protocol.standard12.Standard_Submit;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;
import com.galmetec.protocol.standard12.Standard_Submit_Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Variant whose window is bounded only by isNotFull checks. Senders block on windowMonitor while it
 * is full, and a synchronous send meets onReply at a two-party CyclicBarrier.
 */
public class SendControllerOld {

	private static final Logger logger = LoggerFactory
			.getLogger(SendControllerOld.class);
	/**
	 * Cleared by stop, by the sender thread on error or disconnect, and by trySend when the
	 * session is closed.
	 */
	private volatile boolean running = true;
	private IoSession session;
	private String sessionStr;
	private ISubmitSender tool;
	/**
	 * Serialises trySend, so the fullness check and the put form one step across the sender
	 * thread, the clean thread and sendSubmit callers.
	 */
	private Object lock = new Object();

	// 滑动窗口
	private ConcurrentHashMap<Long, MsgWrapper> controlWindow = null;
	/**
	 * Upper bound checked by isNotFull; the map is only sized by this value in init, not limited
	 * by it.
	 */
	private int controlWindowSize = 16;
	// 清理超时
	private long clearTimeOut = 60000;
	// 清理扫描时间
	private long clearSleepTime = 60000L;
	/**
	 * Read from the session attribute EC_TYPE in init and passed to convertSubmit for each write.
	 */
	private boolean ecType = false;
	// 同步信息 sequence
	private long syncSequenceId;
	// 同步信息在返回结果
	private Standard_Head response;
	/** 单例实例 **/
	private static SendControllerOld instance = null;

	/**
	 * 同步发送与回复之间的等待栅栏
	 */
	private CyclicBarrier cb = new CyclicBarrier(2);
	/**
	 * waitSend waits on this monitor; onReply and the clean thread notify it when entries leave
	 * the window.
	 */
	private Object windowMonitor = new Object();
	/**
	 * Read from RESEND in init; when true, the clean thread resends timed-out entries instead of
	 * reporting them with a null reply.
	 */
	protected boolean reSend = false;

	/**
	 * Private so instances come only from getInstance.
	 */
	private SendControllerOld() {
	}

	/**
	 * 多线程安全单例模式
	 */
	public static synchronized SendControllerOld getInstance() {
		if (instance == null) {
			instance = new SendControllerOld();
		}
		return instance;
	}

	/**
	 * The EC_TYPE and RESEND attributes are cast to Boolean and unboxed, so the session must carry
	 * both before init is called.
	 */
	public void init(IoSession session, ISubmitSender tool,
			int controlWindowSize, long clearTimeOut, long clearSleepTime) {
		this.session = session;
		this.controlWindowSize = controlWindowSize;
		this.clearTimeOut = clearTimeOut;
		this.clearSleepTime = clearSleepTime;
		// A new map per init also ends a clean thread started on the previous map, since that
		// thread compares its captured map with this field.
		this.controlWindow = new ConcurrentHashMap<Long, MsgWrapper>(
				controlWindowSize);

		sessionStr = "@" + session.getRemoteAddress() + "-"
				+ session.getLocalAddress();
		this.tool = tool;
		this.ecType = (Boolean) (session.getAttribute(MsgConstant.EC_TYPE));
		logger.info("初始化:{}", sessionStr);
		this.running = true;
		this.reSend = (Boolean) (session.getAttribute(MsgConstant.RESEND));
	}

	public void start() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化为空，一次getSubmit，二次send
				Object obj = null;
				// obj keeps an unsent message across passes, so a message refused for lack of room
				// is retried before a new one is fetched.
				while (running) {
					
					if (obj != null) {
						if (!(obj instanceof Standard_Head)) {
							logger.error("SendController find out a error obj:{}", obj);
						}
						try {
							// With room, a failed trySend is retried at once through continue;
							// when the window is full, the thread blocks in waitSend with no time
							// limit until a slot is freed.
							if (isNotFull()) {
								// 检测trySend方法是否执行成功，再决定是否将obj置为空
								if (trySend((Standard_Head) obj, true)) {
									obj = null;
								} else {
									// If trySend failed because the session closed, it has already
									// called stop, so continue ends the loop.
									continue;
								}
							} else {
								waitSend(obj, 0L);
							}
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
							running = false;
							break;
						}
					} else {
						// Only a pass without a held message sleeps 1 s.
						sleep();
					}
					// 连接断开则停止发送
					if (!isConnected()) {
						// Ending here still reaches clear below.
						running = false;
						break;
					}
					// 上一条已发出时再取新消息
					if (obj == null) {
						obj = this.getSubmit();
					}

				}

				clear();
			}

			// A failing tool.send counts as no message, after a 1 s pause.
			private Object getSubmit() {
				Object obj = null;
				try {
					obj = tool.send();
				} catch (Exception e) {
					logger.warn("取消息出错", e);
					sleep();
				}
				return obj;

			}

		});

		logger.info("启动发送线程 {}:{}", worker.getName(), sessionStr);
		worker.start();

		Thread clearThread = new Thread(new Runnable() {
			ConcurrentHashMap<Long, MsgWrapper> resendList = null;
			// A later init gives a new window, which ends this thread.
			ConcurrentHashMap<Long, MsgWrapper> window = controlWindow;

			public void run() {
				// Runs until stop or disconnect, or until a later init replaces the window.
				while (running && window == controlWindow) {
					try {
						resendList = checkOverTime();
						if (resendList != null) {
							for (Map.Entry<Long, MsgWrapper> entry : resendList
									.entrySet()) {
								MsgWrapper msg = entry.getValue();
								Standard_Head obj = msg.obj;
								if (reSend) {
									// sendSubmit waits for a connection and room, so a resend can
									// block this thread; its status code is not checked.
									sendSubmit(obj);
								} else {
									logger.warn("response is null submit:{}",
											obj);
									try {
										tool.receive(obj, null);
									} catch (Exception e) {
										logger.error(e.getMessage(), e);
									}
								}
							}
							// Runs whenever the window was non-empty at the scan, waking senders
							// blocked in waitSend on slots the eviction freed.
							synchronized (windowMonitor) {
								windowMonitor.notifyAll();
							}
						}
						resendList = null;
						// Timeouts are only found at this interval, so an entry can stay up to
						// clearTimeOut plus clearSleepTime; 60000 and 60000 give about two
						// minutes.
						Thread.sleep(clearSleepTime);
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
					}
				}
			}

		});

		logger.info("启动滑动窗口清理线程 {}{}", clearThread.getName(), sessionStr);
		clearThread.start();

	}

	/**
	 * Only clears running: the sender thread sees it on its next pass and runs clear, later
	 * sendSubmit calls return -8, and a sendSubmit already looping returns -9.
	 */
	public void stop() {
		this.running = false;
	}

	/**
	 * 同步发送，等待回复后返回结果
	 */
	public Standard_Head synSendSubmit(Standard_Head submit, long respTimeOut)
			throws Exception {
		// Returns null for a null submit and a failure response for any nonzero sendSubmit code.
		// The barrier wait lasts up to respTimeOut ms (0 waits with no limit); null after it.
		if (submit == null) {
			return null;
		}
		// Set before sending so onReply, which can run as soon as the write completes, already
		// sees this sequence.
		syncSequenceId = submit.getSequenceId();
		// An earlier wait that timed out left the barrier broken.
		cb.reset();

		int stat = 0;
		// With no deadline, sendSubmit returns 0, -8, -4 or -9 here.
		if ((stat = sendSubmit(submit)) == 0) {
			try {
				if (respTimeOut > 0) {
					// onReply is the second party; when both arrive, response already holds the
					// reply.
					cb.await(respTimeOut, TimeUnit.MILLISECONDS);
				} else {
					cb.await();// 等待同步返回
				}
			} catch (TimeoutException e) {
				// Clearing the sequence makes a late reply go to the tool instead of to this
				// caller.
				syncSequenceId = 0;
				return null;
			}
			if (syncSequenceId != 0) {
				syncSequenceId = 0;
				return response;
			}
			return null;
		} else {
			return this.createFailResponse(submit, stat);
		}
	}

	private void sleep() {
		this.sleep(1000L);
	}

	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {

		}
	}

	/**
	 * Only reached with a non-null submit, because synSendSubmit returns null for null first.
	 */
	private Standard_Submit_Response createFailResponse(Standard_Head submit,
			int stat) {
		Standard_Submit_Response response = new Standard_Submit_Response();
		response.setSequenceId(submit.getSequenceId());
		response.setCommandStatus(stat);
		return response;
	}

	/**
	 * No deadline: waits as long as needed for a connection and for room.
	 */
	private int sendSubmit(Standard_Head obj) throws Exception {
		return this.sendSubmit(obj, 0L);
	}

	/**
	 * Returns 0 once the submit is in the window and written, -8 if already stopped, -4 for a type
	 * other than the four submit classes, -7 when submitTimeOut > 0 and the deadline passes, and
	 * -9 if running turns false while waiting.
	 */
	public int sendSubmit(Standard_Head obj, long submitTimeOut)
			throws Exception {
		if (!running) {
			return -8;
		}

		if (isUnsupportedType(obj)) {
			return -4;
		}

		// Polls every 10 s and is not bounded by submitTimeOut.
		while (!isConnected()) {
			logger.info("等待session连接");
			sleep(10000L);
		}

		// With now 5000 and submitTimeOut 3000, the deadline is 8000; with submitTimeOut 0 the
		// deadline is never checked.
		long deadline = System.currentTimeMillis() + submitTimeOut;

		while (running) {
			if (isNotFull()) {
				if (trySend(obj, true)) {
					return 0;
				} else {
					if (submitTimeOut > 0
							&& System.currentTimeMillis() > deadline) {
						return -7;
					}
					continue;
				}
			} else {
				// The wait is limited to the time left; with now 7200 and deadline 8000 it waits
				// at most 800 ms, and the next full pass returns -7.
				long left = deadline - System.currentTimeMillis();
				if (submitTimeOut > 0 && left <= 0) {
					return -7;
				}
				waitSend(obj, submitTimeOut > 0 ? left : 0L);
			}
		}

		return -9;

	}

	/**
	 * Reads the size without the lock, so trySend checks it again under lock before adding.
	 */
	private boolean isNotFull() {
		return this.controlWindow.size() < this.controlWindowSize;
	}

	private boolean isUnsupportedType(Standard_Head obj) {
		return !(obj instanceof Standard_Submit)
				&& !(obj instanceof Standard_Submit_MMS)
				&& !(obj instanceof Standard_Content_MMS)
				&& !(obj instanceof Standard_Comm_Submit);
	}

	/**
	 * Returns true after the put and the write when connected with room, false when full, and
	 * false after calling stop when disconnected.
	 */
	private boolean trySend(Standard_Head obj, boolean isJoin) {

		synchronized (lock) {
			// 判断连接状态
			boolean isConnected = isConnected();
			logger.debug("session connected:{}", isConnected);
			if (isConnected) {
				if (isNotFull()) {
					// send
					Standard_Head submit = StdCommSubmitService.convertSubmit(
							obj, session, this.ecType);
					// The same monitor guards the listing of window contents in onReply, so that
					// listing does not run during this put and write.
					synchronized (this.controlWindow) {
						if (logger.isDebugEnabled()) {
							logger.debug("sumib put cw:{}", submit.toString());
						}
						this.controlWindow.put(obj.getSequenceId(),
								new MsgWrapper(obj));
						boolean sendFlag = false;
						// With isJoin, the write repeats until isWritten is true or the session is
						// lost.
						while (!sendFlag && isConnected()) {
							WriteFuture wf = session.write(submit);
							if (isJoin) {
								wf.awaitUninterruptibly();
								sendFlag = wf.isWritten();
							} else {
								sendFlag = true;
							}
						} // end of while
						// The tick is reset after writing so the timeout counts from the completed
						// write.
						MsgWrapper msgWrapper = this.controlWindow.get(obj
								.getSequenceId());
						if (msgWrapper != null) {
							msgWrapper.tick = System.currentTimeMillis();
						}
					}
					return true;
				} else {
					return false;
				}
			} else {
				logger.error("连接已关闭！！！,主动停止");
				this.stop();
				return false;
			}
		}
	}

	/**
	 * Blocks until onReply or the clean thread calls notifyAll, or time ms pass (0: no limit).
	 * Fullness is checked under the monitor, so a slot freed just before is not missed. An
	 * interrupt only returns; the caller checks again.
	 */
	private void waitSend(Object obj, long time) {
		// 窗口已满时等待onReply或清理线程释放位置后通知
		synchronized (windowMonitor) {
			try {
				if (!isNotFull()) {
					// controlWindow满线程控制设置
					windowMonitor.wait(time);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 收到回复后从窗口移除对应submit并通知等待的发送方
	 */
	public synchronized Standard_Head onReply(Standard_Head resp) {
		// Finds the entry by comparing each submit's sequence id with the reply's rather than by
		// key lookup; synchronized, so replies are matched one at a time.
		long begin = System.currentTimeMillis();
		int size = controlWindow.size();

		// 遍历
		for (Map.Entry<Long, MsgWrapper> entry : controlWindow.entrySet()) {
			MsgWrapper mw = entry.getValue();
			Standard_Head submit = mw.obj;
			if (submit.getSequenceId() == resp.getSequenceId()) {
				// Freeing a slot before notifying lets a woken sender find room.
				this.controlWindow.remove(entry.getKey());
				// 有资源空出，本对象控制线程资源
				synchronized (windowMonitor) {
					windowMonitor.notifyAll();
				}
				// 同步发送的回复交给等待中的synSendSubmit
				if (submit.getSequenceId() == syncSequenceId) {
					try {
						this.response = resp;
						// A reply with sequence 0 is stored but does not meet the barrier, so the
						// waiting caller stays until its timeout.
						if (response.getSequenceId() != 0) {
							try {
								// Blocks the reply thread until synSendSubmit reaches the barrier;
								// if the caller has already timed out, the barrier is broken and
								// the exception is only logged.
								cb.await();
							} catch (Exception e) {
								logger.error("没有下行{}", resp);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 向上返回
					try {
						tool.receive(submit, resp);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
				return submit;
			}
		}

		// A reply without a matching entry goes to the tool with a null submit, then the window's
		// sequence ids are logged with the sizes at entry and now.
		logger.warn("submit is null response:{},耗时：{}", resp,
				(System.currentTimeMillis() - begin));
		try {
			tool.receive(null, resp);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
		synchronized (controlWindow) {
			StringBuffer sb = new StringBuffer();
			sb.append("! #").append(resp.getSequenceId()).append(sessionStr);
			sb.append(" 不在已发队列中,不能释放,窗口大小 ").append(size);
			sb.append(":").append(controlWindow.size());
			sb.append(" 窗口内容 ");
			for (Map.Entry<Long, MsgWrapper> entry : controlWindow.entrySet()) {
				MsgWrapper mw = null;
				try {
					mw = entry.getValue();
					if (mw.obj != null) {
						sb.append(mw.obj.getSequenceId());
						sb.append(',');
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					logger.error("mw.obj：{}", mw.obj);
				}
			}
			sb.append("resp:").append(resp.toString()).append("耗时：");
			sb.append((System.currentTimeMillis() - begin));
			logger.warn(sb.toString());
		}

		return null;
	}

	private boolean isConnected() {
		return session != null && session.isConnected();
	}

	private ConcurrentHashMap<Long, MsgWrapper> checkOverTime() {
		// Null for an empty window makes the clean thread skip its notify.
		if (controlWindow.size() == 0) {
			return null;
		}
		ConcurrentHashMap<Long, MsgWrapper> ret = new ConcurrentHashMap<Long, MsgWrapper>();
		for (Map.Entry<Long, MsgWrapper> entry : controlWindow.entrySet()) {
			MsgWrapper mw = entry.getValue();
			long currentTimeMillis = System.currentTimeMillis();
			// With tick 1000, now 62000 and clearTimeOut 60000, 61000 > 60000, so the entry is
			// evicted.
			if ((currentTimeMillis - mw.tick) > clearTimeOut) {
				MsgWrapper wrapper = controlWindow.remove(entry.getKey());
				logger.error("清理submit：{},时间差：{}", mw.obj, currentTimeMillis - mw.tick);
				ret.put(entry.getKey(), wrapper);
			}
		}
		return ret;
	}

	/**
	 * Each pending submit gets a Standard_Submit_Response built from it, with srcSequenceId from
	 * computeSequence on its command status, or 0 if that throws; then the map is emptied and the
	 * session closed without flushing.
	 */
	private void clear() {
		logger.debug("连接断开，清理现场...");
		for (Map.Entry<Long, MsgWrapper> entry : this.controlWindow.entrySet()) {
			Standard_Head submit = entry.getValue().obj;
			int clientId = submit.getCommandStatus();
			Standard_Submit_Response response = new Standard_Submit_Response(
					submit);
			try {
				response.setSrcSequenceId(Standard_SeqNum
						.computeSequence(clientId));
			} catch (Exception e) {
				response.setSrcSequenceId(0);
			}
			try {
				tool.receive(submit, response);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		this.controlWindow.clear();
		session.close(true);
	}

	private class MsgWrapper {

		/**
		 * Set on creation and reset after each write; checkOverTime compares it with clearTimeOut.
		 */
		public long tick = System.currentTimeMillis();

		public Standard_Head obj;

		public MsgWrapper(Standard_Head obj) {
			this.obj = obj;
		}
	}

}
