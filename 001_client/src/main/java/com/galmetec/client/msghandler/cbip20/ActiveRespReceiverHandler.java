/*
 * Stamps the session with the current epoch-millisecond time under ACTIVE_RESP_UPDATE whenever a
 * message routed here arrives; each stamp overwrites the last.
 */
package com.galmetec.client.msghandler.cbip20;

import com.lxt2.protocol.IDataPackage;
import com.galmetec.client.util.MsgConstant;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;

public class ActiveRespReceiverHandler implements MessageHandler<IDataPackage> {

    
 
    public void handleMessage(IoSession session, IDataPackage message)
            throws Exception {
        
        session.setAttribute(MsgConstant.ACTIVE_RESP_UPDATE, System.currentTimeMillis());
 
    }
}
