/*
 * Runs the inherited StandardActiveHandler processing for an active package, then prints that
 * package to standard error.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.active.StandardActiveHandler;
import com.galmetec.protocol.standard12.Standard_Active;

import org.apache.mina.core.session.IoSession;

public class ActiveSentHandler extends StandardActiveHandler {

	public void handleMessage(IoSession session, Standard_Active message)throws Exception {
		super.handleMessage(session, message);
		System.err.println(message);
	}

	
}
