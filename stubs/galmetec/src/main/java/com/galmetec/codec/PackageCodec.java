/*
 * Encodes a packet from its own writePackage bytes; decodes a frame once its leading int length
 * has arrived, picks the class by the next int, and throws on an unregistered id.
 */
package com.galmetec.codec;

import com.galmetec.protocol.base.IDataPackage;
import com.galmetec.protocol.standard12.Standard_Head;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Replacement of the maker's protocol codec: encodes any packet by its own bytes and decodes the
 * packets of the classes it is given, found by the command id in their header.
 */
public class PackageCodec implements ProtocolCodecFactory {

	private final Map<Integer, Class<?>> packets = new HashMap<Integer, Class<?>>();

	public PackageCodec(Class<?>... types) {
		try {
			for (Class<?> type : types) {
				packets.put(((Standard_Head) type.newInstance()).getCmdId(), type);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public ProtocolEncoder getEncoder(IoSession session) {
		return new ProtocolEncoderAdapter() {
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
				IDataPackage packet = (IDataPackage) message;
				IoBuffer buf = IoBuffer.allocate(packet.getPackageLength());
				packet.writePackage(buf.buf());
				buf.flip();
				out.write(buf);
			}
		};
	}

	public ProtocolDecoder getDecoder(IoSession session) {
		return new CumulativeProtocolDecoder() {
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				if (in.remaining() < 4 || in.remaining() < in.getInt(in.position())) {
					return false;
				}
				int length = in.getInt(in.position());
				Class<?> type = packets.get(in.getInt(in.position() + 4));
				ByteBuffer packet = in.buf().slice();
				packet.limit(length);
				in.skip(length);
				if (type == null) {
					throw new ProtocolDecoderException("unknown command id " + packet.getInt(4));
				}
				Standard_Head head = (Standard_Head) type.newInstance();
				head.readPackage(packet);
				out.write(head);
				return true;
			}
		};
	}
}
