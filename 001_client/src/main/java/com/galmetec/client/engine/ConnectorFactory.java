/*
 * Holds connection settings and builds ClientConnector instances from them. init looks up a
 * gateway entry through GatewayXmlParser and overrides host, port and count only with usable
 * configured values. It then initialises the handler when it is a ClientIoHandler. The parser,
 * gatewayId, nodeGatewayID and handler must be set before init, and buildConnector should be
 * called after it, because buildConnector reads whatever host, port and handler the factory holds
 * at that moment.
 */
package com.galmetec.client.engine;

import com.lxt2.gateway.parse.GatewayXmlParser;
import com.lxt2.gateway.xmlentity.CbipEntity;
import com.lxt2.gateway.xmlentity.OperatorConfig;
import com.galmetec.client.handler.ClientIoHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.service.IoHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorFactory {
    private Logger logger = LoggerFactory.getLogger(ConnectorFactory.class);
    /**
     * Defaults to 1, and init replaces it with the configured processor count when that is
     * positive. buildConnector does not read it; callers do.
     */
    private int count = 1; // 创建连接数量
    private String host; // 目标地址
    private int port; // 端口号
    private IoHandler handler; // MINA处理器
    private Integer gatewayId;
    /**
     * 0 means the gateway is looked up by gatewayId alone. Any other value prefixes the lookup id.
     */
    private int nodeGatewayID = 0;

    private GatewayXmlParser gatewayXmlParser;

    public void init() {

        try {
            CbipEntity cbipEntity = null;
            String id = "";
            // Example: node 3 with gateway 5 gives id "305", and node 3 with gateway 12 gives
            // "312". Gateway ids below 10 get a leading zero. A null gatewayId fails on unboxing
            // and ends in the catch block.
            if(getNodeGatewayID()!=0){
                if(getGatewayId()<10){
                    id = getNodeGatewayID() + "0" + getGatewayId();
                }else{
                    id = getNodeGatewayID() + String.valueOf(getGatewayId());
                }
                cbipEntity = (CbipEntity) gatewayXmlParser.getEntity(Integer.parseInt(id));
            }else{
                cbipEntity = (CbipEntity) gatewayXmlParser.getEntity(getGatewayId());
            }

            OperatorConfig config = cbipEntity.getOperatorConfig();
            CbipEntity.CbipExtendData extendData = (CbipEntity.CbipExtendData) cbipEntity.getExtendData();

            logger.error("网关:" + gatewayId + "加载配置文件失败.", cbipEntity.toString());
            logger.error("网关:" + gatewayId + "加载配置文件失败.", config.toString());


            String host = config.getServerIP();
            int port = config.getServerPort();
            int count = extendData.getCountProcessor();
            // Configured values replace the injected ones only when non-empty or positive.
            // Otherwise the injected values stay.
            if (StringUtils.isNotEmpty(host)) {
                setHost(host);
            }
            if (port > 0) {
                setPort(port);
            }

            if (count > 0) {
                setCount(count);
            }

            // Runs only after the lookup succeeded, since any earlier exception skips to the catch
            // block.
            if(handler instanceof ClientIoHandler){
                ((ClientIoHandler)handler).init();
            }

        } catch (Exception e) {
            // Failures are only logged. init returns normally, and the factory keeps whatever
            // values it held when the failure occurred.
            logger.error("网关:" + gatewayId + "加载配置文件失败.", e);
        }
    }


    /**
     * 创建连接器
     * 
     * 
     */

    public ClientConnector buildConnector() {
        // Each call makes a new ClientConnector that shares the same handler instance.
        return new ClientConnector(getHost(), getPort(), getHandler());
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public IoHandler getHandler() {
        return handler;
    }

    public void setHandler(IoHandler handler) {
        this.handler = handler;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public void setGatewayId(Integer gatewayId) {
        this.gatewayId = gatewayId;
    }

    public Integer getGatewayId() {
        return gatewayId;
    }

    public void setGatewayXmlParser(GatewayXmlParser gatewayXmlParser) {
        this.gatewayXmlParser = gatewayXmlParser;
    }


    public GatewayXmlParser getGatewayXmlParser() {
        return gatewayXmlParser;
    }

    public int getNodeGatewayID() {
        return nodeGatewayID;
    }

    public void setNodeGatewayID(int nodeGatewayID) {
        this.nodeGatewayID = nodeGatewayID;
    }
}
