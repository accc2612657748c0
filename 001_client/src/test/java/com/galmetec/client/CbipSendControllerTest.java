/*
 * Drives SendController directly over a MINA DummySession, whose writes reach the handler's
 * messageSent at once, so each written Standard_Submit lands in written. Nothing answers unless a
 * test calls a reply path itself. start sets the session attributes the controller reads, gives it
 * a SID, a resend count of 1, an adapter and a CbipFlowTest sender. It then inits the controller
 * for gateway 77 with window 16 and the given clean timeout and interval. Every test uses that
 * same id, so @After closes the session and waits before the next init.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.client.msghandler.cbip10.ContentMSSRespReceiverHandler;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;
import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IEntity;
import com.lxt2.base.persist.Resp;
import com.lxt2.base.persist.SID;
import com.lxt2.base.persist.Submit;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Content_MMS_Resp;
import com.lxt2.protocol.cbip10.Standard_Submit;
import com.lxt2.protocol.cbip10.Standard_Submit_Resp;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.After;
import org.junit.Test;

/**
 * A gateway's SendController over a session that takes every write and never answers.
 */
public class CbipSendControllerTest {

	private static final Integer GATEWAY = 77;
	/**
	 * Not final: the last test swaps in a second session.
	 */
	private DummySession session = new DummySession();
	private final BlockingQueue<Standard_Submit> written = new LinkedBlockingQueue<Standard_Submit>();
	private final CbipFlowTest flow = new CbipFlowTest();

	private SendController start(boolean reSend, long clearTimeOut, long clearSleepTime) throws Exception {
		session.setAttribute(MsgConstant.RESEND, reSend);
		session.setAttribute(MsgConstant.EC_TYPE, false);
		session.setAttribute(MsgConstant.IS_SECURITY, false);
		session.setAttribute(MsgConstant.SESSION_TYPE, 0);
		session.setHandler(new IoHandlerAdapter() {
			public void messageSent(IoSession session, Object message) {
				written.add((Standard_Submit) message);
			}
		});
		SendController controller = SendController.getInstance(GATEWAY);
		controller.setSid(new SID());
		// A resend count of 1 means a timed-out submit is written once more before it is answered.
		controller.setReSendCount(1);
		controller.setSubmitAdapter(new IProtocolAdapter<IDataPackage, IEntity>() {
			public IEntity toPersistent(IDataPackage packet) {
				throw new UnsupportedOperationException();
			}

			public IDataPackage toProtocol(IEntity entity) {
				// The submit's sid becomes the sequence id, so a test can answer a submit by its
				// sid, as with 4242 below.
				Standard_Submit submit = new Standard_Submit(((Submit) entity).getSid());
				submit.setContentString(((Submit) entity).getContent());
				return submit;
			}
		});
		controller.init(session, flow.sender, 16, clearTimeOut, clearSleepTime);
		controller.start();
		return controller;
	}

	@After
	public void closeSession() throws Exception {
		session.closeNow();
		// lets the controller's threads see the lost session before the next test inits it
		Thread.sleep(1200L);
	}

	private Resp answerTo(Submit submit) throws InterruptedException {
		IEntity[] answer = flow.answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		assertSame(submit, answer[0]);
		return (Resp) answer[1];
	}

	@Test
	public void timedOutSubmitIsHandedBackWithNullAnswer() throws Exception {
		// With resend off, a 100 ms timeout checked every 50 ms hands the submit back with a null
		// result.
		start(false, 100L, 50L);
		Submit submit = CbipFlowTest.submit("1", 15, "x");
		flow.outbox.add(submit);
		assertNull(answerTo(submit));
	}

	@Test
	public void timedOutSubmitIsResentUpToReSendCountThenAnsweredMinus7() throws Exception {
		start(true, 100L, 50L);
		Submit submit = CbipFlowTest.submit("1", 15, "x");
		flow.outbox.add(submit);
		assertEquals(-7, answerTo(submit).getRespStatus());
		assertEquals(2, written.size());
		// Both writes share one sequence id, so the resend reuses the same packet.
		assertEquals(written.poll().getSequenceId(), written.poll().getSequenceId());
	}

