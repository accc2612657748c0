/*
 * Receiver that only prints each delivered Standard_Deliver to standard output, prefixed with
 * "DeliverReceiver==>".
 */
package com.galmetec.client.sender;

import com.lxt2.protocol.cbip10.Standard_Deliver;
import com.galmetec.client.api.IDeliverReceiver;

public class DeliverReceiver implements
        IDeliverReceiver<Standard_Deliver> {

    public void receive(Standard_Deliver obj) {
        System.out.println("DeliverReceiver==>" + obj);
    }

}
