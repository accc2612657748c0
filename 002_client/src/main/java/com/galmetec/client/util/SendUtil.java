/*
 * Serialises a protocol package into a heap buffer and writes it to a MINA session, optionally
 * waiting for the write to finish; toDebugString renders a buffer's position, limit, capacity and
 * hex dump for debug logging.
 */
package com.galmetec.client.util;

import com.galmetec.protocol.base.IDataPackage;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendUtil {

	static Logger log = LoggerFactory.getLogger(SendUtil.class);
	
	/**
	 * Returns false without writing when more than 100 writes are already queued on the session;
	 * otherwise true when isJoin is false, or, when it waited, whether the write succeeded.
	 */
	public static boolean sessionWrite(IoSession session,IDataPackage ch, boolean isJoin) throws Exception {

		boolean flag = false;

		if (session.getScheduledWriteMessages() > 100) // 写队列积压过多
			return flag;

		// getPackageLength must cover every byte writePackage puts, or the put overflows the
		// buffer; flip then sets the limit to the bytes written and the position to 0.
		ByteBuffer buf = ByteBuffer.allocate(ch.getPackageLength());
		ch.writePackage(buf);
		buf.flip();

		IoBuffer ioBuf = IoBuffer.wrap(buf);
		if(log.isDebugEnabled())
			log.debug(SendUtil.toDebugString(ioBuf));
		
		WriteFuture wf = session.write(ioBuf);

			if (isJoin) {
				wf.awaitUninterruptibly();
				flag = wf.isWritten();
			} else {
				flag = true;
			}

		return flag;
	}
	
	public static String toDebugString(IoBuffer iobuf) {
		StringBuilder buf = new StringBuilder();
		buf.append("[pos=");
		buf.append(iobuf.position());
		buf.append(" lim=");
		buf.append(iobuf.limit());
		buf.append(" cap=");
		buf.append(iobuf.capacity());
		buf.append(": ");
		// Dumps at most limit bytes, starting at the current position.
		buf.append(iobuf.getHexDump(iobuf.limit()));
		buf.append(']');
		return buf.toString();
	}

}
