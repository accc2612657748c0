/*
 * Shared names. Most are session attribute keys through which the handlers and SendController pass
 * login state, window settings and the controller itself; COAGENT_LOGGER names a logger.
 */
package com.galmetec.client.util;

public class MsgConstant {

    public final static String CONNECT_FLAG = "ConnectFlag";

    public static String KEY_WINDOWSIZE = "Key_WindowSize";

    public static String SESSION_TYPE = "SessionType";

    /**
     * The attribute under this key is read as a Boolean and passed to submit conversion.
     */
    public final static String EC_TYPE = "ecType";

    public final static String CLEAR_SLEEP_TIME = "clearSleepTime";

    public final static String CLEAR_TIMEOUT = "clearTimeOut";
    
    public final static String IS_SECURITY = "IS_SECURITY";

    public final static String ACTIVE_RESP_UPDATE = "ACTIVE_RESP_UPDATE";
    
    public final static boolean EC_OLD = true;

    public final static boolean EC_NEW = false;

    public final static String LOGIN = "LOGIN";

    public final static String SENDER = "sender";

    public final static String RESEND = "reSend";
    
    public final static String RESEND_COUNT = "resend_count";
    
    public final static String COAGENT_LOGGER = "CoagentLogger";


}
