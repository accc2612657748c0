package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 common submit (converted before it is sent) packet.
 */
public class Standard_Comm_Submit extends Standard_Head {

	private int productID;
	private String serviceCode;
	private String srcNumber;
	private String destMobile;
	private short messagePriority;
	private short reportType;
	private short messageFormat;
	private String contentString;

	public Standard_Comm_Submit() {
	}

	public Standard_Comm_Submit(long sequenceId) {
		super(sequenceId);
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSrcNumber() {
		return srcNumber;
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

	public short getMessagePriority() {
		return messagePriority;
	}

	public void setMessagePriority(short messagePriority) {
		this.messagePriority = messagePriority;
	}

	public short getReportType() {
		return reportType;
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
