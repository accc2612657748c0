/*
 * Handles a submit package only by delegating to the inherited StandardSubmitHandler processing,
 * adding no behaviour of its own.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.submit.StandardSubmitHandler;
import com.galmetec.protocol.standard12.Standard_Submit;

import org.apache.mina.core.session.IoSession;

public class SubmitSentHandler extends StandardSubmitHandler {
	
	public void handleMessage(IoSession session,Standard_Submit message) throws Exception {
		super.handleMessage(session, message);
	}

}
