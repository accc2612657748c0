/*
 * Checks client pieces one at a time: a connector's reaction to a lost link and to stop, login
 * without buffer sizes, convertSubmit on secure and plain sessions, sessionWrite over a real
 * socket and on a backlogged session, the exception handler and DeliverReceiver's printing.
 * Connected tests log in with gateway id 1 through CbipFlowTest's config helper. They record
 * listener calls in terminated, and @After disposes any gateway started here.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.ConnectorListener;
import com.galmetec.client.example.ClientExample;
import com.galmetec.client.msghandler.CommonExceptionHandler;
import com.galmetec.client.sender.DeliverReceiver;
import com.galmetec.client.util.SendUtil;
import com.galmetec.client.util.StdCommSubmitService;
import com.galmetec.util.Security;
import com.lxt2.gateway.CbipGateway;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Deliver;
import com.lxt2.protocol.cbip10.Standard_Login;
import com.lxt2.protocol.cbip10.Standard_Login_Resp;
import com.lxt2.protocol.cbip10.Standard_Submit;
import com.lxt2.protocol.codec.common.IoHandlerAdapter;
import com.lxt2.protocol.common.Standard_Head;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connector's monitor, submit conversion, raw writes, the exception handler and the
 * deliver printer.
 */
public class CbipPartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by the connector's thread and polled by the test with timeouts.
	 */
	private final BlockingQueue<ClientConnector> terminated = new LinkedBlockingQueue<ClientConnector>();
	private NioSocketAcceptor gateway;

	@After
	public void stopGateway() {
		if (gateway != null) {
			gateway.dispose(true);
		}
	}

	/**
	 * A connector of the given gateway settings, logged in to a new gateway, with a listener.
	 */
	private ClientConnector loggedIn(String settings) throws Exception {
		gateway = CbipGateway.start(0, "user", "pass", false);
		int port = ((InetSocketAddress) gateway.getLocalAddress()).getPort();
		// No hub is given; these tests read no delivers or reports.
		ClientConnector connector = ClientExample.factory(CbipFlowTest.config(folder, settings, port), 1, false,
				new CbipFlowTest().sender, null).buildConnector();
		// Set before the thread starts, so a termination after the lost link reaches it.
		connector.setListener(new ConnectorListener() {
			public void connectorTerminated(ClientConnector connector) {
				terminated.add(connector);
			}
		});
		new Thread(connector).start();
		for (int i = 0; i < 100 && !connector.isLogin(); i++) {
			Thread.sleep(50);
		}
		assertTrue(connector.isLogin());
		return connector;
	}

	private void closeSessions() {
		// Closing every session from the gateway side breaks the link while the client keeps
		// running.
		for (IoSession session : gateway.getManagedSessions().values()) {
			session.closeNow();
		}
	}

	@Test
	public void lostLinkIsToldToTheListenerAfterItsWait() throws Exception {
		ClientConnector connector = loggedIn(CbipFlowTest.gateway(1, "pass", 5, false));
		closeSessions();
		// the connector polls every 5 s, then waits 30 s before it tells the listener
		assertSame(connector, terminated.poll(45, TimeUnit.SECONDS));
		assertFalse(connector.isConnected());
	}

	@Test
	public void stopDuringTheWaitAfterALostLinkTellsNoListener() throws Exception {
		ClientConnector connector = loggedIn(CbipFlowTest.gateway(1, "pass", 5, false));
		closeSessions();
		// 7 s is past the 5 s poll, so stop comes while the connector is in its 30 s wait. No
		// listener call may follow within 2 s.
		Thread.sleep(7000L);
		connector.stop();
		assertNull(terminated.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void gatewayWithoutBufferSizesLogsIn() throws Exception {
		// Drops both buffer attributes from the element; loggedIn still asserts the login.
		loggedIn(CbipFlowTest.gateway(1, "pass", 5, false).replace("sizeInBuffer='8192' sizeOutBuffer='8192'", "")).stop();
	}

	@Test
	public void desContentIsEncryptedOnSecureSessionAndFormatMadePlainOtherwise() {
		// convertSubmit reads the login packet, whose password yields the DES key, and the
		// security flag from these attributes.
		DummySession session = new DummySession();
		Standard_Login login = new Standard_Login(1L);
		login.setPassWord("password");
		session.setAttribute("LOGIN", login);
		session.setAttribute("IS_SECURITY", true);
		Standard_Submit submit = new Standard_Submit(1L);
		submit.setMessageFormat((short) 41);
		submit.setContentString("secret");
		// The same object must come back: content encrypted in place, format 41 kept.
		assertSame(submit, StdCommSubmitService.convertSubmit(submit, session, false));
		assertEquals(41, submit.getMessageFormat());
		assertEquals("secret", Security.decrypt(submit.getContentString(), login.getDesKey()));

		// On a plain session, 41 becomes 15 and 42 becomes 32, while 8 is left as is. A packet
		// that is not a submit is returned untouched.
		session.setAttribute("IS_SECURITY", false);
		StdCommSubmitService.convertSubmit(submit, session, false);
		assertEquals(15, submit.getMessageFormat());
		submit.setMessageFormat((short) 42);
		StdCommSubmitService.convertSubmit(submit, session, false);
		assertEquals(32, submit.getMessageFormat());
		submit.setMessageFormat((short) 8);
		StdCommSubmitService.convertSubmit(submit, session, false);
		assertEquals(8, submit.getMessageFormat());

		Standard_Deliver other = new Standard_Deliver(2L);
		assertSame(other, StdCommSubmitService.convertSubmit(other, session, false));
	}

	@Test
	public void sessionWriteSendsRawBytesTheGatewayReadsAndRefusesABacklog() throws Exception {
		// A gateway local to this test, disposed in the finally block. A bare MINA connector
		// writes the login itself, bypassing the client.
		NioSocketAcceptor gateway = CbipGateway.start(0, "user", "pass", false);
		final BlockingQueue<Standard_Head> answers = new LinkedBlockingQueue<Standard_Head>();
		IoHandlerAdapter handler = new IoHandlerAdapter();
		handler.addReceivedMessageHandler(Standard_Login_Resp.class, new MessageHandler<IDataPackage>() {
			public void handleMessage(IoSession session, IDataPackage message) {
				answers.add((Standard_Head) message);
			}
		});
		NioSocketConnector connector = new NioSocketConnector();
		connector.setHandler(handler);
		Standard_Login login = new Standard_Login(77L);
		login.setUserName("user");
		login.setPassWord("pass");
		try {
			IoSession session = connector.connect(gateway.getLocalAddress()).awaitUninterruptibly().getSession();
			assertTrue(SendUtil.sessionWrite(session, login, true));
			Standard_Head resp = answers.poll(5, TimeUnit.SECONDS);
			// The gateway echoes sequence 77 with status 0, proving the raw bytes were read as a
			// login.
			assertEquals(77L, resp.getSequenceId());
			assertEquals(0, resp.getCommandStatus());
		} finally {
			connector.dispose(true);
			gateway.dispose(true);
		}

		DummySession backlog = new DummySession();
		// Counts 101 scheduled writes, for which sessionWrite must refuse and return false.
		for (int i = 0; i <= 100; i++) {
			backlog.increaseScheduledWriteMessages();
		}
		assertFalse(SendUtil.sessionWrite(backlog, login, true));
	}

	@Test
	public void exceptionHandlerClosesTheSessionAndDeliverReceiverPrints() throws Exception {
		DummySession session = new DummySession();
		new CommonExceptionHandler().exceptionCaught(session, new IllegalStateException("broken"));
		assertFalse(session.isConnected());

		// Standard output is swapped to capture the print and restored in the finally block, even
		// if receive throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Standard_Deliver deliver = new Standard_Deliver(5L);
			deliver.setContentString("hi");
			new DeliverReceiver().receive(deliver);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("DeliverReceiver==>Standard_Deliver[sequenceId=5"));
		assertTrue(printed.toString().contains("contentString=hi"));
	}
}
