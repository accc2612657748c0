/*
 * Joins one gateway's CBIP client from a config file and drives it from standard input. factory
 * builds a ClientIoHandler whose login handlers get the sender and submit adapter, and whose
 * deliver and report handlers get adapters and the hub; it then hands the handler to a
 * ConnectorFactory. main starts getCount() connectors on their own threads and fills the shared
 * queue from stdin, which the client drains through send(). It then polls two counters until every
 * line has its answer and two hub entries, or 30 seconds pass. The tests reuse factory.
 */
package com.galmetec.client.example;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.ConnectorFactory;
import com.galmetec.client.engine.ConnectorListener;
import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.client.msghandler.CommonExceptionHandler;
import com.galmetec.client.msghandler.CommonHandler;
import com.galmetec.client.msghandler.cbip10.ReportReceiverHandler;
import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IEntity;
import com.lxt2.base.IHub;
import com.lxt2.base.persist.Deliver;
import com.lxt2.base.persist.Report;
import com.lxt2.base.persist.Resp;
import com.lxt2.base.persist.SID;
import com.lxt2.base.persist.Submit;
import com.lxt2.gateway.parse.GatewayXmlParser;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.*;
import com.lxt2.protocol.cbip20.CbipDeliver;
import com.lxt2.protocol.cbip20.CbipLoginResp;
import com.lxt2.protocol.cbip20.CbipSubmitResp;
import com.lxt2.protocol.common.Standard_SeqNum;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Example caller of the CBIP client. Arguments: the gateway config file, a gateway id, cbip10 or
 * cbip20. Sends each stdin line {@code <mobile> <text>} as a submit and prints each Resp, deliver
 * and report; stops once all are in, or 30 seconds after stdin ends.
 */
public class ClientExample {

