/*
 * Forwards each received deliver package to a pluggable IDeliverReceiver that is set through
 * setReceiver, casting it to Standard_Deliver first.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.client.api.IDeliverReceiver;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Deliver;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliverReceiverHandler implements MessageHandler<IDataPackage> {
	
	private static final Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);
	
	/**
	 * While this is null, the receive call in handleMessage throws inside the try, so the error is
	 * only logged.
	 */
	IDeliverReceiver receiver = null;
	
	public IDeliverReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(IDeliverReceiver receiver) {
		this.receiver = receiver;
	}

	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Deliver deliver = (Standard_Deliver)message;
		// Exceptions from the receiver are logged and swallowed here. A failed cast on the line
		// above is outside the try and still propagates.
		try {
			receiver.receive(deliver);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

}
