package com.lxt2.protocol.common;

import com.lxt2.protocol.IDataPackage;

/**
 * Replacement of the lxt2 platform's packet header, laid out and written as the galmetec
 * replacement's header.
 */
public class Standard_Head extends com.galmetec.protocol.standard12.Standard_Head implements IDataPackage {

	public Standard_Head() {
	}

	public Standard_Head(long sequenceId) {
		super(sequenceId);
	}
}
