package com.lxt2.base.persist;

import com.lxt2.base.IEntity;

/**
 * Replacement of the lxt2 platform's submit entity.
 */
public class Submit implements IEntity {

	private long sid;
	private String mobile;
	private short messageFormat;
	private String content;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public short getMessageFormat() {
		return messageFormat;
	}

	public void setMessageFormat(short messageFormat) {
		this.messageFormat = messageFormat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String toString() {
		return "Submit[sid=" + sid + ", mobile=" + mobile + ", messageFormat=" + messageFormat + ", content=" + content + "]";
	}
}
