/*
 * Adapts an IMessageTool to ISubmitSender. The send method asks the tool for the next package and
 * stamps a positive client id into the command status of the four accepted submit types. Any other
 * type gets a locally built failure response, which goes back to the tool. Exceptions from the
 * tool are logged, not thrown.
 */
package com.galmetec.client.sender;

import com.galmetec.client.api.ISubmitSender;
import com.galmetec.client.engine.IMessageTool;
import com.galmetec.protocol.standard12.Standard_Comm_Submit;
import com.galmetec.protocol.standard12.Standard_Content_MMS;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_Submit;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;
import com.galmetec.protocol.standard12.Standard_Submit_Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgSendAdapter implements ISubmitSender {
	protected static final Logger logger = LoggerFactory.getLogger(MsgSendAdapter.class);
	/**
	 * If this is null, send throws inside the try, logs the error and returns null, and receive
	 * does nothing.
	 */
	IMessageTool tool = null;
	
	/**
	 * Zero or less leaves command status untouched; with 1001, a Standard_Submit leaves send with
	 * command status 1001.
	 */
	private int clientId = 0;

	public IMessageTool getTool() {
		return tool;
	}

	public void setTool(IMessageTool tool) {
		this.tool = tool;
	}

	public Standard_Head send() {
		Standard_Head idp = null;
		try {
			idp = tool.send();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		if(idp == null){
			return idp;
		}else{
			// a positive client id is carried in the command status of outgoing packages
			if(idp instanceof Standard_Submit){
				if(clientId > 0){
					idp.setCommandStatus(clientId);
				}
				return idp;
			}else if(idp instanceof Standard_Submit_MMS){
				if(clientId > 0){
					idp.setCommandStatus(clientId);
				}
				return idp;
			}else if(idp instanceof Standard_Content_MMS){
				if(clientId > 0){
					idp.setCommandStatus(clientId);
				}
				return idp;
			}else if(idp instanceof Standard_Comm_Submit){
				if(clientId > 0){
					idp.setCommandStatus(clientId);
				}
				return idp;
			}else{
				// Unlike the other branches, this one calls the tool back with a failure response
				// before returning null.
				Standard_Submit_Response resp = new Standard_Submit_Response(idp);
				resp.setCommandStatus(-2);
				receive(idp, resp);
				return null;
			}
		}
	}

	public void receive(Standard_Head submit, Standard_Head resp){
		if(tool != null){
			try {
				tool.receive(submit, resp);
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
		}
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

}
