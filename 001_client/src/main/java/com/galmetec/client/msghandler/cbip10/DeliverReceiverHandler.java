/*
 * Handles deliver messages. Each one is converted to a persistent Deliver entity, stamped with the
 * current SID and handed to the hub. Only then is it acknowledged with a status-0 response
 * carrying the deliver's sequence id.
 */
package com.galmetec.client.msghandler.cbip10;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IHub;
import com.lxt2.base.persist.Deliver;
import com.lxt2.base.persist.SID;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Deliver;
import com.lxt2.protocol.cbip10.Standard_Deliver_Resp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliverReceiverHandler implements MessageHandler<IDataPackage> {

	private static final Logger logger = LoggerFactory.getLogger(LoginRespReceiverHandler.class);

	private IProtocolAdapter<IDataPackage, Deliver> adapter = null;
	private IHub hub = null;
	private SID sid = null;

	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
		Standard_Deliver deliver = (Standard_Deliver)message;
		// Failures in conversion or in reading the SID happen outside the try, so they propagate
		// to the caller and no response is written.
		Deliver deliverEntity = (Deliver)getAdapter().toPersistent(deliver);
		deliverEntity.sid(getSid().current());
		// If the hub throws, the error is logged and no response is sent, so the deliver stays
		// unacknowledged.
		try {
			hub.enter(deliverEntity,true);
			Standard_Deliver_Resp resp =  new Standard_Deliver_Resp(deliver.getSequenceId());
			resp.setCommandStatus(0);
			// Blocks until the response write completes before returning.
			session.write(resp).awaitUninterruptibly();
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
	
	
	public void setAdapter(IProtocolAdapter<IDataPackage, Deliver> adapter) {
		this.adapter = adapter;
	}
	public IProtocolAdapter<IDataPackage, Deliver> getAdapter() {
		return adapter;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}
	public SID getSid() {
		return this.sid;
	}
}
