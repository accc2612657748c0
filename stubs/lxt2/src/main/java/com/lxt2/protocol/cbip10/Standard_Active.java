package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP heartbeat packet.
 */
public class Standard_Active extends Standard_Head {

	public Standard_Active() {
	}

	public Standard_Active(long sequenceId) {
		super(sequenceId);
	}
}
