/*
 * Reacts to a login response. A non-zero status is logged and the session is closed. Status 0
 * marks the session connected and, unless its SESSION_TYPE attribute is 2, sets up and starts the
 * gateway's SendController for it. That controller comes from a per-gateway registry, receives
 * this handler's SID and submit adapter, is initialised from the window and clean-up settings
 * stored on the session, and is stored under SENDER so the submit-response handler can route
 * replies to it.
 */
package com.galmetec.client.msghandler.cbip20;

import com.lxt2.adapter.IProtocolAdapter;
import com.lxt2.base.IEntity;
import com.lxt2.base.persist.SID;
import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.cbip20.CbipLoginResp;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRespReceiverHandler implements MessageHandler<IDataPackage> {

    private ISubmitSender sender = null;

    private SID sid = null;
    private IProtocolAdapter<IDataPackage, IEntity> submitAdapter = null;
    /**
     * Key into SendController's per-gateway registry; it must be set before a successful login,
     * because getInstance returns null for a null id.
     */
    private Integer gatewayId;
    public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
	}

	private static final Logger logger = LoggerFactory
            .getLogger(LoginRespReceiverHandler.class);

    
    public void handleMessage(IoSession session, IDataPackage message)
            throws Exception {

        CbipLoginResp slr = (CbipLoginResp) message;
        if (slr.getCommandStatus() != 0) {
            if (logger.isErrorEnabled()) {
                logger.error("cmdId:" + slr.getCmdId() + "cmdstate：" + slr.getCommandStatus());
            }
            // close(false) lets MINA flush pending writes before the session closes.
            session.close(false);
        } else {
            session.setAttribute(MsgConstant.CONNECT_FLAG, true);
            // These attributes are unboxed directly, so SESSION_TYPE, KEY_WINDOWSIZE,
            // CLEAR_TIMEOUT and CLEAR_SLEEP_TIME must already be on the session, holding Integer,
            // Integer, Long and Long values.
            int sessionType = (Integer) session
                    .getAttribute(MsgConstant.SESSION_TYPE);
            if (sessionType != 2) {
                int windowSize = (Integer) session
                        .getAttribute(MsgConstant.KEY_WINDOWSIZE);
                long clearTimeOut = (Long) session
                        .getAttribute(MsgConstant.CLEAR_TIMEOUT);
                long clearSleepTime = (Long) session
                        .getAttribute(MsgConstant.CLEAR_SLEEP_TIME);

                SendController controller = SendController.getInstance(gatewayId);
                controller.setSid(sid);
                controller.setSubmitAdapter(submitAdapter);
                controller.init(session, this.sender, windowSize, clearTimeOut,
                        clearSleepTime);

                // Stored before start, so a response arriving as soon as sending begins can
                // already find the controller.
                session.setAttribute(MsgConstant.SENDER, controller);
                controller.start();
                
            }
            

        }

    }

    public void setSender(ISubmitSender sender) {
        this.sender = sender;
    }

    public ISubmitSender getSender() {
        return sender;
    }

    public IProtocolAdapter<IDataPackage, IEntity> getSubmitAdapter() {
        return submitAdapter;
    }

    public void setSubmitAdapter(
            IProtocolAdapter<IDataPackage, IEntity> submitAdapter) {
        this.submitAdapter = submitAdapter;
    }

    public SID getSid() {
        return sid;
    }

    public void setSid(SID sid) {
        this.sid = sid;
    }

}
