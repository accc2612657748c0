/*
 * Base for a client that supplies outgoing packages and takes responses, delivers and reports
 * through four abstract hooks. The send method passes on null and the three submit package types
 * unchanged, and answers any other type locally with a failure response. Each receive overload
 * forwards to exactly one hook.
 */
package com.galmetec.client.sender;

import com.galmetec.client.api.IDeliverReceiver;
import com.galmetec.client.api.IReportReceiver;
import com.galmetec.client.api.ISubmitSender;
import com.galmetec.protocol.standard12.Standard_Content_MMS;
import com.galmetec.protocol.standard12.Standard_Deliver;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_Submit;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;
import com.galmetec.protocol.standard12.Standard_Submit_Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClient implements ISubmitSender, IDeliverReceiver, IReportReceiver{
	protected static final Logger logger = LoggerFactory.getLogger(AbstractClient.class);

	abstract public Standard_Head sendSubmit();
	abstract public void receiveResponse(Standard_Head submit,Standard_Head resp);
	abstract public void receiveDeliver(Standard_Head obj);
	abstract public void receiveReport(Standard_Head obj);
	
	public Standard_Head send() {
		Standard_Head idp = sendSubmit();
		if(idp == null){
			return idp;
		}else{
			if(idp instanceof Standard_Submit){
				return idp;
			}else if(idp instanceof Standard_Submit_MMS){
				return idp;
			}else if(idp instanceof Standard_Content_MMS){
				return idp;
			}else{
				// unsupported package type: answer it locally with a failure response
				Standard_Submit_Response resp = new Standard_Submit_Response(idp);
				resp.setCommandStatus(-2);
				// The failure response reaches receiveResponse right away, so the subclass sees
				// the package answered. The method then returns null, the same result as when
				// sendSubmit has nothing to send.
				receive(idp, resp);
				logger.error(idp.toString());
				return null;
			}
		}
	}

	public void receive(Standard_Head submit, Standard_Head resp){
		receiveResponse(submit, resp);
	}

	public void receive(Standard_Deliver obj) {
		receiveDeliver(obj);
	}

	/**
	 * This overload receives reports. A Standard_Deliver argument picks the more specific overload
	 * above, since Java chooses overloads by static type.
	 */
	public void receive(Standard_Head obj) {
		receiveReport(obj);
	}
}
