package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 1.0 submit packet.
 */
public class Standard_Submit extends Standard_Head {

	private String destMobile;
	private short messageFormat;
	private String contentString;

	public Standard_Submit() {
	}

	public Standard_Submit(long sequenceId) {
		super(sequenceId);
	}

	public String getDestMobile() {
		return destMobile;
	}

	public void setDestMobile(String destMobile) {
		this.destMobile = destMobile;
	}

	public short getMessageFormat() {
		return messageFormat;
	}

	public void setMessageFormat(short messageFormat) {
		this.messageFormat = messageFormat;
	}

	public String getContentString() {
		return contentString;
	}

	public void setContentString(String contentString) {
		this.contentString = contentString;
	}
}
