package com.lxt2.protocol.cbip10;

/**
 * Replacement of the lxt2 platform's CBIP 1.0 submit answer packet: srcSequenceId is the gateway's message id.
 */
public class Standard_Submit_Response extends Standard_Submit_Resp {

	private long srcSequenceId;

	public Standard_Submit_Response() {
	}

	public Standard_Submit_Response(long sequenceId) {
		super(sequenceId);
	}

	public long getSrcSequenceId() {
		return srcSequenceId;
	}

	public void setSrcSequenceId(long srcSequenceId) {
		this.srcSequenceId = srcSequenceId;
	}
}
