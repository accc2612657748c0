package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 submit answer; srcSequenceId is the gateway's message id packet.
 */
public class Standard_Submit_Resp extends Standard_Head {

	private long srcSequenceId;

	public Standard_Submit_Resp() {
	}

	public Standard_Submit_Resp(long sequenceId) {
		super(sequenceId);
	}

	public long getSrcSequenceId() {
		return srcSequenceId;
	}

	public void setSrcSequenceId(long srcSequenceId) {
		this.srcSequenceId = srcSequenceId;
	}
}
