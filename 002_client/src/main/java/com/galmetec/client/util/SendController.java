/*
 * Drives one MINA session's submit traffic. A sender thread pulls messages from the ISubmitSender
 * tool and writes them, recording each in a window keyed by sequence id. onReply removes the entry
 * and hands submit and reply back to the tool. A clean thread evicts entries older than
 * clearTimeOut and either writes them again or reports them with a null reply. synSendSubmit uses
 * the same window but parks the caller on syncSequenceId until onReply stores the matching reply.
 * init must run before start, since both threads read what it sets; when sending stops, clear
 * answers every pending entry and closes the session.
 */
package com.galmetec.client.util;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.protocol.standard12.Standard_Content_MMS;
import com.galmetec.protocol.standard12.Standard_Content_MMS_Resp;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_SeqNum;
import com.galmetec.protocol.standard12.Standard_Submit_Response;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendController {

	private static final Logger logger = LoggerFactory
			.getLogger(SendController.class);
	/** 单例实例 **/
	private static SendController instance = null;
	/**
	 * Read by both worker threads and cleared by the sender thread on failure or disconnect;
	 * volatile so the clean thread sees the change.
	 */
	private volatile boolean running = true;
	private IoSession session;
	private String sessionStr;
	private ISubmitSender tool;

	// 滑动窗口
	private BoundedConcurrentMap<Long, MsgWrapper> controlWindow = null;
	/**
	 * Kept for init, which passes it as the capacity of the window map.
	 */
	private int controlWindowSize = 16;
	/** 清理超时 **/
	private long clearTimeOut = 60000;
	/** 清理扫描时间 **/
	private long clearSleepTime = 60000L;
	/**
	 * Read from the session attribute EC_TYPE in init and passed to convertSubmit for each write.
	 */
	private boolean ecType = false;
	/** 超时未收到resp时是否重发 **/
	protected boolean reSend = false;
	// 同步信息 sequence
	private Long syncSequenceId = 0L;
	// 同步信息在返回结果
	private Standard_Head response;

	/**
	 * Private so instances come only from getInstance.
	 */
	private SendController() {
	}

	/**
	 * 多线程安全单例模式
	 */
	public static synchronized SendController getInstance() {
		if (instance == null) {
			instance = new SendController();
		}
		return instance;
	}

	/**
	 * Replaces the session, window and settings. The EC_TYPE and RESEND attributes are cast to
	 * Boolean and unboxed, so the session must carry both before init is called.
	 */
	public void init(IoSession session, ISubmitSender tool,
			int controlWindowSize, long clearTimeOut, long clearSleepTime) {
		this.session = session;
		this.controlWindowSize = controlWindowSize;
		this.clearTimeOut = clearTimeOut;
		this.clearSleepTime = clearSleepTime;
		// A fresh window per init also makes a clean thread started for the previous window exit,
		// because that thread compares its captured window with this field.
		this.controlWindow = new BoundedConcurrentMap<Long, MsgWrapper>(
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
		Thread worker = new AsyncSendThread();
		logger.info("启动发送线程 {}: {}", worker.getName(), sessionStr);
		worker.start();

		Thread clearThread = new WindowCleanThread();
		logger.info("启动滑动窗口清理线程 {}: {}", clearThread.getName(),
				sessionStr);
		clearThread.start();

	}

	/**
	 * 同步发送，等待回复或超时后返回结果
	 */
	public synchronized Standard_Head synSendSubmit(Standard_Content_MMS submit,
			long respTimeOut) throws Exception {
		// A null submit yields a failure reply with status -4 and no sequence id; a stopped
		// controller yields -8.
		if (submit == null) {
			return this.createFailResponse(submit, -4);
		}

		if (!this.running) {
			return this.createFailResponse(submit, -8);
		}

		// Recorded before sending so onReply can recognise the reply and route it to this caller
		// instead of the tool.
		this.syncSequenceId = submit.getSequenceId();
		// Reset so a reply stored by an earlier call is not returned.
		this.response = null;

		this.trySend(submit, true);
		synchronized (syncSequenceId) {
			// A reply that came during trySend has already notified.
			if (this.response == null) {
				syncSequenceId.wait(respTimeOut);
			}
		}
		
		// Zero marks that no synchronous send is pending, so a reply arriving after a timeout is
		// delivered to the tool by onReply.
		if (this.syncSequenceId != 0) {
			this.syncSequenceId = 0L;
		}
		// Null when respTimeOut passed without a matching reply.
		return this.response;
	}

	/**
	 * 创建失败回复对象
	 */
	private Standard_Content_MMS_Resp createFailResponse(
			Standard_Head submit, int stat) {
		Standard_Content_MMS_Resp response =new Standard_Content_MMS_Resp();
		if (submit != null) {
			response.setSequenceId(submit.getSequenceId());
		}
		response.setCommandStatus(stat);
		return response;
	}

	/**
	 * 提交到核心网,判断置入等待列表 
	 */
	private void trySend(Standard_Head obj, boolean isJoin)
			throws InterruptedException {
		// The converted form goes on the wire, while the window keeps the caller's object so
		// replies and timeouts report what the caller sent.
		Standard_Head submit = StdCommSubmitService.convertSubmit(obj, session,this.ecType);
		// The entry is put before the write so a fast reply can find it. With isJoin the write
		// repeats until isWritten is true or the session is lost. Without isJoin a single write is
		// issued.
		this.controlWindow.put(obj.getSequenceId(),
				new MsgWrapper(obj));
		boolean sendFlag = false;
		while (!sendFlag && isConnected()) {
			WriteFuture wf = session.write(submit);
			if (isJoin) {
				wf.awaitUninterruptibly();
				sendFlag = wf.isWritten();
			} else {
				sendFlag = true;
			}
		} // end of while
		// The tick is reset after writing so the timeout counts from the completed write; if
		// onReply already removed the entry there is nothing to update.
		MsgWrapper msgWrapper = this.controlWindow.get(obj
				.getSequenceId());
		if (msgWrapper != null) {
			msgWrapper.tick = System.currentTimeMillis();
		}
	}

	/**
	 * 接收回复信息然后从等待发送列表中移除
	 */
	public Standard_Head onReply(Standard_Head resp) {

		// Removal by sequence id frees the window slot whether the reply goes to a synchronous
		// caller or to the tool.
		MsgWrapper mw = this.controlWindow.remove(resp
				.getSequenceId());

		// A reply whose entry is gone, such as one arriving after the clean thread evicted it, is
		// passed to the tool with a null submit.
		if (mw == null) {
			logger.warn("submit: null, response: {}", resp);
			toolReceive(null, resp);
			return null;
		}

		Standard_Head submit = mw.obj;

		// Only the reply matching synSendSubmit's pending sequence wakes that caller; every other
		// reply is delivered to the tool.
		if (submit.getSequenceId() == this.syncSequenceId) {
			this.response = resp;
			try {
				synchronized (syncSequenceId) {
					syncSequenceId.notify();
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			toolReceive(submit, resp);
		}

		return submit;
	}

	/**
	 * Interruptions are swallowed, so the sender loop just continues.
	 */
	private void doSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {

		}
	}

	/**
	 * Exceptions from the tool are logged so a failing handler does not end a worker thread.
	 */
	private void toolReceive(Standard_Head submit,
			Standard_Head response) {
		try {
			this.tool.receive(submit, response);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private boolean isConnected() {
		return session != null && session.isConnected();
	}

	/**
	 * 连接断开后，为窗口内所有未回复的submit生成回复并关闭session
	 */
	private void clear() {
		logger.info("连接断开，清理现场...");
		// Keys are walked while entries are removed; remove returns null for an entry that onReply
		// or the clean thread took first, and that entry is skipped.
		Iterator<Long> iter = this.controlWindow.getMap().keySet()
				.iterator();
		while (iter.hasNext()) {
			MsgWrapper wrapper = this.controlWindow.remove(iter.next());
			if (wrapper != null) {
				Standard_Head submit = wrapper.obj;
				// The submit's command status is passed to computeSequence as a client id to fill
				// the synthetic reply's srcSequenceId; if that throws, 0 is used.
				int clientId = submit.getCommandStatus();
				Standard_Submit_Response response = new Standard_Submit_Response(submit);
				try {
					response.setSrcSequenceId(Standard_SeqNum.computeSequence(clientId));
				} catch (Exception e) {
					response.setSrcSequenceId(0);
				}
				toolReceive(submit, response);
			}
		}
		// Closes immediately, without flushing queued writes.
		session.close(true);
	}

	private class MsgWrapper {
		/**
		 * Set on creation and reset after each write; the clean thread compares it with
		 * clearTimeOut.
		 */
		public long tick = System.currentTimeMillis();
		public Standard_Head obj;

		public MsgWrapper(Standard_Head obj) {
			this.obj = obj;
		}
	}

	private class AsyncSendThread extends Thread {

		@Override
		public void run() {
			// Each pass takes at most one message from the tool; when there is none it sleeps 1 s
			// before polling again.
			while (running) {
				Object obj = this.getSubmit();
				if (obj != null) {
					if (obj instanceof Standard_Head) {
						try {
							// An exception while sending stops the loop, after which clear answers
							// everything still in the window.
							trySend((Standard_Head) obj, true);
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
							running = false;
						}
					} else {
						// Objects that are not Standard_Head are logged and dropped.
						logger.error("SendController find out a error obj:{}", obj);
					}
				} else {
					doSleep(1000);
				}

				// Checked on every pass, so a lost session ends the loop even while the tool has
				// nothing to send.
				if (!isConnected()) {
					running = false;
				}
			}
			clear();
		}

		/**
		 * A failing tool.send counts as no message, after a 1 s pause.
		 */
		private Object getSubmit() {
			Object obj = null;
			try {
				obj = tool.send();
			} catch (Exception e) {
				logger.warn("取消息出错", e);
				doSleep(1000);
			}
			return obj;
		}

	}

	private class WindowCleanThread extends Thread {
		// A later init gives a new window, which ends this thread.
		private final BoundedConcurrentMap<Long, MsgWrapper> window = controlWindow;

		@Override
		public void run() {
			while (running && window == controlWindow) {
				try {
					// checkOverTime has already removed the returned entries, so resending through
					// trySend puts each back with a fresh tick, while reporting it leaves it out
					// of the window.
					Map<Long, MsgWrapper> resendList = checkOverTime();
					if (resendList != null) {
						for (Map.Entry<Long, MsgWrapper> entry : resendList
								.entrySet()) {
							MsgWrapper msg = entry.getValue();
							Standard_Head obj = msg.obj;

							if (reSend) {
								trySend(obj, true);
							} else {
								logger.warn("response: null, submit: {}", obj);
								toolReceive(obj, null);
							}
						}
					}
					resendList.clear();
					// Timeouts are only found at this interval, so an entry can stay up to
					// clearTimeOut plus clearSleepTime; 60000 and 60000 give about two minutes.
					Thread.sleep(clearSleepTime);
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		/**
		 * Collects entries whose last tick is more than clearTimeOut ms old and removes each from
		 * the window; the null check on remove covers onReply taking the same entry between get
		 * and remove.
		 */
		private ConcurrentHashMap<Long, MsgWrapper> checkOverTime() {

			ConcurrentHashMap<Long, MsgWrapper> ret = new ConcurrentHashMap<Long, MsgWrapper>();
			Iterator<Long> iter = controlWindow.getMap().keySet().iterator();
			while (iter.hasNext()) {
				Long key = iter.next();
				MsgWrapper mw = controlWindow.get(key);
				if (mw != null) {
					long currentTimeMillis = System.currentTimeMillis();
					// With tick 1000, now 62000 and clearTimeOut 60000, the difference is 61000 >
					// 60000, so the entry is evicted.
					if ((currentTimeMillis - mw.tick) > clearTimeOut) {
						MsgWrapper wrapper = controlWindow.remove(key);
						if (wrapper != null) {
							logger.error("清理submit：{},时间差：{}", mw.obj,
									currentTimeMillis - mw.tick);
							ret.put(key, wrapper);
						}

					}
				}
			}
			return ret;
		}

	}

}
