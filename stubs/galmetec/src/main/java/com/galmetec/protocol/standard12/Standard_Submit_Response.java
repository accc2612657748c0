package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 SMS submit answer packet.
 */
public class Standard_Submit_Response extends Standard_Submit_Resp {

	public Standard_Submit_Response() {
	}

	public Standard_Submit_Response(Standard_Head submit) {
		super(submit.getSequenceId());
	}
}
