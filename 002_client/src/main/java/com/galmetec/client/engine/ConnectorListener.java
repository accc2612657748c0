package com.galmetec.client.engine;

/**
 * 客户端连接监听接口
 * 
 * 
 */
public interface ConnectorListener {

    /**
     * 连接器已终止时调用
     */
    public void connectorTerminated(ClientConnector connector);

}
