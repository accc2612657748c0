/*
 * Checks the caller-side pieces without a link. It covers how MsgSendAdapter and AbstractClient
 * filter and stamp what the caller offers, and how the deliver and report handlers pass packets on
 * even with no receiver set. It also checks the sample senders' outputs. Callbacks record into one
 * list, read by index in arrival order.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.engine.IMessageTool;
import com.galmetec.client.msghandler.receiver.DeliverReceiverHandler;
import com.galmetec.client.msghandler.receiver.ReportReceiverHandler;
import com.galmetec.client.sender.AbstractClient;
import com.galmetec.client.sender.MsgSendAdapter;
import com.galmetec.client.sender.Sender;
import com.galmetec.client.sender.SubmitSender;
import com.galmetec.protocol.standard12.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.DummySession;
import org.junit.Test;

/**
 * The caller-side tools: MsgSendAdapter, AbstractClient, the samples, and the deliver and report
 * handlers that hand packets on to them.
 */
public class SenderTest {

	/**
	 * JUnit makes a new instance per test, so this starts empty each time.
	 */
	private final List<Standard_Head> received = new ArrayList<Standard_Head>();

	@Test
	public void msgSendAdapterStampsClientIdAndRefusesOtherPackets() {
		final List<Standard_Head> outbox = new ArrayList<Standard_Head>();
		MsgSendAdapter adapter = new MsgSendAdapter();
		adapter.setTool(new IMessageTool() {
			public Standard_Head send() {
				return outbox.isEmpty() ? null : outbox.remove(0);
			}

			public void receive(Standard_Head head, Standard_Head response) {
				received.add(head);
				received.add(response);
			}
		});
		Standard_Submit unstamped = new Standard_Submit();
		unstamped.setCommandStatus(5);
		outbox.add(unstamped);
		// Without a client id set, the adapter leaves status 5 as it was.
		assertEquals(5, adapter.send().getCommandStatus());

		adapter.setClientId(1001);
		Standard_Head[] packets = { new Standard_Submit(), new Standard_Submit_MMS(), new Standard_Content_MMS(),
				new Standard_Comm_Submit() };
		for (Standard_Head packet : packets) {
			outbox.add(packet);
			assertSame(packet, adapter.send());
			// With id 1001, each of the four submit kinds is passed on as the same object and
			// stamped with 1001.
			assertEquals(1001, packet.getCommandStatus());
		}
		Standard_Active active = new Standard_Active(9L);
		outbox.add(active);
		// A heartbeat is not a submit: send() gives null and the tool receives the packet with an
		// answer of the same sequence and status -2.
		assertNull(adapter.send());
		assertSame(active, received.get(0));
		assertEquals(9L, received.get(1).getSequenceId());
		assertEquals(-2, received.get(1).getCommandStatus());

		adapter.setTool(null);
		// With no tool, send() just gives null.
		assertNull(adapter.send());
	}

	@Test
	public void abstractClientRoutesSubmitsAnswersDeliversAndReports() {
		final List<Standard_Head> outbox = new ArrayList<Standard_Head>();
		AbstractClient client = new AbstractClient() {
			public Standard_Head sendSubmit() {
				return outbox.isEmpty() ? null : outbox.remove(0);
			}

			public void receiveResponse(Standard_Head submit, Standard_Head resp) {
				received.add(resp);
			}

			public void receiveDeliver(Standard_Head obj) {
				received.add(obj);
			}

			public void receiveReport(Standard_Head obj) {
				received.add(obj);
			}
		};
		Standard_Submit_MMS mms = new Standard_Submit_MMS();
		outbox.add(mms);
		// An MMS submit passes. A Comm_Submit is refused with a -2 answer and null, and an empty
		// source also gives null.
		assertSame(mms, client.send());
		outbox.add(new Standard_Comm_Submit());
		assertNull(client.send());
		assertEquals(-2, received.get(0).getCommandStatus());
		assertNull(client.send());

		Standard_Deliver deliver = new Standard_Deliver(1L);
		client.receive(deliver);
		Standard_Report report = new Standard_Report(2L);
		client.receive(report);
		// Deliver and report land after the refusal's answer, in the order received.
		assertSame(deliver, received.get(1));
		assertSame(report, received.get(2));
	}

	@Test
	public void deliverAndReportHandlersHandEveryKindOnAndSurviveReceiverFaults() throws Exception {
		ReportReceiverHandler reports = new ReportReceiverHandler();
		reports.setReceiver(new ReportRecorder());
		DummySession session = new DummySession();
		Standard_Head[] kinds = { new Standard_Report(1L), new Standard_Report_Old(), new Standard_Inner_Report() };
		for (Standard_Head report : kinds) {
			// One handler passes on all three report kinds, in order.
			reports.handleMessage(session, report);
		}
		assertEquals(3, received.size());
		for (int i = 0; i < kinds.length; i++) {
			assertSame(kinds[i], received.get(i));
		}

		DeliverReceiverHandler delivers = new DeliverReceiverHandler();
		// The deliver handler with no receiver set, and the report handler with its receiver
		// cleared, must handle a packet without throwing.
		delivers.handleMessage(session, new Standard_Deliver(2L));
		reports.setReceiver(null);
		reports.handleMessage(session, new Standard_Report(3L));
	}

	private class ReportRecorder implements com.galmetec.client.api.IReportReceiver {
		public void receive(Standard_Head report) {
			received.add(report);
		}
	}

	@Test
	public void samplesSendFiftyHelloOrNothing() {
		// The Sender sample offers nothing, while SubmitSender gives exactly 50 "hello" submits
		// and then null.
		assertNull(new Sender().send());
		SubmitSender sender = new SubmitSender();
		for (int i = 0; i < 50; i++) {
			assertEquals("hello", ((Standard_Submit) sender.send()).getContentString());
		}
		assertNull(sender.send());
	}

	@Test
	public void submitSenderMainPrintsTheSequenceOfClient1001() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			SubmitSender.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// The printed sequence is "1001" followed by 12 digits.
		assertTrue(printed.toString().trim().matches("1001\\d{12}"));
	}
}
