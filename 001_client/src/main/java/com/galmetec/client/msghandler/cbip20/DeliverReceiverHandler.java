/*
 * Turns each incoming CbipDeliver into a persistent Deliver through the adapter, stamps it with
 * the current SID value and the gateway id, hands it to the hub, and then acknowledges it with a
 * status-0 Standard_Deliver_Resp that carries the deliver's sequence id. The hub, adapter, sid and
 * gateway id are injected through setters and must all be set before the first message arrives.
 */
package com.galmetec.client.msghandler.cbip20;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IHub;
import com.lxt2.base.persist.Deliver;
import com.lxt2.base.persist.SID;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip10.Standard_Deliver_Resp;
import com.lxt2.protocol.cbip20.CbipDeliver;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliverReceiverHandler implements MessageHandler<IDataPackage> {
    private static final Logger logger = LoggerFactory
            .getLogger(LoginRespReceiverHandler.class);
    private IProtocolAdapter<IDataPackage, Deliver> adapter = null;
    private IHub hub = null;
    private SID sid = null;
    /**
     * Boxed id; values of zero or below leave the Deliver's gateway id untouched.
     */
    private Integer gatewayId;
    public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
	}

	public void handleMessage(IoSession session, IDataPackage message)
            throws Exception {
        
        CbipDeliver deliver = (CbipDeliver) message;
        Deliver deliverEntity = (Deliver) this.getAdapter().toPersistent(
                deliver);
        // Conversion and the SID lookup run outside the try, so their exceptions reach the caller
        // instead of being logged here.
        deliverEntity.sid(sid.current());
        try {
        	// Unboxing throws if setGatewayId was never called. Ids above 127 keep their low byte.
        	if(gatewayId>0){
            deliverEntity.setGatewayID((byte) gatewayId.intValue());
        	}
            // The hub takes the deliver before the reply is built, so any exception from enter,
            // including the unboxing one above, is only logged and no acknowledgement is written.
            hub.enter(deliverEntity, true);
            Standard_Deliver_Resp resp = new Standard_Deliver_Resp(deliver.getSequenceId());
            resp.setCommandStatus(0);
            // Blocks this handler thread until the acknowledgement has been written.
            session.write(resp).awaitUninterruptibly();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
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
        return sid;
    }
}
