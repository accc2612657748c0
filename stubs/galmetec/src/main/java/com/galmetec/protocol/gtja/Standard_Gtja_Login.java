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

	public short getClientType() {
		return clientType;
	}

	public void setClientType(short clientType) {
		this.clientType = clientType;
	}

	public short getDbNameLength() {
		return dbNameLength;
	}

	public void setDbNameLength(short dbNameLength) {
		this.dbNameLength = dbNameLength;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
}