	@Test
	public void closedSessionAnswersPendingSubmitsMinus13() throws Exception {
		// A 60 s timeout keeps the clean thread out, so the -13 must come from sessionClosed.
		start(false, 60000L, 50L);
		Submit submit = CbipFlowTest.submit("1", 15, "x");
		flow.outbox.add(submit);
		assertNotNull(written.poll(5, TimeUnit.SECONDS));
		ClientIoHandler handler = new ClientIoHandler();
		// Set to the same gateway id so sessionClosed acts on this controller's pending submits.
		handler.setGatewayId(GATEWAY);
		handler.sessionClosed(session);
		assertEquals(-13, answerTo(submit).getRespStatus());
		assertFalse(session.isConnected());
	}

	@Test
	public void contentMmsAnswerAndUnknownAnswerReachTheSender() throws Exception {
		SendController controller = start(false, 60000L, 50L);
		// The SENDER attribute is how the Content MMS handler reaches the controller.
		session.setAttribute(MsgConstant.SENDER, controller);
		Submit submit = CbipFlowTest.submit("1", 15, "x");
		submit.setSid(4242L);
		flow.outbox.add(submit);
		assertNotNull(written.poll(5, TimeUnit.SECONDS));

		Standard_Content_MMS_Resp resp = new Standard_Content_MMS_Resp();
		resp.setSequenceId(4242L);
		new ContentMSSRespReceiverHandler().handleMessage(session, resp);
		Resp answer = answerTo(submit);
		assertEquals("4242", answer.getMsgID());
		assertEquals(0, answer.getRespStatus());

		// No submit is pending under sequence 99, so receive gets a null submit with a Resp
		// carrying "99" and status 3.
		Standard_Submit_Resp unknown = new Standard_Submit_Resp(99L);
		unknown.setCommandStatus(3);
		controller.onReply(unknown);
		IEntity[] alone = flow.answers.poll(5, TimeUnit.SECONDS);
		assertNull(alone[0]);
		assertEquals("99", ((Resp) alone[1]).getMsgID());
		assertEquals(3, ((Resp) alone[1]).getRespStatus());
	}

	@Test(timeout = 10000)
	public void lostSessionEndsTheWriteLoopsAndThePendingSubmitIsAnsweredMinus13() throws Exception {
		SendController controller = start(false, 60000L, 50L);
		// First in the chain, the filter closes the session on any write and fails the write
		// future.
		session.getFilterChain().addFirst("lost", new IoFilterAdapter() {
			public void filterWrite(NextFilter next, IoSession session, WriteRequest request) {
				session.closeNow();
				request.getFuture().setException(new IOException("link lost"));
			}
		});
		Submit submit = CbipFlowTest.submit("1", 15, "x");
		flow.outbox.add(submit);
		assertEquals(-13, answerTo(submit).getRespStatus());
		// Called after the loss; the 10 s timeout fails the test if this call blocks.
		controller.reSend(1L, submit, true);
	}

	@Test
	public void initEndsTheCleanThreadOfTheEarlierSession() throws Exception {
		// The first controller has resend on, a 100 ms timeout and a clean thread that wakes every
		// 2.5 s. After its session closes, the second start uses a 60 s interval. The 1.2 s sleep,
		// the write wait and 2 s more pass the old thread's 2.5 s wake, yet no further write may
		// appear.
		start(true, 100L, 2500L);
		session.closeNow();
		// the send thread ends; the clean thread sleeps on
		Thread.sleep(1200L);
		session = new DummySession();
		flow.outbox.add(CbipFlowTest.submit("1", 15, "x"));
		start(true, 100L, 60000L);
		assertNotNull(written.poll(5, TimeUnit.SECONDS));
		// the earlier clean thread wakes at 2.5 s and would resend the timed-out submit
		Thread.sleep(2000L);
		assertTrue(written.isEmpty());
	}
}
