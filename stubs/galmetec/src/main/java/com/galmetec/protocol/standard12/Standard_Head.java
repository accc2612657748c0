/*
 * A packet that serializes itself by reflection. It writes a 20-byte header of length, command id
 * (the hash of the class name), status and sequence id, then each instance field of its
 * subclasses, superclass fields first and each class's fields sorted by name. readPackage reads
 * what writePackage wrote; copy moves the header and the same-named, same-typed fields from one
 * packet to another.
 */
package com.galmetec.protocol.standard12;

import com.galmetec.protocol.base.IDataPackage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement of the maker's Standard 1.2 packet header. A packet is: length, command id, command
 * status, sequence id, then the fields of its own class (superclass fields first, each class's in
 * name order; strings as UTF-8 with a length, -1 for null). The command id is the hash of the
 * packet's class name.
 */
public class Standard_Head implements IDataPackage {

	public static final int HEAD_LENGTH = 20;

	private int commandStatus;
	private long sequenceId;

	public Standard_Head() {
	}

	public Standard_Head(long sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getCmdId() {
		return getClass().getName().hashCode();
	}

	public int getCommandStatus() {
		return commandStatus;
	}

	public void setCommandStatus(int commandStatus) {
		this.commandStatus = commandStatus;
	}

	public long getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(long sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getPackageLength() {
		return HEAD_LENGTH + body().length;
	}

	public void writePackage(ByteBuffer buf) {
		byte[] body = body();
		// Example: a Standard_Report with destMobile "138" and a null stat has a body of 4+3 bytes
		// plus 4 for the -1, so 11 bytes, and a length of 31.
		buf.putInt(HEAD_LENGTH + body.length).putInt(getCmdId()).putInt(commandStatus).putLong(sequenceId).put(body);
	}

	/**
	 * Reads a whole packet, header included, as writePackage wrote it.
	 */
	public void readPackage(ByteBuffer buf) throws Exception {
		buf.getInt();
		buf.getInt();
		commandStatus = buf.getInt();
		sequenceId = buf.getLong();
		for (Field f : fields()) {
			Class<?> type = f.getType();
			if (type == String.class) {
				int n = buf.getInt();
				if (n >= 0) {
					byte[] b = new byte[n];
					buf.get(b);
					f.set(this, new String(b, "UTF-8"));
				}
			} else if (type == long.class) {
				f.setLong(this, buf.getLong());
			} else if (type == int.class) {
				f.setInt(this, buf.getInt());
			} else if (type == short.class) {
				f.setShort(this, buf.getShort());
			} else if (type == byte.class) {
				f.setByte(this, buf.get());
			} else if (type == boolean.class) {
				f.setBoolean(this, buf.get() != 0);
			}
		}
	}

	/**
	 * Copies the header and every field of the same name and type from another packet.
	 */
	protected void copy(Standard_Head from) {
		this.sequenceId = from.sequenceId;
		this.commandStatus = from.commandStatus;
		try {
			for (Field to : fields()) {
				for (Field f : from.fields()) {
					if (f.getName().equals(to.getName()) && f.getType() == to.getType()) {
						to.set(this, f.get(from));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Field> fields() {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = getClass(); c != Standard_Head.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			Arrays.sort(declared, new Comparator<Field>() {
				public int compare(Field a, Field b) {
					return a.getName().compareTo(b.getName());
				}
			});
			List<Field> own = new ArrayList<Field>();
			for (Field f : declared) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					own.add(f);
				}
			}
			list.addAll(0, own);
		}
		return list;
	}

	private byte[] body() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (Field f : fields()) {
				Object v = f.get(this);
				if (v instanceof String) {
					byte[] b = ((String) v).getBytes("UTF-8");
					out.writeInt(b.length);
					out.write(b);
				} else if (f.getType() == String.class) {
					out.writeInt(-1);
				} else if (v instanceof Long) {
					out.writeLong((Long) v);
				} else if (v instanceof Integer) {
					out.writeInt((Integer) v);
				} else if (v instanceof Short) {
					out.writeShort((Short) v);
				} else if (v instanceof Byte) {
					out.writeByte((Byte) v);
				} else if (v instanceof Boolean) {
					out.writeBoolean((Boolean) v);
				}
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("[sequenceId=").append(sequenceId).append(", commandStatus=").append(commandStatus);
		try {
			for (Field f : fields()) {
				sb.append(", ").append(f.getName()).append('=').append(f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sb.append(']').toString();
	}
}
