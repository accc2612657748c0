/*
 * Handles an incoming protocol package only by printing it to standard error, adding nothing else
 * to CommonHandler.
 */
package com.galmetec.client.msghandler;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.base.IDataPackage;

import org.apache.mina.core.session.IoSession;

public class BaseHandler extends CommonHandler{

	public void handleMessage(IoSession session, IDataPackage message)throws Exception {
		System.err.println(message);
	}

}
