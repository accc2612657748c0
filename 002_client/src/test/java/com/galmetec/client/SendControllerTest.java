/*
 * Drives SendController and SendControllerOld over a DummySession whose writes complete at once
 * and are recorded through messageSent, but that never answers. Answers are faked by calling
 * onReply, and lost sessions by closing the session. Both controllers are singletons, so each test
 * re-inits them on the shared session and the teardown sleeps so their threads see the closed
 * session first. The submit source and the answer sink are queues, as in ClientFlowTest.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.util.SendController;
import com.galmetec.client.util.SendControllerOld;
import com.galmetec.protocol.standard12.*;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sliding windows of SendController and SendControllerOld over a session that takes every
 * write and never answers.
 */
public class SendControllerTest {

	/**
	 * Not final: the clean-thread test swaps in a fresh session.
	 */
	private DummySession session = new DummySession();
	/**
	 * Holds every message whose write completed, in order.
	 */
	private final BlockingQueue<Object> written = new LinkedBlockingQueue<Object>();
	private final BlockingQueue<Standard_Head> outbox = new LinkedBlockingQueue<Standard_Head>();
	private final BlockingQueue<Standard_Head[]> answers = new LinkedBlockingQueue<Standard_Head[]>();
	private final ISubmitSender tool = new ISubmitSender() {
		public Standard_Head send() {
			return outbox.poll();
		}

		public void receive(Standard_Head head, Standard_Head response) {
			answers.add(new Standard_Head[] { head, response });
		}
	};

	@Before
	public void recordWrites() {
		session.setHandler(new IoHandlerAdapter() {
			public void messageSent(IoSession session, Object message) {
				written.add(message);
			}
		});
	}

	/**
	 * Sets the session attributes the controller reads: new EC type, the resend flag, and no
	 * security. It uses a window of 16, with clearTimeOut as the age after which a pending submit
	 * counts as timed out and clearSleepTime as the clean thread's interval.
	 */
	private SendController start(boolean reSend, long clearTimeOut, long clearSleepTime) {
		session.setAttribute(MsgConstant.EC_TYPE, MsgConstant.EC_NEW);
		session.setAttribute(MsgConstant.RESEND, reSend);
		session.setAttribute(MsgConstant.IS_SECURITY, false);
		SendController controller = SendController.getInstance();
		controller.init(session, tool, 16, clearTimeOut, clearSleepTime);
		controller.start();
		return controller;
	}

	@After
	public void closeSession() throws Exception {
		session.closeNow();
		// lets the controller's threads see the lost session before the next test inits it
		Thread.sleep(1200L);
	}

