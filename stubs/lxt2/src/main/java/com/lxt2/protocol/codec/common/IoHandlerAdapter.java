package com.lxt2.protocol.codec.common;

import com.galmetec.codec.PackageCodec;
import com.lxt2.protocol.cbip10.*;
import com.lxt2.protocol.cbip20.CbipDeliver;
import com.lxt2.protocol.cbip20.CbipLoginResp;
import com.lxt2.protocol.cbip20.CbipSubmitResp;

/**
 * Replacement of the lxt2 platform's handler base: the galmetec replacement's, with the CBIP
 * packets in its codec.
 */
public class IoHandlerAdapter extends com.galmetec.codec.IoHandlerAdapter {

	public IoHandlerAdapter() {
		super(new PackageCodec(Standard_Login.class, Standard_Login_Resp.class, Standard_Active.class,
				Standard_Active_Resp.class, Standard_Submit.class, Standard_Submit_Resp.class,
				Standard_Submit_Response.class, Standard_Content_MMS_Resp.class, Standard_Deliver.class,
				Standard_Deliver_Resp.class, Standard_Report.class, CbipLoginResp.class, CbipSubmitResp.class,
				CbipDeliver.class));
	}
}
