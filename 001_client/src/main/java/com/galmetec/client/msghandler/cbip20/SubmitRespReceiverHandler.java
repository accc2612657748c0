/*
 * Logs each submit response to the CoagentLogger and passes it to the SendController that the
 * login handler stored under SENDER; the controller matches it against its sliding window by
 * sequence id.
 */
package com.galmetec.client.msghandler.cbip20;

import com.lxt2.protocol.IDataPackage;
import com.lxt2.protocol.common.Standard_Head;
import com.galmetec.client.util.MsgConstant;
import com.galmetec.client.util.SendController;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitRespReceiverHandler implements MessageHandler<IDataPackage> {

    private static final Logger coagentLogger = LoggerFactory
            .getLogger(MsgConstant.COAGENT_LOGGER);

 

    public void handleMessage(IoSession session, IDataPackage message)
            throws Exception {

        Standard_Head ssr = (Standard_Head) message;

        if (coagentLogger.isInfoEnabled()) {
            coagentLogger.info("收到response {}", message);
        }
        // No controller is stored for sessions of SESSION_TYPE 2 or before a successful login.
        SendController control = (SendController) session.getAttribute(MsgConstant.SENDER);

        control.onReply(ssr);
    }

}
