/*
 * Extends Standard_Login with six set-only fields, serialized after the inherited fields in name
 * order.
 */
package com.galmetec.protocol.gtja;

import com.galmetec.protocol.standard12.Standard_Login;

/**
 * Replacement of the maker's extended login packet.
 */
public class Standard_Gtja_Login extends Standard_Login {

	private short clientType;
	private short dbNameLength;
	private String dbName;
	private String ip;
	private String macAddress;
	private String reserve;

	public Standard_Gtja_Login() {
	}

	public Standard_Gtja_Login(long sequenceId) {
		super(sequenceId);
	}

	public void setClientType(short clientType) {
		this.clientType = clientType;
	}

	public void setDbNameLength(short dbNameLength) {
		this.dbNameLength = dbNameLength;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
}
