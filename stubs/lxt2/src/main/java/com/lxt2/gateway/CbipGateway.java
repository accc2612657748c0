package com.lxt2.gateway;

import com.galmetec.util.Security;
import com.lxt2.protocol.cbip10.*;
import com.lxt2.protocol.cbip20.CbipDeliver;
import com.lxt2.protocol.cbip20.CbipLoginResp;
import com.lxt2.protocol.cbip20.CbipSubmitResp;
import com.lxt2.protocol.codec.common.IoHandlerAdapter;
import com.lxt2.protocol.common.Standard_Head;
import com.lxt2.protocol.common.Standard_SeqNum;

import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the CBIP SMS gateway, on loopback only: answers logins, heartbeats and submits
 * (CBIP 1.0 packets, or the CBIP 2.0 ones in cbip20 mode), then sends a report and a deliver
 * carrying the submit's content back. Prints each packet it takes and sends. Arguments: port,
 * login name, password, cbip10 or cbip20.
 */
public class CbipGateway extends IoHandlerAdapter {

	private final String name;
	private final String password;
	private final boolean cbip20;

	public CbipGateway(String name, String password, boolean cbip20) {
		this.name = name;
		this.password = password;
		this.cbip20 = cbip20;
	}

	public static NioSocketAcceptor start(int port, String name, String password, boolean cbip20) throws Exception {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.setHandler(new CbipGateway(name, password, cbip20));
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor;
	}

	public static void main(String[] args) throws Exception {
		NioSocketAcceptor acceptor = start(Integer.parseInt(args[0]), args[1], args[2], "cbip20".equals(args[3]));
		System.out.println("gateway (" + args[3] + ") listening on " + acceptor.getLocalAddress());
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		System.out.println("gateway <- " + message);
		if (message instanceof Standard_Login) {
			Standard_Login login = (Standard_Login) message;
			boolean ok = name.equals(login.getUserName()) && password.equals(login.getPassWord());
			session.setAttribute("LOGIN", login);
			answer(session, login, cbip20 ? new CbipLoginResp() : new Standard_Login_Resp(), ok ? 0 : 1);
		} else if (message instanceof Standard_Active) {
			answer(session, (Standard_Head) message, new Standard_Active_Resp(), 0);
		} else if (message instanceof Standard_Submit) {
			submitted(session, (Standard_Submit) message);
		}
	}

	private void answer(IoSession session, Standard_Head request, Standard_Head resp, int status) {
		resp.setSequenceId(request.getSequenceId());
		resp.setCommandStatus(status);
		session.write(resp);
	}

	/**
	 * Answers a submit; one with a destination mobile is then reported and delivered back.
	 */
	private void submitted(IoSession session, Standard_Submit submit) {
		long msgId = Standard_SeqNum.computeSequence(0);
		String mobile = submit.getDestMobile();
		boolean empty = mobile == null || mobile.length() == 0;
		if (cbip20) {
			CbipSubmitResp resp = new CbipSubmitResp();
			resp.setSysSeq(msgId);
			answer(session, submit, resp, empty ? 1 : 0);
		} else {
			Standard_Submit_Response resp = new Standard_Submit_Response();
			resp.setSrcSequenceId(msgId);
			answer(session, submit, resp, empty ? 1 : 0);
		}
		if (empty) {
			return;
		}
		Standard_Report report = new Standard_Report(msgId);
		report.setDestMobile(mobile);
		report.setStat("DELIVRD");
		session.write(report);
		String content = submit.getContentString();
		if (MsgFmtUtil.isDes(submit.getMessageFormat())) {
			content = Security.decrypt(content, ((Standard_Login) session.getAttribute("LOGIN")).getDesKey());
		}
		long sequenceId = Standard_SeqNum.computeSequence(0);
		Standard_Deliver deliver = cbip20 ? new CbipDeliver(sequenceId) : new Standard_Deliver(sequenceId);
		deliver.setSrcMobile(mobile);
		deliver.setMessageFormat(submit.getMessageFormat());
		deliver.setContentString(content);
		session.write(deliver);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		System.out.println("gateway -> " + message);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		System.out.println("gateway error: " + cause);
		session.close(true);
	}
}
