/*
 * Serializes a protocol package into a buffer sized by its declared length and writes it to a MINA
 * session, optionally blocking until the write finishes; toDebugString formats the outgoing buffer
 * for the debug log.
 */
package com.galmetec.client.util;

import com.lxt2.protocol.IDataPackage;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendUtil {
	static Logger log=LoggerFactory.getLogger(SendUtil.class);
	/**
	 * 发送消息。
	 * @param session 链接
	 * @param packet  数据包
	 * @param isJoin  true 判断是否发送成功(但并非读取到返回值)。
	 * @return        是否发送成功
	 */
	public static boolean sessionWrite(IoSession session,IDataPackage packet,boolean isJoin) throws Exception{
		boolean flag = false;
		// With more than 100 writes already queued, the package is neither serialized nor sent,
		// and false is returned.
		if(session.getScheduledWriteMessages()>100){
			return flag;
		}
		ByteBuffer buf = ByteBuffer.allocate(packet.getPackageLength());
		packet.writePackage(buf);
		// Flip sets the limit to the bytes the package wrote and the position to zero, so only
		// those bytes are sent.
		buf.flip();
		IoBuffer ioBuf = IoBuffer.wrap(buf);
		if(log.isDebugEnabled()){
			log.debug(toDebugString(ioBuf));
		}
		WriteFuture wf = session.write(ioBuf);
		// When waiting, the result is true only if the write succeeded; otherwise true means only
		// that the write was queued.
		if(isJoin){
			wf.awaitUninterruptibly();
			flag = wf.isWritten();
		}else{
			flag = true;
		}
		return flag;
	}
	public static  String toDebugString(IoBuffer iobuf) {
        StringBuilder buf = new StringBuilder();
        buf.append("[pos="); //$NON-NLS-1$
        buf.append(iobuf.position());
        buf.append(" lim="); //$NON-NLS-1$
        buf.append(iobuf.limit());
        buf.append(" cap="); //$NON-NLS-1$
        buf.append(iobuf.capacity());
        buf.append(": "); //$NON-NLS-1$
        buf.append(iobuf.getHexDump(iobuf.limit()));
        buf.append(']');
        return buf.toString();
	}
}