	public static void main(String[] args) throws Exception {
		// ConcurrentLinkedQueue because main adds here while the client side polls through send().
		// poll returns null on an empty queue, so the client is handed nothing rather than
		// blocked.
		final ConcurrentLinkedQueue<Submit> queue = new ConcurrentLinkedQueue<Submit>();
		// Both counters are bumped from client callbacks and read by the wait loop in main, so
		// they must be atomic.
		final AtomicInteger answers = new AtomicInteger();
		final AtomicInteger entered = new AtomicInteger();
		GatewayXmlParser parser = new GatewayXmlParser(args[0]);
		// Any third argument other than "cbip20", including "cbip10", selects CBIP 1.0. A
		// non-numeric gateway id throws NumberFormatException before anything starts.
		final ConnectorFactory factory = factory(parser, Integer.valueOf(args[1]), "cbip20".equals(args[2]),
				new ISubmitSender<IEntity, IEntity>() {
					public IEntity send() {
						return queue.poll();
					}

					public void receive(IEntity submit, IEntity result) {
						System.out.println("answer: " + result + " to " + submit);
						answers.incrementAndGet();
					}

					// Returning false means no error answer is sent again. CbipFlowTest returns
					// true once and sees a second check of the same submit.
					public boolean checkReSend(Resp resp) {
						return false;
					}
				}, new IHub() {
					public void enter(IEntity entity, boolean persist) {
						System.out.println("hub: " + entity);
						entered.incrementAndGet();
					}
				});

		final List<ClientConnector> connectors = new ArrayList<ClientConnector>();
		// Builds a fresh connector from the same factory and puts it at the dead one's index, so
		// the final stop loop reaches the live one. It passes itself as the new listener, so later
		// losses are replaced too.
		ConnectorListener reconnect = new ConnectorListener() {
			public void connectorTerminated(ClientConnector connector) {
				ClientConnector next = factory.buildConnector();
				next.setListener(this);
				connectors.set(connectors.indexOf(connector), next);
				new Thread(next).start();
			}
		};
		// getCount() is the gateway's countProcessor setting; SettingsTest reads
		// countProcessor='3' as 3.
		for (int i = 0; i < factory.getCount(); i++) {
			ClientConnector connector = factory.buildConnector();
			connector.setListener(reconnect);
			connectors.add(connector);
			new Thread(connector).start();
		}

		// The sid put on each submit comes back as the Resp's submit sid; CbipFlowTest checks this
		// with sid 7.
		SID sids = new SID();
		int lines = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			// The limit of 2 keeps spaces inside the text. For example, "13800000001 hello world"
			// becomes the mobile "13800000001" and the text "hello world". A blank line or a line
			// without a space yields one part; it is skipped and not counted.
			String[] parts = line.trim().split(" ", 2);
			if (parts.length < 2) {
				continue;
			}
			Submit submit = new Submit();
			submit.setSid(sids.current());
			submit.setMobile(parts[0]);
			submit.setMessageFormat((short) 15);
			submit.setContent(parts[1]);
			queue.add(submit);
			lines++;
		}
		// The deadline starts when stdin ends, and the loop polls every 200 ms. It waits for one
		// answer and two hub entries (a report and a deliver) per line. For example, 3 lines need
		// 3 answers and 6 entries.
		long deadline = System.currentTimeMillis() + 30000L;
		while (System.currentTimeMillis() < deadline && (answers.get() < lines || entered.get() < 2 * lines)) {
			Thread.sleep(200L);
		}
		// Prints whether each current connector is logged in, then stops it.
		for (ClientConnector connector : connectors) {
			System.out.println(connector + " logged in: " + connector.isLogin());
			connector.stop();
		}
		System.out.println("answers " + answers + "/" + lines + ", delivers and reports " + entered);
		// Ends the JVM even if connector threads are still running.
		System.exit(0);
	}

	/**
	 * The ConnectorFactory and ClientIoHandler of one gateway, joined as a caller joins them: the
	 * settings from the config file, the CBIP 1.0 or 2.0 answer, deliver and report handlers with
	 * this caller's adapters, hub and sender, a handler for sent packets and one for errors.
	 */
	public static ConnectorFactory factory(GatewayXmlParser parser, Integer gatewayId, boolean cbip20,
			ISubmitSender<IEntity, IEntity> sender, IHub hub) {
		// final because the submit adapter reads handler.getClientId() each time it converts. The
		// client id is therefore the one factory.init() filled in at the end, not the one present
		// while the adapter is built.
		final ClientIoHandler handler = new ClientIoHandler();
		handler.setGatewayXmlParser(parser);
		handler.setGatewayId(gatewayId);
		// One SID is shared by the login, deliver and report handlers, so all of them draw sids
		// from one source.
		SID sid = new SID();

		// Only toProtocol is used for submits. Any entity that is not a Submit fails the cast. The
		// packet's sequence comes from Standard_SeqNum.computeSequence over the configured client
		// id.
		IProtocolAdapter<IDataPackage, IEntity> submitAdapter = new IProtocolAdapter<IDataPackage, IEntity>() {
			public IEntity toPersistent(IDataPackage packet) {
				throw new UnsupportedOperationException();
			}

			public IDataPackage toProtocol(IEntity entity) {
				Submit submit = (Submit) entity;
				Standard_Submit packet = new Standard_Submit(Standard_SeqNum.computeSequence(handler.getClientId()));
				packet.setDestMobile(submit.getMobile());
				packet.setMessageFormat(submit.getMessageFormat());
				packet.setContentString(submit.getContent());
				return packet;
			}
		};
		// Copies only the source mobile and content. Other Deliver fields that the tests check,
		// such as sid and gateway id, are set by the deliver handlers.
		IProtocolAdapter<IDataPackage, Deliver> deliverAdapter = new IProtocolAdapter<IDataPackage, Deliver>() {
			public Deliver toPersistent(IDataPackage packet) {
				Deliver deliver = new Deliver();
				deliver.setMobile(((Standard_Deliver) packet).getSrcMobile());
				deliver.setContent(((Standard_Deliver) packet).getContentString());
				return deliver;
			}

			public IDataPackage toProtocol(Deliver entity) {
				throw new UnsupportedOperationException();
			}
		};
		// Copies only the destination mobile and status. The msg id that the tests match against
		// the Resp comes from the report handler.
		IProtocolAdapter<IDataPackage, Report> reportAdapter = new IProtocolAdapter<IDataPackage, Report>() {
			public Report toPersistent(IDataPackage packet) {
				Report report = new Report();
				report.setMobile(((Standard_Report) packet).getDestMobile());
				report.setStat(((Standard_Report) packet).getStat());
				return report;
			}

			public IDataPackage toProtocol(Report entity) {
				throw new UnsupportedOperationException();
			}
		};

		// The CBIP 2.0 login, submit-answer and deliver handlers are keyed on cbip20 packet
		// classes. Only this branch gives the deliver handler the gateway id, which CbipFlowTest
		// reads back as the Deliver's gateway id. Heartbeat answers stay keyed on the cbip10 class
		// in both branches.
		if (cbip20) {
			com.galmetec.client.msghandler.cbip20.LoginRespReceiverHandler login = new com.galmetec.client.msghandler.cbip20.LoginRespReceiverHandler();
			login.setGatewayId(gatewayId);
			login.setSid(sid);
			login.setSubmitAdapter(submitAdapter);
			login.setSender(sender);
			com.galmetec.client.msghandler.cbip20.DeliverReceiverHandler deliver = new com.galmetec.client.msghandler.cbip20.DeliverReceiverHandler();
			deliver.setGatewayId(gatewayId);
			deliver.setSid(sid);
			deliver.setAdapter(deliverAdapter);
			deliver.setHub(hub);
			handler.addReceivedMessageHandler(CbipLoginResp.class, login);
			handler.addReceivedMessageHandler(CbipSubmitResp.class, new com.galmetec.client.msghandler.cbip20.SubmitRespReceiverHandler());
			handler.addReceivedMessageHandler(CbipDeliver.class, deliver);
			handler.addReceivedMessageHandler(Standard_Active_Resp.class, new com.galmetec.client.msghandler.cbip20.ActiveRespReceiverHandler());
		} else {
			// The CBIP 1.0 branch also registers a handler for Content MMS answers.
			com.galmetec.client.msghandler.cbip10.LoginRespReceiverHandler login = new com.galmetec.client.msghandler.cbip10.LoginRespReceiverHandler();
			login.setGatewayId(gatewayId);
			login.setSid(sid);
			login.setSubmitAdapter(submitAdapter);
			login.setSender(sender);
			com.galmetec.client.msghandler.cbip10.DeliverReceiverHandler deliver = new com.galmetec.client.msghandler.cbip10.DeliverReceiverHandler();
			deliver.setSid(sid);
			deliver.setAdapter(deliverAdapter);
			deliver.setHub(hub);
			handler.addReceivedMessageHandler(Standard_Login_Resp.class, login);
			handler.addReceivedMessageHandler(Standard_Submit_Resp.class, new com.galmetec.client.msghandler.cbip10.SubmitRespReceiverHandler());
			handler.addReceivedMessageHandler(Standard_Content_MMS_Resp.class, new com.galmetec.client.msghandler.cbip10.ContentMSSRespReceiverHandler());
			handler.addReceivedMessageHandler(Standard_Deliver.class, deliver);
			handler.addReceivedMessageHandler(Standard_Active_Resp.class, new com.galmetec.client.msghandler.cbip10.ActiveRespReceiverHandler());
		}
		// One report handler serves both protocol versions, keyed on the cbip10 report class.
		ReportReceiverHandler report = new ReportReceiverHandler();
		report.setSid(sid);
		report.setAdapter(reportAdapter);
		report.setHub(hub);
		handler.addReceivedMessageHandler(Standard_Report.class, report);
		// Sent packets of any type go to CommonHandler. Any Throwable goes to
		// CommonExceptionHandler, which CbipPartsTest shows closing the session.
		handler.addSentMessageHandler(IDataPackage.class, new CommonHandler());
		handler.addExceptionHandler(Throwable.class, new CommonExceptionHandler());

		// init() runs last, after the handler is configured. SettingsTest shows it filling host,
		// port and count here, plus the handler's settings, from the gateway's element; an unknown
		// id leaves earlier values.
		ConnectorFactory factory = new ConnectorFactory();
		factory.setGatewayXmlParser(parser);
		factory.setGatewayId(gatewayId);
		factory.setHandler(handler);
		factory.init();
		return factory;
	}
}
