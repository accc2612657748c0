/*
 * An MMS submit; its constructor copies the header and all four fields from a
 * Standard_Comm_Submit.
 */
package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 MMS submit packet.
 */
public class Standard_Submit_MMS extends Standard_Head {

	private int productID;
	private String destMobile;
	private short messageFormat;
	private String contentString;

	public Standard_Submit_MMS() {
	}

	public Standard_Submit_MMS(Standard_Comm_Submit submit) {
		copy(submit);
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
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
