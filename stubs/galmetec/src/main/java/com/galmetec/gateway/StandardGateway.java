package com.galmetec.gateway;

import com.galmetec.codec.IoHandlerAdapter;
import com.galmetec.protocol.standard12.*;
import com.galmetec.protocol.util.MsgFmtUtil;
import com.galmetec.util.Security;

import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the Standard 1.2 SMS gateway, on loopback only: answers logins, heartbeats and
 * submits, then sends a report and a deliver carrying the submit's content back. Prints each
 * packet it takes and sends. Arguments: port, login name, password.
 */
public class StandardGateway extends IoHandlerAdapter {

	private final String name;
	private final String password;

	public StandardGateway(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public static NioSocketAcceptor start(int port, String name, String password) throws Exception {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.setHandler(new StandardGateway(name, password));
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor;
	}

	public static void main(String[] args) throws Exception {
		NioSocketAcceptor acceptor = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("gateway listening on " + acceptor.getLocalAddress());
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		System.out.println("gateway <- " + message);
		if (message instanceof Standard_Login) {
			Standard_Login login = (Standard_Login) message;
			boolean ok = name.equals(login.getUserName()) && password.equals(login.getPassWord());
			session.setAttribute("LOGIN", login);
			answer(session, login, new Standard_Login_Resp(), ok ? 0 : 1);
		} else if (message instanceof Standard_Active) {
			answer(session, (Standard_Head) message, new Standard_Active_Resp(), 0);
		} else if (message instanceof Standard_Submit) {
			Standard_Submit s = (Standard_Submit) message;
			Standard_Submit_Response resp = new Standard_Submit_Response(s);
			resp.setSrcSequenceId(Standard_SeqNum.computeSequence(0));
			submitted(session, s, resp, resp.getSrcSequenceId(), s.getDestMobile(), s.getMessageFormat(), s.getContentString());
		} else if (message instanceof Standard_Submit_MMS) {
			Standard_Submit_MMS s = (Standard_Submit_MMS) message;
			Standard_Submit_Resp resp = new Standard_Submit_Resp(s.getSequenceId());
			resp.setSrcSequenceId(Standard_SeqNum.computeSequence(0));
			submitted(session, s, resp, resp.getSrcSequenceId(), s.getDestMobile(), s.getMessageFormat(), s.getContentString());
		} else if (message instanceof Standard_Content_MMS) {
			Standard_Content_MMS s = (Standard_Content_MMS) message;
			Standard_Content_MMS_Resp resp = new Standard_Content_MMS_Resp();
			resp.setSrcSequenceId(Standard_SeqNum.computeSequence(0));
			submitted(session, s, resp, resp.getSrcSequenceId(), s.getDestMobile(), s.getMessageFormat(), s.getContentString());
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
	private void submitted(IoSession session, Standard_Head submit, Standard_Head resp, long msgId, String mobile,
			short format, String content) {
		boolean empty = mobile == null || mobile.length() == 0;
		answer(session, submit, resp, empty ? 1 : 0);
		if (empty) {
			return;
		}
		Standard_Report report = new Standard_Report(msgId);
		report.setDestMobile(mobile);
		report.setStat("DELIVRD");
		session.write(report);
		Standard_Deliver deliver = new Standard_Deliver(Standard_SeqNum.computeSequence(0));
		deliver.setSrcMobile(mobile);
		deliver.setMessageFormat(format);
		if (MsgFmtUtil.isDes(format)) {
			content = Security.decrypt(content, ((Standard_Login) session.getAttribute("LOGIN")).getDesKey());
		}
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
