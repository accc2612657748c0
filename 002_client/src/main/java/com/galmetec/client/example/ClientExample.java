/*
 * Reads submit lines from stdin and sends them through a Standard 1.2 client that reconnects
 * whenever its connector ends. The main thread fills a shared queue, the connector's threads drain
 * it through the tool's send(), and the tool's and receivers' callbacks bump three counters from
 * those threads. The main thread then polls the counters against the number of queued lines until
 * each matches or the deadline passes. handler() builds the ClientIoHandler that both the example
 * and the tests use, so the tests run the same wiring.
 */
package com.galmetec.client.example;

import com.galmetec.client.api.IDeliverReceiver;
import com.galmetec.client.api.IReportReceiver;
import com.galmetec.client.engine.ClientConnector;
import com.galmetec.client.engine.ConnectorListener;
import com.galmetec.client.engine.IMessageTool;
import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.client.handler.gtja.GtjaIoHandler;
import com.galmetec.client.msghandler.BaseHandler;
import com.galmetec.client.msghandler.receiver.*;
import com.galmetec.client.msghandler.sent.*;
import com.galmetec.client.sender.DeliverReceiver;
import com.galmetec.client.sender.MsgSendAdapter;
import com.galmetec.client.sender.ReportReceiver;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Example caller of the Standard 1.2 client. Arguments: host, port, login name, password, plain or
 * gtja login, and optionally "secure" to send DES formats encrypted. Sends each stdin line
 * {@code <mobile> <format> <text>} as a Standard_Comm_Submit and prints each answer, report and
 * deliver; stops once all are in, or 30 seconds after stdin ends.
 */
public class ClientExample {

	/**
	 * Serves both as the handler's and adapter's client id and as the seed of every submit's
	 * sequence, so sequences and the id stamped on submits come from one number.
	 */
	static final int CLIENT_ID = 1001;

