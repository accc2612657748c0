/*
 * Handles a report response package with an empty body, so nothing happens and the parent's
 * handleMessage is not called.
 */
package com.galmetec.client.msghandler.sent;

import com.galmetec.codec.reportresp.StandardReportRespHandler;
import com.galmetec.protocol.standard12.Standard_Report_Resp;

import org.apache.mina.core.session.IoSession;

public class ReportRespSentHandler extends StandardReportRespHandler {

	public void handleMessage(IoSession session, Standard_Report_Resp message)
			throws Exception {
		
	}
}
