package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP deliver answer packet.
 */
public class Standard_Deliver_Resp extends Standard_Head {

	public Standard_Deliver_Resp() {
	}

	public Standard_Deliver_Resp(long sequenceId) {
		super(sequenceId);
	}
}
