/*
 * Stores status reports. Each one is converted to a persistent Report, stamped with the current
 * SID and given the report's sequence id as its message id before it goes to the hub. No response
 * is written back.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IHub;
import com.lxt2.base.persist.Report;
import com.lxt2.base.persist.SID;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Report;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportReceiverHandler implements MessageHandler<IDataPackage> {

	private static final Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);

	private IProtocolAdapter<IDataPackage, Report> adapter = null;
	private IHub hub = null;
	private SID sid = null;

	@Override
	public void handleMessage(IoSession session, IDataPackage message)
			throws Exception {
		Standard_Report sr = (Standard_Report)message;
        // Failures in conversion or in reading the SID are outside the try and propagate to the
        // caller.
        Report rpt = (Report)getAdapter().toPersistent(message);
        rpt.sid(getSid().current());
        // The sequence id becomes its decimal text, so sequence 42 gives the message id "42".
        rpt.setMsgID(""+sr.getSequenceId());
		try {
			// A hub failure is logged and then dropped.
			hub.enter(rpt, true);
		} catch (Exception e) {
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage(),e);
			}
		}
	}
	public void setHub(IHub hub) {
		this.hub = hub;
	}
	public IHub getHub() {
		return hub;
	}
	
	
	public void setAdapter(IProtocolAdapter<IDataPackage, Report> adapter) {
		this.adapter = adapter;
	}
	public IProtocolAdapter<IDataPackage, Report> getAdapter() {
		return adapter;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}
	public SID getSid() {
		return sid;
	}
}
