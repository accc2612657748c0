/*
 * A MINA DemuxingIoHandler that adds PackageCodec as the filter "codec" on each new session; sent
 * IoBuffers skip the sent-handler lookup.
 */
package com.galmetec.codec;

import com.galmetec.protocol.gtja.Standard_Gtja_Login;
import com.galmetec.protocol.standard12.*;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.handler.demux.DemuxingIoHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacement of the maker's handler base: a MINA DemuxingIoHandler that puts the packet codec on
 * each session it creates. A raw IoBuffer, written already encoded, has no sent handler to find.
 */
public class IoHandlerAdapter extends DemuxingIoHandler {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private final ProtocolCodecFactory codec;

	public IoHandlerAdapter() {
		this(new PackageCodec(Standard_Login.class, Standard_Gtja_Login.class, Standard_Login_Resp.class,
				Standard_Active.class, Standard_Active_Resp.class, Standard_Comm_Submit.class,
				Standard_Submit.class, Standard_Submit_MMS.class, Standard_Content_MMS.class,
				Standard_Content_MMS_Resp.class, Standard_Submit_Resp.class, Standard_Submit_Response.class,
				Standard_Deliver.class, Standard_Report.class, Standard_Report_Old.class,
				Standard_Inner_Report.class, Standard_Report_Resp.class));
	}

	protected IoHandlerAdapter(ProtocolCodecFactory codec) {
		this.codec = codec;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		session.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if (!(message instanceof IoBuffer)) {
			super.messageSent(session, message);
		}
	}
}
