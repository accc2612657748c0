/*
 * A plain holder of mobile, format and content, serialized in field-name order.
 */
package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 MMS content submit packet.
 */
public class Standard_Content_MMS extends Standard_Head {

	private String destMobile;
	private short messageFormat;
	private String contentString;

	public Standard_Content_MMS() {
	}

	public Standard_Content_MMS(long sequenceId) {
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
