/*
 * A plain submit holder; Standard_Submit and Standard_Submit_MMS copy its same-named, same-typed
 * fields through Standard_Head.copy.
 */
package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 common submit (converted before it is sent) packet.
 */
public class Standard_Comm_Submit extends Standard_Head {

	private int productID;
	private String serviceCode;
	private String destMobile;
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
