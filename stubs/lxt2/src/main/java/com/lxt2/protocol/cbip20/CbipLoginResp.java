package com.lxt2.protocol.cbip20;

import com.lxt2.protocol.common.Standard_Head;

/**
 * Replacement of the lxt2 platform's CBIP 2.0 login answer packet.
 */
public class CbipLoginResp extends Standard_Head {
}
