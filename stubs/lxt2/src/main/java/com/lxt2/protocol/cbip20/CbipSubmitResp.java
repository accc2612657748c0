package com.lxt2.protocol.cbip20;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 2.0 submit answer packet: sysSeq is the gateway's message id.
 */
public class CbipSubmitResp extends Standard_Head {

	private long sysSeq;

	public long getSysSeq() {
		return sysSeq;
	}

	public void setSysSeq(long sysSeq) {
		this.sysSeq = sysSeq;
	}
}
