package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP heartbeat answer packet.
 */
public class Standard_Active_Resp extends Standard_Head {
}
