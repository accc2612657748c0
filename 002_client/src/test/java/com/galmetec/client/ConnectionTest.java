/*
 * Checks how ClientConnector notices a lost link, when it tells its listener, and how stop() ends
 * it, plus SendUtil's raw writes on a bare MINA session. Each test starts the gateway on a free
 * port and disposes of it afterwards. The lost-link tests attach a listener after login, close the
 * link from the gateway's side, then wait for the listener call on a queue. The timing figures
 * rest on the connector's 5 s poll and 30 s wait.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.ConnectorListener;
import com.galmetec.client.example.ClientExample;
import com.galmetec.client.util.SendUtil;
import com.galmetec.codec.IoHandlerAdapter;
import com.galmetec.gateway.StandardGateway;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Login;
import com.galmetec.protocol.standard12.Standard_Login_Resp;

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
import org.junit.Before;
import org.junit.Test;

/**
 * ClientConnector's monitor, listener and stop, and SendUtil's raw writes, against the stand-in
 * gateway.
 */
public class ConnectionTest {

	private NioSocketAcceptor gateway;
	private int port;

	@Before
	public void startGateway() throws Exception {
		gateway = StandardGateway.start(0, "user", "pass");
		// Read back from the acceptor because it was bound to port 0.
		port = ((InetSocketAddress) gateway.getLocalAddress()).getPort();
	}

	@After
	public void stopGateway() {
		gateway.dispose(true);
	}

	private ClientConnector connect() throws Exception {
		ClientConnector connector = new ClientConnector("127.0.0.1", port,
				ClientExample.handler("127.0.0.1", "plain", "user", "pass", false, new com.galmetec.client.sender.Sender(), null, null));
		new Thread(connector).start();
		for (int i = 0; i < 100 && !connector.isLogin(); i++) {
			Thread.sleep(50);
		}
		// Unlike ClientFlowTest's helper, this one fails the test if no login comes within 5 s.
		assertTrue(connector.isLogin());
		return connector;
	}

	private final BlockingQueue<ClientConnector> terminated = new LinkedBlockingQueue<ClientConnector>();

	/**
	 * A logged in connector with a listener, whose link the gateway then closes.
	 */
	private ClientConnector connectAndLoseTheLink() throws Exception {
		ClientConnector connector = connect();
		connector.setListener(new ConnectorListener() {
			public void connectorTerminated(ClientConnector connector) {
				terminated.add(connector);
			}
		});
		// Closes every session from the gateway's side, so the client sees its link dropped.
		for (IoSession session : gateway.getManagedSessions().values()) {
			session.closeNow();
		}
		return connector;
	}

	@Test
	public void lostLinkIsToldToTheListenerAfterItsWait() throws Exception {
		ClientConnector connector = connectAndLoseTheLink();
		// the connector polls every 5 s, then waits 30 s before it tells the listener
		assertSame(connector, terminated.poll(45, TimeUnit.SECONDS));
		// The listener is told only after the session is gone.
		assertFalse(connector.isConnected());
	}

	@Test
	public void stopDuringTheWaitAfterALostLinkTellsNoListener() throws Exception {
		ClientConnector connector = connectAndLoseTheLink();
		// 7 s is past the 5 s poll, so the connector has noticed the loss and is inside its 30 s
		// wait when stop() is called.
		Thread.sleep(7000L);
		connector.stop();
		// the wait ends 30 s after the connector noticed the lost link
		assertNull(terminated.poll(35, TimeUnit.SECONDS));
	}

	@Test
	public void stopEndsTheConnectorAtOnce() throws Exception {
		ClientConnector connector = connect();
		connector.stop();
		// Checked right after stop() with no waiting, so the session must already be closed.
		assertFalse(connector.isConnected());
	}

	@Test
	public void sessionWriteSendsRawBytesTheGatewayReadsAndRefusesABacklog() throws Exception {
		final BlockingQueue<Standard_Login_Resp> answers = new LinkedBlockingQueue<Standard_Login_Resp>();
		// A bare codec handler on a bare MINA connector records only login answers, leaving the
		// client's own handlers out.
		IoHandlerAdapter handler = new IoHandlerAdapter();
		handler.addReceivedMessageHandler(Standard_Login_Resp.class, new MessageHandler<IDataPackage>() {
			public void handleMessage(IoSession session, IDataPackage message) {
				answers.add((Standard_Login_Resp) message);
			}
		});
		NioSocketConnector connector = new NioSocketConnector();
		connector.setHandler(handler);
		IoSession session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
		Standard_Login login = new Standard_Login(77L);
		login.setUserName("user");
		login.setPassWord("pass");
		try {
			// Both settings of the flag return true while the session is live.
			assertTrue(SendUtil.sessionWrite(session, login, true));
			Standard_Login_Resp resp = answers.poll(5, TimeUnit.SECONDS);
			// The answer carries the login's sequence 77 and status 0.
			assertEquals(77L, resp.getSequenceId());
			assertEquals(0, resp.getCommandStatus());
			assertTrue(SendUtil.sessionWrite(session, login, false));
		} finally {
			connector.dispose(true);
		}

		DummySession backlog = new DummySession();
		// The loop runs for i = 0 to 100, giving 101 scheduled writes on a session with no
		// transport, which sessionWrite refuses.
		for (int i = 0; i <= 100; i++) {
			backlog.increaseScheduledWriteMessages();
		}
		assertFalse(SendUtil.sessionWrite(backlog, login, true));
	}
}
