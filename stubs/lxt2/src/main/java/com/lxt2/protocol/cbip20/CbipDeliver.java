package com.lxt2.protocol.cbip20;

import com.lxt2.protocol.cbip10.Standard_Deliver;

/**
 * Replacement of the lxt2 platform's CBIP 2.0 deliver packet, with the CBIP 1.0 deliver's fields.
 */
public class CbipDeliver extends Standard_Deliver {

	public CbipDeliver() {
	}

	public CbipDeliver(long sequenceId) {
		super(sequenceId);
	}
}
