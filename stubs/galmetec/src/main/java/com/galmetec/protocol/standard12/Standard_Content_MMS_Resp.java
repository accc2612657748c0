package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 MMS content answer packet.
 */
public class Standard_Content_MMS_Resp extends Standard_Head {

	private long srcSequenceId;

	public long getSrcSequenceId() {
		return srcSequenceId;
	}

	public void setSrcSequenceId(long srcSequenceId) {
		this.srcSequenceId = srcSequenceId;
	}
}
