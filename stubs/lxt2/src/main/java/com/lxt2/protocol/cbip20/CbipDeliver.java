package com.lxt2.protocol.cbip20;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 2.0 deliver packet.
 */
public class CbipDeliver extends Standard_Head {

	private String srcMobile;
	private short messageFormat;
	private String contentString;

	public CbipDeliver() {
	}

	public CbipDeliver(long sequenceId) {
		super(sequenceId);
	}

	public String getSrcMobile() {
		return srcMobile;
	}

	public void setSrcMobile(String srcMobile) {
		this.srcMobile = srcMobile;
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
