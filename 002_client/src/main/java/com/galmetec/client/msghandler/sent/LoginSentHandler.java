/*
 * Handles a login package by printing it to standard error with a "Login" prefix; the parent's
 * handleMessage is not called.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.login.StandardLoginHandler;
import com.galmetec.protocol.standard12.Standard_Login;

import org.apache.mina.core.session.IoSession;

public class LoginSentHandler extends StandardLoginHandler {

	public void handleMessage(IoSession session, Standard_Login message)
			throws Exception {
		System.err.println("Login"+message);
		
	}

}
