package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 status report; its sequence id is the message id packet.
 */
public class Standard_Report extends Standard_Head {

	private String destMobile;
	private String stat;

	public Standard_Report() {
	}

	public Standard_Report(long sequenceId) {
		super(sequenceId);
	}

	public String getDestMobile() {
		return destMobile;
	}

	public void setDestMobile(String destMobile) {
		this.destMobile = destMobile;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}
}
