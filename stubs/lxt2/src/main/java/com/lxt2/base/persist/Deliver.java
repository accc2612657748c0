package com.lxt2.base.persist;

import com.lxt2.base.IEntity;

/**
 * Replacement of the lxt2 platform's deliver entity.
 */
public class Deliver implements IEntity {

	private long sid;
	private byte gatewayID;
	private String mobile;
	private String content;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void sid(long sid) {
		this.sid = sid;
	}
	
	public String toString() {
		return "Deliver[sid=" + sid + ", gatewayID=" + gatewayID + ", mobile=" + mobile + ", content=" + content + "]";
	}
}
