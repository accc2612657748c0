package com.lxt2.base.persist;

import com.lxt2.base.IEntity;
import com.lxt2.base.util.Timestamp;

/**
 * Replacement of the lxt2 platform's submit answer entity.
 */
public class Resp implements IEntity {

	private long sid;
	private long submitSid;
	private String msgID;
	private Timestamp respRecvTime;
	private byte respStatus;

	public Resp(long sid) {
		this.sid = sid;
	}

	public Resp(long sid, Submit submit) {
		this(sid);
		this.submitSid = submit.getSid();
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public long getSubmitSid() {
		return submitSid;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public Timestamp getRespRecvTime() {
		return respRecvTime;
	}

	public void setRespRecvTime(Timestamp respRecvTime) {
		this.respRecvTime = respRecvTime;
	}

	public byte getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(byte respStatus) {
		this.respStatus = respStatus;
	}

	public String toString() {
		return "Resp[sid=" + sid + ", submitSid=" + submitSid + ", msgID=" + msgID + ", respRecvTime=" + respRecvTime + ", respStatus=" + respStatus + "]";
	}
}
