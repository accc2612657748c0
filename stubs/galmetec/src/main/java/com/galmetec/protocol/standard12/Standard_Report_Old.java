package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 old status report packet.
 */
public class Standard_Report_Old extends Standard_Head {

	private String stat;

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}
}
