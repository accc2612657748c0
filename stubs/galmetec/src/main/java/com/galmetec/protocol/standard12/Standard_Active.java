package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 heartbeat packet.
 */
public class Standard_Active extends Standard_Head {

	public Standard_Active() {
	}

	public Standard_Active(long sequenceId) {
		super(sequenceId);
	}
}
