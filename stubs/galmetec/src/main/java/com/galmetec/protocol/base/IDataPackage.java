package com.galmetec.protocol.base;

import java.nio.ByteBuffer;

/**
 * Replacement of the maker's packet interface: a packet gives its own bytes.
 */
public interface IDataPackage {

	public int getPackageLength();

	public void writePackage(ByteBuffer buf);
}
