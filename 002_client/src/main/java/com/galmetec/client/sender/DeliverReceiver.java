package com.galmetec.client.sender;

import com.galmetec.client.api.IDeliverReceiver;
import com.galmetec.protocol.standard12.Standard_Deliver;

public class DeliverReceiver implements IDeliverReceiver {

	/**
	 * Only prints each deliver to standard output.
	 */
	public void receive(Standard_Deliver obj) {
		System.out.println("DeliverReceiver==>"+obj);
	}

}
