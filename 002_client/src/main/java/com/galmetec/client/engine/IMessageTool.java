package com.galmetec.client.engine;

import com.galmetec.protocol.standard12.Standard_Head;

/**
 * Pairs an outgoing request with the reply or pushed message later passed to receive.
 */
public interface IMessageTool {
	
	/**
	 * 发送mt,ds等信息，不需要等待返回
	 */
	public Standard_Head send();

    /**
     * 消息回复处理
     * 
     * @param head 请求消息对象
     * @param response 提交返回或主动推送
     */
    public void receive(Standard_Head head, Standard_Head response);

}
