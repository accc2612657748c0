package com.galmetec.client.api;

import com.lxt2.base.persist.Resp;

/**
 * Outbound submit source: S is the message, R the response.
 */
public interface ISubmitSender<S,R> {

    /**
     * 发送消息
     */
    public S send();

    /**
     * 消息发送结果
     * 
     * @param submit
     * @param result
     */
    public void receive(S submit, R result);

    /**
     * 应答错误，是否重发
     * 
     * @param resp
     */
    public boolean checkReSend(Resp resp);
}
