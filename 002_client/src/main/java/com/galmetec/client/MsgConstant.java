/*
 * String keys under which per-session values are stored in and read from MINA session attributes,
 * plus the two boolean values of the encoding flag. ClientIoHandler writes most of these keys when
 * a session is created, and ClientConnector reads SESSION_TYPE and SENDER to decide whether a
 * session counts as logged in.
 */
package com.galmetec.client;

public class MsgConstant
{
    /**
     * session 参数
     */
    public static String       KEY_WINDOWSIZE  = "Key_WindowSize";
    public static String       SESSION_TYPE    = "SessionType";

    public static final String CONNECT_FLAG    = "ConnectFlag";
    public static final String EC_TYPE         = "ecType";
    /**
     * 清理缓存信息的时间间隔
     */
    public static final String CLEAR_SLEEP_TIME = "clearSleepTime";
    /**
     * 清理缓存信息的超时时间
     */
    public static final String CLEAR_TIMEOUT   = "clearTimeOut";

    /**
     * 是否需要校验
     */
    public static final String IS_SECURITY     = "IS_SECURITY";
    /**
     * EC_OLD and EC_NEW are the two values stored under EC_TYPE; ClientIoHandler starts with
     * EC_NEW unless setEcType changes it.
     */
    public static final boolean EC_OLD         = true;
    public static final boolean EC_NEW         = false;

    public static final String LOGIN = "LOGIN";
    public static final String SENDER = "sender";

    /**
     * 断链后重发消息标志
     */
    public static final String RESEND = "reSend";

    public static final String COAGENT_LOGGER = "CoagentLogger";
}
