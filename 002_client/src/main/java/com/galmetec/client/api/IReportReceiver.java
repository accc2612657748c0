/*
 * Callback interface that hands client code the Standard_Head reply to a submitted mt or ds
 * message.
 */
package com.galmetec.client.api;

import com.galmetec.protocol.standard12.Standard_Head;

public interface IReportReceiver {

    /**
     * 接收到mt或ds成功回复
     */
    public void receive(Standard_Head report);
}
