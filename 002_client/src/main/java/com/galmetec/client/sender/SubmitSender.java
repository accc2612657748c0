/*
 * Builds the same text submit to one fixed mobile number on each call, pausing 100 ms first, and
 * returns it for the first 50 calls only. After that it returns null. Responses are only printed
 * to standard output.
 */
package com.galmetec.client.sender;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_SeqNum;
import com.galmetec.protocol.standard12.Standard_Submit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitSender implements ISubmitSender {
	protected static final Logger logger = LoggerFactory.getLogger(SubmitSender.class);
	
	public Standard_Head send() {
		Standard_Submit ssm = new Standard_Submit();
		ssm.setSrcNumber("");
		ssm.setMessagePriority((short)2);
		ssm.setReportType((short)1);
		ssm.setMessageFormat((short)42);
		ssm.setSrcSequenceId(System.currentTimeMillis());
		ssm.setContentString("hello");
		ssm.setDestMobile("13000000000");
		ssm.setProductID(3);
		try {
			// Each message gets its own sequence id, computed from client id 1001.
			ssm.setSequenceId(Standard_SeqNum.computeSequence(1001));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The pause happens on every call, including calls after the fiftieth that return
			// null.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// only the first 50 calls produce a message
		sendCount += 1;
		if(sendCount <= 50){
			System.err.println("submitSender:"+sendCount);
			return ssm;
		}else{
			return null;
		}
	}

	/**
	 * Static, so the 50-message limit is shared by every SubmitSender instance.
	 */
	static long sendCount = 0;

	public void receive(Standard_Head submit, Standard_Head response) {
		System.out.println("submit==>"+submit);
	}

	/**
	 * Prints the sequence computed from 1001, the same call that send makes for each message.
	 */
	public static void main(String[] args) throws Exception {
		System.err.println(Standard_SeqNum.computeSequence(1001));
	}
}
