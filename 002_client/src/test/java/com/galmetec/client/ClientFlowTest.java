/*
 * Runs the full client against a gateway bound to a free local port and checks login, submit
 * answers, reports, delivers, heartbeats and synchronous sends. Each test builds its handler with
 * ClientExample.handler, but backs the tool and receivers with blocking queues. The test thread
 * then drives the client by adding to the outbox and waiting on the other queues with timeouts.
 * Exceptions caught on the client's I/O threads are gathered and fail the test in the teardown,
 * after the connector has stopped and the gateway is disposed.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.api.IDeliverReceiver;
import com.galmetec.client.api.IReportReceiver;
import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.IMessageTool;
import com.galmetec.client.example.ClientExample;
import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.client.msghandler.receiver.ActiveRespReceiverHandler;
import com.galmetec.client.util.SendController;
import com.galmetec.gateway.StandardGateway;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.ExceptionHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The client joined as ClientExample joins it, against the stand-in gateway on a free port.
 */
public class ClientFlowTest {

	/**
	 * Bound to port 0, so the system picks a free port for each test.
	 */
	private NioSocketAcceptor gateway;
	private ClientConnector connector;
	/**
	 * The outbox is drained by the client's send() poll. Each answer is stored as the pair
	 * {submit, response}.
	 */
	private final BlockingQueue<Standard_Head> outbox = new LinkedBlockingQueue<Standard_Head>();
	private final BlockingQueue<Standard_Head[]> answers = new LinkedBlockingQueue<Standard_Head[]>();
	private final BlockingQueue<Standard_Deliver> delivers = new LinkedBlockingQueue<Standard_Deliver>();
	private final BlockingQueue<Standard_Head> reports = new LinkedBlockingQueue<Standard_Head>();
	/**
	 * Written from I/O threads and read by the test thread, hence a copy-on-write list.
	 */
	private final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
	@Rule
	public final Timeout timeout = new Timeout(60, TimeUnit.SECONDS);

	@Before
	public void startGateway() throws Exception {
		// The client logs in with "user"/"pass", and the tests that pass "wrong" are refused.
		gateway = StandardGateway.start(0, "user", "pass");
	}

	@After
	public void stop() throws Exception {
		// Null when a test failed before connecting.
		if (connector != null) {
			connector.stop();
			// lets the singleton send controller's thread see the lost session before the next test logs in
			Thread.sleep(1200L);
		}
		gateway.dispose(true);
		// Checked after disposal, so exceptions raised while the link shuts down also fail the
		// test.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	private ClientIoHandler handler(String mode, String password, boolean secure) {
		// These receivers record into queues instead of printing, and the tool takes submits only
		// from the outbox.
		ClientIoHandler handler = ClientExample.handler("127.0.0.1", mode, "user", password, secure, new IMessageTool() {
			public Standard_Head send() {
				return outbox.poll();
			}

			public void receive(Standard_Head head, Standard_Head response) {
				answers.add(new Standard_Head[] { head, response });
			}
		}, new IDeliverReceiver() {
			public void receive(Standard_Deliver deliver) {
				delivers.add(deliver);
			}
		}, new IReportReceiver() {
			public void receive(Standard_Head report) {
				reports.add(report);
			}
		});
		// Registering for Throwable catches every exception type the handler sees.
		handler.addExceptionHandler(Throwable.class, new ExceptionHandler<Throwable>() {
			public void exceptionCaught(IoSession session, Throwable cause) {
				errors.add(cause);
			}
		});
		return handler;
	}

	private ClientConnector connect(ClientIoHandler handler) throws Exception {
		// The port is read from the acceptor, since it was bound to port 0.
		connector = new ClientConnector("127.0.0.1", ((InetSocketAddress) gateway.getLocalAddress()).getPort(), handler);
		new Thread(connector).start();
		// Waits at most 100 × 50 ms = 5 s. It returns the connector even without a login, so the
		// refused-login test can inspect it.
		for (int i = 0; i < 100 && !connector.isLogin(); i++) {
			Thread.sleep(50);
		}
		return connector;
	}

	/**
	 * Shared with SendControllerTest. The sequence is computed for client 1001, matching the
	 * example's client id.
	 */
	static Standard_Comm_Submit submit(String mobile, int format, String text) {
		Standard_Comm_Submit submit = new Standard_Comm_Submit(Standard_SeqNum.computeSequence(1001));
		submit.setDestMobile(mobile);
		submit.setMessageFormat((short) format);
		submit.setContentString(text);
		submit.setServiceCode("7");
		return submit;
	}

