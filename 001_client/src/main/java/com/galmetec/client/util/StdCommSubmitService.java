/*
 * Prepares an outgoing submit for a session when its format counts as DES. If the session is
 * flagged as secure, the content is encrypted with the DES key of the session's login; on other
 * sessions format 41 becomes 15 and 42 becomes 32. Other submits and all other messages pass
 * through unchanged.
 */
package com.galmetec.client.util;

import com.lxt2.protocol.IApiLogin;
import com.lxt2.protocol.cbip10.MsgFmtUtil;
import com.lxt2.protocol.cbip10.Standard_Submit;
import com.lxt2.protocol.common.Standard_Head;
import com.galmetec.util.Security;

import org.apache.mina.core.session.IoSession;

public class StdCommSubmitService {

	/**
	 * 用来判断消息如何发送，以及发送的对应Session的处理
	 * 
	 * @param obj     报文
	 * @param session 连接
	 * @param ecType  VPN接入方式
	 */
	public static Standard_Head convertSubmit(Standard_Head obj,IoSession session,boolean ecType){
		if(obj instanceof Standard_Submit){
			Standard_Submit ss =(Standard_Submit) obj;
			// 判断是否为加密信息
			if(MsgFmtUtil.isDes(ss.getMessageFormat())){
				// 如果为加密信息，则判断是否为扩展协议的客户端接入
				boolean isSecurity = (Boolean)session.getAttribute(MsgConstant.IS_SECURITY);
				// The session must carry IS_SECURITY as a Boolean, because unboxing a missing
				// attribute throws NullPointerException.
				if(isSecurity){
					// 扩展协议的加密传输，需要启动加密传送。
					IApiLogin login = (IApiLogin)session.getAttribute(MsgConstant.LOGIN);
					// 用des key进行加密
					String sKey = login.getDesKey();
					String enStr = Security.encrypt(ss.getContentString(), sKey);
					// The encrypted text replaces the content on the same object, which is then
					// returned.
					ss.setContentString(enStr);
				}else if(ss.getMessageFormat()==41){
					// 非加密接入时，将加密格式换成对应的普通格式
					ss.setMessageFormat((short)15);
				}else if(ss.getMessageFormat()==42){
					ss.setMessageFormat((short)32);
				}

			}
			return ss;
		}
		return obj;
	}
}
