/*
 * Runs the whole client through ClientExample.factory against an in-process CbipGateway on a port
 * the system picks, with the config file written to a temporary folder. The sender takes submits
 * from outbox, records each answer as a [submit, result] pair and logs every status passed to
 * checkReSend; the hub queue collects delivers and reports. Each test builds one factory and logs
 * in through connect; @After stops the connector and disposes the gateway. CbipPartsTest and
 * CbipSendControllerTest reuse the static helpers and, through fresh instances, the sender and
 * queues.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.ConnectorFactory;
import com.galmetec.client.example.ClientExample;
import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.client.msghandler.cbip10.ActiveRespReceiverHandler;
import com.galmetec.client.util.MsgConstant;
import com.lxt2.base.IEntity;
import com.lxt2.base.IHub;
import com.lxt2.base.persist.Deliver;
import com.lxt2.base.persist.Report;
import com.lxt2.base.persist.Resp;
import com.lxt2.base.persist.Submit;
import com.lxt2.gateway.CbipGateway;
import com.lxt2.gateway.parse.GatewayXmlParser;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Active_Resp;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client joined as ClientExample joins it, from a config file, against the stand-in CBIP
 * gateway on a free port.
 */
public class CbipFlowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private NioSocketAcceptor gateway;
	private ClientConnector connector;
	/**
	 * The queues are package-visible so other test classes can feed and read a fresh instance's
	 * sender.
	 */
	final BlockingQueue<Submit> outbox = new LinkedBlockingQueue<Submit>();
	final BlockingQueue<IEntity[]> answers = new LinkedBlockingQueue<IEntity[]>();
	final BlockingQueue<IEntity> hub = new LinkedBlockingQueue<IEntity>();
	/**
	 * Copy-on-write because client threads add statuses while the test thread compares the whole
	 * list.
	 */
	final List<Byte> checked = new CopyOnWriteArrayList<Byte>();

	final ISubmitSender<IEntity, IEntity> sender = new ISubmitSender<IEntity, IEntity>() {
		public IEntity send() {
			return outbox.poll();
		}

		public void receive(IEntity submit, IEntity result) {
			answers.add(new IEntity[] { submit, result });
		}

		// Asks for a resend only on the first non-zero status seen. For example, a first answer
		// with status 1 makes checked [1] and returns true; the resent answer makes it [1, 1],
		// size 2, and returns false, so only that answer reaches receive. A zero status is logged
		// and returns false.
		public boolean checkReSend(Resp resp) {
			checked.add(resp.getRespStatus());
			return resp.getRespStatus() != 0 && checked.size() == 1;
		}
	};

	@After
	public void stop() throws Exception {
		if (connector != null) {
			connector.stop();
			// lets gateway 2's send controller thread see the lost session before the next test logs in
			Thread.sleep(1200L);
		}
		if (gateway != null) {
			// dispose(true) waits for the gateway's own threads to end before the next test starts
			// another.
			gateway.dispose(true);
		}
	}

	/**
	 * A config file with the given gateway elements; PORT stands for the gateway's port.
	 */
	static GatewayXmlParser config(TemporaryFolder folder, String gateways, int port) throws Exception {
		// Every PORT in the elements is replaced by the port. Callers whose elements carry fixed
		// ports pass 0.
		File file = folder.newFile();
		FileWriter out = new FileWriter(file);
		out.write("<gateways>" + gateways.replace("PORT", String.valueOf(port)) + "</gateways>");
		out.close();
		return new GatewayXmlParser(file.getPath());
	}

	/**
	 * The client id is "100" followed by the id as text; for example, id 2 gives clientId='1002'.
	 * The gateway uses username "user"; the password, idle time and security flag come from the
	 * arguments.
	 */
	static String gateway(int id, String password, int idleTime, boolean security) {
		return "<gateway id='" + id + "' serverIP='127.0.0.1' serverPort='PORT' spUserName='user' spPassWord='"
				+ password + "' countProcessor='1' controlSize='16' connectIdleTime='" + idleTime
				+ "' sizeInBuffer='8192' sizeOutBuffer='8192' messageRepeatCount='3' clientId='100" + id
				+ "' security='" + security + "'/>";
	}

	private ConnectorFactory factory(boolean cbip20, String password, int idleTime, boolean security) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the bound address. The
		// gateway accepts "user"/"pass" and speaks CBIP 2.0 when cbip20 is true.
		gateway = CbipGateway.start(0, "user", "pass", cbip20);
		int port = ((InetSocketAddress) gateway.getLocalAddress()).getPort();
		return ClientExample.factory(config(folder, gateway(2, password, idleTime, security), port), 2, cbip20,
				sender, new IHub() {
					public void enter(IEntity entity, boolean persist) {
						hub.add(entity);
					}
				});
	}

	private ClientConnector connect(ConnectorFactory factory) throws Exception {
		connector = factory.buildConnector();
		new Thread(connector).start();
		// Waits at most 100 × 50 ms = 5 s for login. It returns the connector either way, so the
		// refused-login test can assert that it is not logged in.
		for (int i = 0; i < 100 && !connector.isLogin(); i++) {
			Thread.sleep(50);
		}
		return connector;
	}

	static Submit submit(String mobile, int format, String content) {
		Submit submit = new Submit();
		submit.setSid(7L);
		submit.setMobile(mobile);
		submit.setMessageFormat((short) format);
		submit.setContent(content);
		return submit;
	}

	private IEntity[] answer() throws InterruptedException {
		IEntity[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		return answer;
	}

	/**
	 * Hub entities of other types taken while waiting are dropped. Each poll waits up to 5 s, so a
	 * run of other types can stretch the wait.
	 */
	private <T> T entered(Class<T> type) throws InterruptedException {
		for (IEntity entity; (entity = hub.poll(5, TimeUnit.SECONDS)) != null;) {
			if (type.isInstance(entity)) {
				return type.cast(entity);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void cbip10SubmitIsAnsweredReportedAndDelivered() throws Exception {
		assertTrue(connect(factory(false, "pass", 5, false)).isLogin());
		Submit submit = submit("13800000001", 15, "hello");
		outbox.add(submit);

		IEntity[] answer = answer();
		// The answer must carry the very Submit instance that was sent, and the Resp must keep its
		// sid 7.
		assertSame(submit, answer[0]);
		Resp resp = (Resp) answer[1];
		assertEquals(0, resp.getRespStatus());
		assertNotNull(resp.getRespRecvTime());
		assertEquals(7L, resp.getSubmitSid());
		Report report = entered(Report.class);
		assertEquals(resp.getMsgID(), report.getMsgID());
		assertTrue(report.getSid() > 0);
		Deliver deliver = entered(Deliver.class);
		assertEquals("13800000001", deliver.getMobile());
		assertEquals("hello", deliver.getContent());
		assertTrue(deliver.getSid() > 0);
		// Exactly one check, with status 0, shows a success answer goes through checkReSend once
		// and is not resent.
		assertEquals(Collections.singletonList((byte) 0), checked);

		connector.stop();
		assertFalse(connector.isConnected());
	}

	@Test
	public void cbip20SecureSubmitIsAnsweredWithSysSeqAndDeliveredWithGatewayId() throws Exception {
		// Secure session and format 41 exercise content encryption. The deliver's gateway id 2
		// comes from the CBIP 2.0 deliver handler.
		assertTrue(connect(factory(true, "pass", 5, true)).isLogin());
		outbox.add(submit("13800000002", 41, "secret"));

		Resp resp = (Resp) answer()[1];
		assertEquals(0, resp.getRespStatus());
		assertEquals(resp.getMsgID(), entered(Report.class).getMsgID());
		Deliver deliver = entered(Deliver.class);
		assertEquals("secret", deliver.getContent());
		assertEquals(2, deliver.getGatewayID());
	}

	@Test
	public void errorAnswerIsResentWhenCheckReSendSaysSo() throws Exception {
		connect(factory(false, "pass", 5, false));
		// An empty mobile makes the gateway answer status 1. Two checks but one answer show the
		// resend happened and its answer was kept.
		outbox.add(submit("", 15, "nobody"));

		assertEquals(1, ((Resp) answer()[1]).getRespStatus());
		assertEquals(java.util.Arrays.asList((byte) 1, (byte) 1), checked);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void refusedLoginClosesTheSession() throws Exception {
		connect(factory(true, "wrong", 5, false));
		assertFalse(connector.isLogin());
		// Waits up to 40 × 50 ms = 2 s for the refused session to close.
		for (int i = 0; i < 40 && connector.isConnected(); i++) {
			Thread.sleep(50);
		}
		assertFalse(connector.isConnected());
	}

	@Test
	public void loggedInIdlePeriodsSendHeartbeatsThatAreAnswered() throws Exception {
		final BlockingQueue<Long> updates = new LinkedBlockingQueue<Long>();
		// An idle time of 1 gives connectIdleTime='1', so a heartbeat is due within about a second
		// of login.
		ConnectorFactory factory = factory(false, "pass", 1, false);
		((ClientIoHandler) factory.getHandler()).addReceivedMessageHandler(Standard_Active_Resp.class,
				new ActiveRespReceiverHandler() {
					// Reads ACTIVE_RESP_UPDATE after the default handling, then checks it is no
					// earlier than the test's start.
					public void handleMessage(IoSession session, IDataPackage message) throws Exception {
						super.handleMessage(session, message);
						updates.add((Long) session.getAttribute(MsgConstant.ACTIVE_RESP_UPDATE));
					}
				});
		long start = System.currentTimeMillis();
		connect(factory);
		Long update = updates.poll(5, TimeUnit.SECONDS);
		assertTrue(update != null && update >= start);
		assertTrue(connector.isConnected());
	}
}
