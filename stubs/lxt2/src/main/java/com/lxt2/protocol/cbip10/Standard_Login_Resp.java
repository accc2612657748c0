package com.lxt2.protocol.cbip10;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 1.0 login answer packet.
 */
public class Standard_Login_Resp extends Standard_Head {
}
