/*
 * Turns an outgoing submit into the concrete submit type to send. A Standard_Comm_Submit is copied
 * into a Standard_Submit or Standard_Submit_MMS according to its message format, with a product ID
 * parsed from its service code, or becomes null for an unsupported format. A Standard_Submit is
 * adjusted in place, and any other object passes through unchanged.
 */
package com.galmetec.client.util;

import com.galmetec.client.MsgConstant;
import com.galmetec.protocol.standard12.Standard_Comm_Submit;
import com.galmetec.protocol.standard12.Standard_Head;
import com.galmetec.protocol.standard12.Standard_Login;
import com.galmetec.protocol.standard12.Standard_Submit;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;
import com.galmetec.protocol.util.MsgFmtUtil;
import com.galmetec.util.Security;

import org.apache.mina.core.session.IoSession;

public class StdCommSubmitService {
	
	public static Standard_Head convertSubmit(Standard_Head obj, IoSession session, boolean ecType)
	{
		if(obj instanceof Standard_Comm_Submit){
			Standard_Comm_Submit scs = (Standard_Comm_Submit)obj;
			if(MsgFmtUtil.isSms(scs.getMessageFormat())){
				Standard_Submit sb = new Standard_Submit(scs);
				try{
					// A service code that is not a decimal integer, including null, gives product
					// ID 0 instead of an exception.
					sb.setProductID(Integer.parseInt(scs.getServiceCode()));
				}catch(NumberFormatException e){
					sb.setProductID(0);
				}
				if(MsgFmtUtil.isDes(scs.getMessageFormat())){
					// Expects the session to hold a Boolean under IS_SECURITY and, when it is
					// true, a Standard_Login under LOGIN whose DES key encrypts the content.
					boolean isSecurity = ((Boolean)session.getAttribute(MsgConstant.IS_SECURITY)).booleanValue();
					if(isSecurity){
						Standard_Login login = (Standard_Login) session.getAttribute(MsgConstant.LOGIN);
						String sKey = login.getDesKey();
						String enStr = Security.encrypt(sb.getContentString(), sKey);
						sb.setContentString(enStr);
					}else{
						// Without security the content stays plain and only format codes 0x29 and
						// 42 are remapped; other DES formats keep their code.
						if(sb.getMessageFormat() == 0x29){
							sb.setMessageFormat((short)0x0f);
						}
						else if(sb.getMessageFormat() == 42){
							sb.setMessageFormat((short)0x20);
						}
					}
				}
				return sb;
			}else if(MsgFmtUtil.isMms(scs.getMessageFormat())){
				// With ecType set, MMS content is still sent as a plain Standard_Submit.
				if(ecType){
					Standard_Submit sb = new Standard_Submit(scs);
					try{
						sb.setProductID(Integer.parseInt(scs.getServiceCode()));
					}catch(NumberFormatException e){
						sb.setProductID(0);
					}
					return sb;
				}else{
					Standard_Submit_MMS sb = new Standard_Submit_MMS(scs);
					try{
						sb.setProductID(Integer.parseInt(scs.getServiceCode()));
					}catch(NumberFormatException e){
						sb.setProductID(0);
					}
					return sb;
				}
			}else if(MsgFmtUtil.isWappush(scs.getMessageFormat())){
				try{
					// Unlike the other branches, the product ID is set on the source before it is
					// copied.
					scs.setProductID(Integer.parseInt(scs.getServiceCode()));
				}catch(NumberFormatException e){
					scs.setProductID(0);
				}
				return new Standard_Submit(scs);	
			}
			// unsupported message format
			return null;
		}else if(obj instanceof Standard_Submit){
			Standard_Submit ss = (Standard_Submit)obj;
			// Applies the same DES handling as the SMS branch, in place on the given object.
			if(MsgFmtUtil.isDes(ss.getMessageFormat())){
				boolean isSecurity = ((Boolean)session.getAttribute(MsgConstant.IS_SECURITY)).booleanValue();
				if(isSecurity){
					Standard_Login login = (Standard_Login) session.getAttribute(MsgConstant.LOGIN);
					String sKey = login.getDesKey();
					String enStr = Security.encrypt(ss.getContentString(), sKey);
					ss.setContentString(enStr);
				}else{
					if(ss.getMessageFormat() == 0x29){
						ss.setMessageFormat((short)0x0f);
					}
					else if(ss.getMessageFormat() == 42){
						ss.setMessageFormat((short)0x20);
					}
				}
			}
			return ss;
		}
		return obj;
	}
}
