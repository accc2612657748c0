package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 1.0 submit answer packet.
 */
public class Standard_Submit_Resp extends Standard_Head {

	public Standard_Submit_Resp() {
	}

	public Standard_Submit_Resp(long sequenceId) {
		super(sequenceId);
	}
}
