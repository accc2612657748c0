/*
 * Narrows a received report package to one of three report types and hands it to a pluggable
 * IReportReceiver. Any exception the receiver throws is logged, not propagated.
 */
package com.galmetec.client.msghandler.receiver;

import com.galmetec.client.api.IReportReceiver;
import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_Inner_Report;
import com.galmetec.protocol.standard12.Standard_Report;
import com.galmetec.protocol.standard12.Standard_Report_Old;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportReceiverHandler implements MessageHandler<IDataPackage> {
	
	private static final Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);
	
	/**
	 * Set through setReceiver; while it is null, the receive call throws inside the try and the
	 * error is only logged.
	 */
	IReportReceiver receiver = null;

	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Head report = null;
		// A message of none of the three report types leaves report null, and null is passed to
		// the receiver.
		if(message instanceof Standard_Report){
			// Each branch stores the same message reference as a Standard_Head; the casts only
			// confirm which report type it is.
			report = (Standard_Report)message;
		}else if(message instanceof Standard_Report_Old){
			report = (Standard_Report_Old)message;
		}else if(message instanceof Standard_Inner_Report){
			report = (Standard_Inner_Report)message;
		}
		try {
			receiver.receive(report);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	public IReportReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(IReportReceiver receiver) {
		this.receiver = receiver;
	}
}
