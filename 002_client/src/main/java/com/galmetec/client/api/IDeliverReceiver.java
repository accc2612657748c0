/*
 * Callback interface through which client code is handed incoming Standard_Deliver messages.
 */
package com.galmetec.client.api;

import com.galmetec.protocol.standard12.Standard_Deliver;

public interface IDeliverReceiver {
	
	/**
	 * 接收到Deliver消息
	 */
	public void receive(Standard_Deliver deliver);
}
