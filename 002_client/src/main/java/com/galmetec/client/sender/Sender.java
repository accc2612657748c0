/*
 * ISubmitSender whose send always returns null and whose receive does nothing. Beyond that it only
 * holds a cached package through its getter and setter.
 */
package com.galmetec.client.sender;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.protocol.standard12.Standard_Head;

import java.util.concurrent.CyclicBarrier;

public class Sender  implements ISubmitSender{
	
	private CyclicBarrier isSendAfter = null;
	
	private Standard_Head cache = null;
	
	
	public Standard_Head getCache() {
		return cache;
	}

	public void setCache(Standard_Head cache) {
		this.cache = cache;
	}

	public Standard_Head send(){
		return null;
	}

	public void receive(Standard_Head submit,Standard_Head response) {
	}

}
