/*
 * Handles a Standard_Deliver package with an empty body, so nothing is done and the parent's
 * handleMessage is not called.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.deliverresp.StandardDeliverRespHandler;
import com.galmetec.protocol.standard12.Standard_Deliver;

import org.apache.mina.core.session.IoSession;

public class DeliverRespSentHandler extends StandardDeliverRespHandler {

	public void handleMessage(IoSession session, Standard_Deliver message)
			throws Exception {
	}

}
