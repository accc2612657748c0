/*
 * An SMS submit; the Standard_Comm_Submit constructor copies the header plus productID,
 * destMobile, messageFormat and contentString, leaving the other four fields at their defaults.
 */
package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 SMS submit packet.
 */
public class Standard_Submit extends Standard_Head {

	private long srcSequenceId;
	private int productID;
	private String srcNumber;
	private String destMobile;
	private short messagePriority;
	private short reportType;
	private short messageFormat;
	private String contentString;

	public Standard_Submit() {
	}

	public Standard_Submit(Standard_Comm_Submit submit) {
		copy(submit);
	}

	public long getSrcSequenceId() {
		return srcSequenceId;
	}

	public void setSrcSequenceId(long srcSequenceId) {
		this.srcSequenceId = srcSequenceId;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public void setSrcNumber(String srcNumber) {
		this.srcNumber = srcNumber;
	}

	public String getDestMobile() {
		return destMobile;
	}

	public void setDestMobile(String destMobile) {
		this.destMobile = destMobile;
	}

	public void setMessagePriority(short messagePriority) {
		this.messagePriority = messagePriority;
	}

	public void setReportType(short reportType) {
		this.reportType = reportType;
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
