/*
 * Sends an extended login, a Standard_Gtja_Login, instead of the standard one. sessionOpened calls
 * superSessionOpened so that the parent's own login write is skipped, then builds the login from
 * the parent's client id, name, password and session type plus clientType, dbName, the configured
 * IP and the MAC found for that IP. The idle-time resend in ClientIoHandler still sends its own
 * Standard_Login, because that builder is private to the parent.
 */
package com.galmetec.client.handler.gtja;

import com.galmetec.client.MsgConstant;
import com.galmetec.client.handler.ClientIoHandler;
import com.galmetec.protocol.gtja.Standard_Gtja_Login;
import com.galmetec.protocol.standard12.Standard_SeqNum;
import com.galmetec.util.MacAddress;

import org.apache.mina.core.session.IoSession;

/**
 * 发送扩展登录信息的handler
 */
public class GtjaIoHandler extends ClientIoHandler
{
    /**
     * Client type defaults to 1; the strings default to empty.
     */
    private short  clientType = 1;
    private String dbName     = "";
    private String reserve    = "";
    private String ipAddress  = "";
    
    @Override
    public void sessionOpened(IoSession session) throws Exception 
    {
        super.superSessionOpened(session);
        Standard_Gtja_Login login = getStandard_Login();
        session.write(login);
        session.setAttribute(MsgConstant.LOGIN, login);
        logger.info("发送登录信息");
    }
    
    private Standard_Gtja_Login getStandard_Login() throws Exception
    {
        Standard_Gtja_Login sl = new Standard_Gtja_Login(Standard_SeqNum.computeSequence(getClientId()));
        sl.setClientID(getClientId());
        sl.setUserName(getLoginName());
        sl.setPassWord(getPassword());
        sl.setCommandStatus(getSessionType());
        sl.setClientType(clientType);
        // The length field is the character count of dbName cast to short, so dbName must not be
        // null.
        sl.setDbNameLength((short)dbName.length());
        sl.setDbName(dbName);
        sl.setIp(ipAddress);
        // MacAddress.getMac looks up the MAC address using the configured ipAddress.
        sl.setMacAddress(MacAddress.getMac(ipAddress));
        sl.setReserve(reserve);
        return sl;
    }

    public short getClientType()
    {
        return clientType;
    }

    public void setClientType(short clientType)
    {
        this.clientType = clientType;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public String getReserve()
    {
        return reserve;
    }

    public void setReserve(String reserve)
    {
        this.reserve = reserve;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

}