	private Standard_Head[] answer() throws InterruptedException {
		Standard_Head[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		return answer;
	}

	@Test
	public void timedOutSubmitIsHandedBackWithNullAnswer() throws Exception {
		// Timeout 100 ms checked every 50 ms: the unanswered submit comes back to the tool with a
		// null answer.
		start(false, 100L, 50L);
		Standard_Comm_Submit submit = ClientFlowTest.submit("13800000001", 15, "hi");
		outbox.add(submit);
		Standard_Head[] answer = answer();
		assertSame(submit, answer[0]);
		assertNull(answer[1]);
	}

	@Test
	public void timedOutSubmitIsResentInReSendMode() throws Exception {
		// In resend mode the timed-out submit is written again with the same sequence, and nothing
		// goes to the tool.
		start(true, 100L, 50L);
		Standard_Comm_Submit submit = ClientFlowTest.submit("13800000001", 15, "hi");
		outbox.add(submit);
		for (int i = 0; i < 2; i++) {
			Standard_Head sent = (Standard_Head) written.poll(5, TimeUnit.SECONDS);
			assertEquals(submit.getSequenceId(), sent.getSequenceId());
		}
		assertTrue(answers.isEmpty());
	}

	@Test
	public void answerOfNoPendingSubmitReachesToolAlone() throws Exception {
		// The 60 s timeout keeps the clean thread from acting during the test.
		SendController controller = start(false, 60000L, 50L);
		Standard_Submit_Response resp = new Standard_Submit_Response();
		resp.setSequenceId(42L);
		// No pending submit has sequence 42, so onReply returns null, and the answer still reaches
		// the tool with a null head.
		assertNull(controller.onReply(resp));
		Standard_Head[] answer = answer();
		assertNull(answer[0]);
		assertSame(resp, answer[1]);
	}

	@Test
	public void pendingSubmitsAreAnsweredOnDisconnect() throws Exception {
		start(false, 60000L, 50L);
		Standard_Comm_Submit submit = ClientFlowTest.submit("13800000001", 15, "hi");
		// Status 1001 stands for the stamped client id. The answer made up on disconnect has a
		// source sequence starting with "1001".
		submit.setCommandStatus(1001);
		outbox.add(submit);
		assertNotNull(written.poll(5, TimeUnit.SECONDS));
		session.closeNow();

		Standard_Head[] answer = answer();
		assertSame(submit, answer[0]);
		Standard_Submit_Response resp = (Standard_Submit_Response) answer[1];
		assertEquals(submit.getSequenceId(), resp.getSequenceId());
		assertTrue(String.valueOf(resp.getSrcSequenceId()).startsWith("1001"));
	}

	@Test
	public void synSendSubmitGivesMinus4ForNullAndNullWithoutAnswerAndMinus8WhenStopped() throws Exception {
		SendController controller = start(false, 60000L, 50L);
		// A null submit gives status -4, an unanswered one gives null after its 200 ms, and a send
		// after the session is lost gives -8.
		assertEquals(-4, controller.synSendSubmit(null, 100L).getCommandStatus());
		Standard_Content_MMS content = new Standard_Content_MMS(Standard_SeqNum.computeSequence(1001));
		assertNull(controller.synSendSubmit(content, 200L));

		session.closeNow();
		Thread.sleep(1200L);
		assertEquals(-8, controller.synSendSubmit(content, 100L).getCommandStatus());
	}

	/**
	 * A window of one with 60 s timeouts. No start() is needed before sendSubmit.
	 */
	private SendControllerOld startOld() {
		session.setAttribute(MsgConstant.EC_TYPE, MsgConstant.EC_NEW);
		session.setAttribute(MsgConstant.RESEND, false);
		SendControllerOld old = SendControllerOld.getInstance();
		old.init(session, tool, 1, 60000L, 60000L);
		return old;
	}

	/**
	 * A format 15 submit whose sequence is computed for client 1001.
	 */
	private static Standard_Submit smsSubmit() {
		Standard_Submit submit = new Standard_Submit();
		submit.setSequenceId(Standard_SeqNum.computeSequence(1001));
		submit.setMessageFormat((short) 15);
		return submit;
	}

	@Test(timeout = 10000)
	public void oldControllerSendSubmitCodes() throws Exception {
		final SendControllerOld old = startOld();
		// Codes seen here: -4 for a packet that is not a submit, 0 for an accepted submit, and -7
		// when the full window does not free within 200 ms. A timeout of 0 waits without limit.
		assertEquals(-4, old.sendSubmit(new Standard_Active(1L), 100L));
		Standard_Submit first = smsSubmit();
		assertEquals(0, old.sendSubmit(first, 100L));
		assertEquals(-7, old.sendSubmit(smsSubmit(), 200L));

		// the window of one is full: a second submit waits until stopped and answered
		Future<Integer> second = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
			public Integer call() throws Exception {
				return old.sendSubmit(smsSubmit(), 0L);
			}
		});
		Thread.sleep(300L);
		assertFalse(second.isDone());
		old.stop();
		Standard_Submit_Response resp = new Standard_Submit_Response(first);
		assertSame(first, old.onReply(resp));
		// After stop(), freeing the window with a reply ends the waiting send with -9, and any
		// later send gives -8.
		assertEquals(Integer.valueOf(-9), second.get(5, TimeUnit.SECONDS));
		assertSame(resp, answer()[1]);
		assertEquals(-8, old.sendSubmit(smsSubmit(), 100L));
	}

	@Test(timeout = 10000)
	public void oldControllerSynSendSubmitWaitsForTheAnswerOrGivesNullAfterItsTimeout() throws Exception {
		final SendControllerOld old = startOld();
		Standard_Submit unanswered = smsSubmit();
		// No reply comes within 200 ms, so the result is null.
		assertNull(old.synSendSubmit(unanswered, 200L));
		// the late answer reaches the tool and frees the window of one
		old.onReply(new Standard_Submit_Response(unanswered));
		assertSame(unanswered, answer()[0]);
		// Cleared so the next poll sees only the following submit's write.
		written.clear();
		final Standard_Submit submit = smsSubmit();
		Future<Standard_Head> result = Executors.newSingleThreadExecutor().submit(new Callable<Standard_Head>() {
			public Standard_Head call() throws Exception {
				return old.synSendSubmit(submit, 0L);
			}
		});
		assertNotNull(written.poll(5, TimeUnit.SECONDS));
		Standard_Submit_Response resp = new Standard_Submit_Response(submit);
		old.onReply(resp);
		// The waiting call returns the reply object itself, and the tool gets nothing.
		assertSame(resp, result.get(5, TimeUnit.SECONDS));
		assertTrue(answers.isEmpty());
	}

	@Test(timeout = 5000)
	public void synSendSubmitGetsAnAnswerThatCameDuringTheWrite() throws Exception {
		final SendController controller = start(false, 60000L, 50L);
		// The reply arrives inside messageSent, before synSendSubmit starts waiting, and must
		// still be returned; the 5 s limit catches a hang.
		session.setHandler(new IoHandlerAdapter() {
			public void messageSent(IoSession session, Object message) {
				Standard_Content_MMS_Resp resp = new Standard_Content_MMS_Resp();
				resp.setSequenceId(((Standard_Head) message).getSequenceId());
				controller.onReply(resp);
			}
		});
		Standard_Content_MMS content = new Standard_Content_MMS(Standard_SeqNum.computeSequence(1001));
		assertEquals(content.getSequenceId(), controller.synSendSubmit(content, 0L).getSequenceId());
	}

	private void loseTheSessionOnWrite() {
		// Every write closes the session and fails its future with an IOException, as a dropped
		// link would.
		session.getFilterChain().addFirst("lost", new IoFilterAdapter() {
			public void filterWrite(NextFilter next, IoSession session, WriteRequest request) {
				session.closeNow();
				request.getFuture().setException(new IOException("link lost"));
			}
		});
	}

	@Test(timeout = 10000)
	public void lostSessionEndsTheWriteLoopAndThePendingSubmitIsAnswered() throws Exception {
		start(false, 60000L, 50L);
		loseTheSessionOnWrite();
		Standard_Comm_Submit submit = ClientFlowTest.submit("13800000001", 15, "hi");
		outbox.add(submit);
		// The pending submit comes back to the tool once the session is gone.
		assertSame(submit, answer()[0]);
	}

	@Test(timeout = 10000)
	public void oldControllerSendSubmitEndsOnALostSession() throws Exception {
		SendControllerOld old = startOld();
		loseTheSessionOnWrite();
		// the submit waits in the window, as every pending one when the session is lost
		assertEquals(0, old.sendSubmit(smsSubmit(), 100L));
	}

	@Test
	public void initEndsTheCleanThreadOfTheEarlierSession() throws Exception {
		// Resend mode with a 2.5 s clean interval, so the first session's clean thread is still
		// asleep when the second init happens.
		start(true, 100L, 2500L);
		session.closeNow();
		// the send thread ends; the clean thread sleeps on
		Thread.sleep(1200L);
		session = new DummySession();
		// Puts the write recorder on the new session.
		recordWrites();
		outbox.add(ClientFlowTest.submit("13800000001", 15, "hi"));
		start(true, 100L, 60000L);
		assertNotNull(written.poll(5, TimeUnit.SECONDS));
		// the earlier clean thread wakes at 2.5 s and would resend the timed-out submit
		Thread.sleep(2000L);
		assertTrue(written.isEmpty());
	}
}