	public static void main(String[] args) throws Exception {
		// Filled by the main thread and polled by the connector's thread through send(), so it
		// must be a thread-safe queue; poll() gives null once it is empty.
		final ConcurrentLinkedQueue<Standard_Head> queue = new ConcurrentLinkedQueue<Standard_Head>();
		// Incremented on I/O threads and read by the main wait loop, hence atomic counters.
		final AtomicInteger answers = new AtomicInteger();
		final AtomicInteger reports = new AtomicInteger();
		final AtomicInteger delivers = new AtomicInteger();

		// args[0] serves as the gtja IP as well as the host. The length check keeps a missing
		// sixth argument from throwing, and leaves sending unsecured.
		final ClientIoHandler handler = handler(args[0], args[4], args[2], args[3], args.length > 5 && "secure".equals(args[5]),
				new IMessageTool() {
					public Standard_Head send() {
						return queue.poll();
					}

					public void receive(Standard_Head head, Standard_Head response) {
						System.out.println("answer: " + response + " to " + head);
						answers.incrementAndGet();
					}
				}, new DeliverReceiver() {
					public void receive(Standard_Deliver obj) {
						// Keeps the base receiver's own handling before counting, and the same is
						// done for reports below.
						super.receive(obj);
						delivers.incrementAndGet();
					}
				}, new ReportReceiver() {
					public void receive(Standard_Head obj) {
						super.receive(obj);
						reports.incrementAndGet();
					}
				});

		final String host = args[0];
		final int port = Integer.parseInt(args[1]);
		// A one-element array lets the listener swap in a new connector while main still reaches
		// the current one for the final status and stop. The same handler is reused, so every
		// connector logs in with the same settings and handlers.
		final ClientConnector[] current = { new ClientConnector(host, port, handler) };
		current[0].setListener(new ConnectorListener() {
			public void connectorTerminated(ClientConnector connector) {
				// Each replacement gets this same listener, so reconnecting repeats every time a
				// connector ends, each on a new thread.
				ClientConnector next = new ClientConnector(host, port, handler);
				next.setListener(this);
				current[0] = next;
				new Thread(next).start();
			}
		});
		new Thread(current[0]).start();

		int lines = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// The split limit of 3 keeps spaces in the text: "13800000001 15 hello world" gives the
		// mobile "13800000001", the format 15 and the text "hello world". Lines with fewer than
		// three parts are skipped.
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.trim().split(" ", 3);
			if (parts.length < 3) {
				continue;
			}
			Standard_Comm_Submit submit = new Standard_Comm_Submit(Standard_SeqNum.computeSequence(CLIENT_ID));
			submit.setDestMobile(parts[0]);
			// A format that is not a number makes parseShort throw, which ends main.
			submit.setMessageFormat(Short.parseShort(parts[1]));
			submit.setContentString(parts[2]);
			submit.setServiceCode("1");
			queue.add(submit);
			// Counts only queued submits; this is the target each counter must reach.
			lines++;
		}
		// The 30 s start once stdin ends. With 2 lines, 2 answers, 2 reports and 1 deliver, the
		// loop keeps waiting until the deadline or a second deliver.
		long deadline = System.currentTimeMillis() + 30000L;
		while (System.currentTimeMillis() < deadline
				&& (answers.get() < lines || reports.get() < lines || delivers.get() < lines)) {
			Thread.sleep(200L);
		}
		System.out.println("logged in: " + current[0].isLogin() + ", answers " + answers + "/" + lines + ", reports "
				+ reports + ", delivers " + delivers);
		current[0].stop();
		// Ends the process even while connector or reconnect threads are still running.
		System.exit(0);
	}

	/**
	 * The handler joined as a caller joins it: the login (plain or gtja), answer, heartbeat,
	 * deliver and report handlers, and a handler for every packet the client writes.
	 */
	public static ClientIoHandler handler(String ip, String mode, String name, String password, boolean secure,
			IMessageTool tool, IDeliverReceiver delivers, IReportReceiver reports) {
		// Any mode other than "gtja" gives the plain handler.
		ClientIoHandler handler = "gtja".equals(mode) ? new GtjaIoHandler() : new ClientIoHandler();
		if (handler instanceof GtjaIoHandler) {
			((GtjaIoHandler) handler).setIpAddress(ip);
			((GtjaIoHandler) handler).setDbName("example");
		}
		handler.setLoginName(name);
		handler.setPassword(password);
		handler.setClientId(CLIENT_ID);
		handler.setIdleTime(5);
		handler.setInBufferSize(8192);
		handler.setOutBufferSize(8192);
		handler.setSecurity(secure);

		// The adapter wraps the caller's tool: it stamps the client id into each submit's command
		// status and answers any other packet with -2 rather than passing it on. The login
		// response handler takes this adapter as its tool.
		MsgSendAdapter adapter = new MsgSendAdapter();
		adapter.setClientId(CLIENT_ID);
		adapter.setTool(tool);
		LoginRespReceiverHandler login = new LoginRespReceiverHandler();
		login.setTool(adapter);
		DeliverReceiverHandler deliverHandler = new DeliverReceiverHandler();
		deliverHandler.setReceiver(delivers);
		ReportReceiverHandler reportHandler = new ReportReceiverHandler();
		reportHandler.setReceiver(reports);
		handler.addReceivedMessageHandler(Standard_Login_Resp.class, login);
		handler.addReceivedMessageHandler(Standard_Submit_Resp.class, new SubmitRespReceiverHandler());
		handler.addReceivedMessageHandler(Standard_Content_MMS_Resp.class, new ContentMSSRespReceiverHandler());
		handler.addReceivedMessageHandler(Standard_Active_Resp.class, new ActiveRespReceiverHandler());
		// One report handler serves all three report kinds.
		handler.addReceivedMessageHandler(Standard_Deliver.class, deliverHandler);
		handler.addReceivedMessageHandler(Standard_Report.class, reportHandler);
		handler.addReceivedMessageHandler(Standard_Report_Old.class, reportHandler);
		handler.addReceivedMessageHandler(Standard_Inner_Report.class, reportHandler);
		handler.addSentMessageHandler(Standard_Login.class, new LoginSentHandler());
		handler.addSentMessageHandler(Standard_Active.class, new ActiveSentHandler());
		handler.addSentMessageHandler(Standard_Submit.class, new SubmitSentHandler());
		handler.addSentMessageHandler(Standard_Submit_MMS.class, new SubmitMMSSentHandler());
		handler.addSentMessageHandler(Standard_Deliver.class, new DeliverRespSentHandler());
		handler.addSentMessageHandler(Standard_Report_Resp.class, new ReportRespSentHandler());
		// MINA's demultiplexing handler also looks up a message's superclasses and interfaces, so
		// this catches any written packet not matched by a class above.
		handler.addSentMessageHandler(IDataPackage.class, new BaseHandler());

		return handler;
	}
}
