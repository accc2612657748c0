package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP status report packet: its sequence id is the message id.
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
