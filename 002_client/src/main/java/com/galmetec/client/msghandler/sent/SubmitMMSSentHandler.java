/*
 * Handles an MMS submit package with an empty body, so nothing happens and the parent's
 * handleMessage is not called.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.submitmms.StandardSubmitMMSHandler;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;

import org.apache.mina.core.session.IoSession;

public class SubmitMMSSentHandler extends StandardSubmitMMSHandler {

	public void handleMessage(IoSession session, Standard_Submit_MMS message)
			throws Exception {
		
	}

	
}
