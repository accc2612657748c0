/*
 * Receives a report by printing it to standard error with a "ReportReceiver==>" prefix.
 */
package com.galmetec.client.sender;

import com.galmetec.client.api.IReportReceiver;
import com.galmetec.protocol.standard12.Standard_Head;

public class ReportReceiver implements IReportReceiver{

	public void receive(Standard_Head obj) {
		System.err.println("ReportReceiver==>"+obj);
	}

}
