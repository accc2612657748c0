package com.lxt2.base.persist;

import com.lxt2.base.IEntity;

/**
 * Replacement of the lxt2 platform's status report entity.
 */
public class Report implements IEntity {

	private long sid;
	private String msgID;
	private String mobile;
	private String stat;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public void sid(long sid) {
		this.sid = sid;
	}
	
	public String toString() {
		return "Report[sid=" + sid + ", msgID=" + msgID + ", mobile=" + mobile + ", stat=" + stat + "]";
	}
}