	private Standard_Head[] answer() throws InterruptedException {
		// Fails after 5 s without an answer instead of blocking until the rule's 60 s timeout.
		Standard_Head[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		return answer;
	}

	@Test
	public void plainLoginSendsAndTakesAnswerReportAndDeliver() throws Exception {
		assertTrue(connect(handler("plain", "pass", false)).isLogin());
		Standard_Comm_Submit sms = submit("13800000001", 15, "hello");
		outbox.add(sms);

		Standard_Head[] answer = answer();
		assertSame(sms, answer[0]);
		// The adapter has stamped the client id into the submit's command status on its way out.
		assertEquals(1001, sms.getCommandStatus());
		Standard_Submit_Response resp = (Standard_Submit_Response) answer[1];
		assertEquals(0, resp.getCommandStatus());
		Standard_Head report = reports.poll(5, TimeUnit.SECONDS);
		// The report carries the response's source sequence as its own sequence id, which ties it
		// back to this submit.
		assertEquals(resp.getSrcSequenceId(), report.getSequenceId());
		Standard_Deliver deliver = delivers.poll(5, TimeUnit.SECONDS);
		// The gateway returns each submit as a deliver from the destination mobile with the same
		// text.
		assertEquals("13800000001", deliver.getSrcMobile());
		assertEquals("hello", deliver.getContentString());
	}

	@Test
	public void gtjaLoginOnSecureSessionSendsDesContentEncrypted() throws Exception {
		assertTrue(connect(handler("gtja", "pass", true)).isLogin());
		outbox.add(submit("13800000002", 41, "secret"));

		assertEquals(0, answer()[1].getCommandStatus());
		Standard_Deliver deliver = delivers.poll(5, TimeUnit.SECONDS);
		// With gtja login and a secure session, format 41 comes back as 41 and the text reads
		// unchanged.
		assertEquals(41, deliver.getMessageFormat());
		assertEquals("secret", deliver.getContentString());
	}

	@Test
	public void plainSessionSendsDesFormatsAsPlainOnes() throws Exception {
		connect(handler("plain", "pass", false));
		outbox.add(submit("13800000003", 42, "text"));

		answer();
		// On a plain session, DES format 42 arrives as format 32.
		assertEquals(32, delivers.poll(5, TimeUnit.SECONDS).getMessageFormat());
	}

	@Test
	public void mmsGoesAsSubmitMmsAndWapPushAsSubmit() throws Exception {
		connect(handler("plain", "pass", false));
		outbox.add(submit("13800000004", 64, "mms"));
		// Format 64 is answered with the MMS answer class, and format 65 with the plain submit
		// answer.
		assertEquals(Standard_Submit_Resp.class, answer()[1].getClass());
		outbox.add(submit("13800000005", 65, "wap"));
		assertEquals(Standard_Submit_Response.class, answer()[1].getClass());
	}

	@Test
	public void oldEcTypeSendsMmsAsSubmit() throws Exception {
		ClientIoHandler handler = handler("plain", "pass", false);
		// The old EC type makes format 64 go as a plain submit as well.
		handler.setEcType(MsgConstant.EC_OLD);
		connect(handler);
		outbox.add(submit("13800000004", 64, "mms"));
		assertEquals(Standard_Submit_Response.class, answer()[1].getClass());
	}

	@Test
	public void submitWithoutMobileIsAnsweredWithAnError() throws Exception {
		connect(handler("plain", "pass", false));
		outbox.add(submit("", 15, "nobody"));
		assertNotEquals(0, answer()[1].getCommandStatus());
		// A refused submit yields no report; the test allows 500 ms for one to show up.
		assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void refusedLoginClosesTheSession() throws Exception {
		// connect spends its 5 s without a login, then the gateway has up to 40 × 50 ms = 2 s to
		// close the link.
		connect(handler("plain", "wrong", false));
		assertFalse(connector.isLogin());
		for (int i = 0; i < 40 && connector.isConnected(); i++) {
			Thread.sleep(50);
		}
		assertFalse(connector.isConnected());
	}

	@Test
	public void idlePeriodsSendHeartbeatsAndEverySentPacketIsHandled() throws Exception {
		final BlockingQueue<Standard_Active_Resp> actives = new LinkedBlockingQueue<Standard_Active_Resp>();
		ClientIoHandler handler = handler("plain", "pass", false);
		// A one-unit idle time makes heartbeats come quickly. The receive handler added next
		// replaces the one ClientExample registered for Standard_Active_Resp.
		handler.setIdleTime(1);
		handler.addReceivedMessageHandler(Standard_Active_Resp.class, new ActiveRespReceiverHandler() {
			public void handleMessage(IoSession session, IDataPackage message) throws Exception {
				super.handleMessage(session, message);
				actives.add((Standard_Active_Resp) message);
			}
		});
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stderr is captured because the sent handlers print the packets they see, as the
		// assertions below require. It is restored in the finally block even when an assertion
		// fails.
		System.setErr(new PrintStream(printed, true));
		try {
			connect(handler);
			outbox.add(submit("13800000006", 64, "mms"));
			answer();
			assertNotNull(actives.poll(5, TimeUnit.SECONDS));
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("LoginStandard_Login["));
		assertTrue(printed.toString().contains("Standard_Active["));
	}

	@Test
	public void synSendSubmitReturnsTheGatewaysAnswer() throws Exception {
		connect(handler("plain", "pass", false));
		Standard_Content_MMS content = new Standard_Content_MMS(Standard_SeqNum.computeSequence(1001));
		content.setDestMobile("13800000007");
		content.setContentString("content");

		// The singleton send controller was set up by the login. Its synchronous send returns the
		// gateway's answer directly with the same sequence, and the answers queue stays empty, so
		// that answer never reaches the tool.
		Standard_Head resp = SendController.getInstance().synSendSubmit(content, 5000);
		assertTrue(resp instanceof Standard_Content_MMS_Resp);
		assertEquals(content.getSequenceId(), resp.getSequenceId());
		assertEquals(0, resp.getCommandStatus());
		assertEquals("content", delivers.poll(5, TimeUnit.SECONDS).getContentString());
		assertTrue(answers.isEmpty());
	}
}
