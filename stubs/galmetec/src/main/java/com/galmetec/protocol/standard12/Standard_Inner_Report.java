package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 inner status report packet.
 */
public class Standard_Inner_Report extends Standard_Head {

	private String stat;

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}
}
