package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 heartbeat answer packet.
 */
public class Standard_Active_Resp extends Standard_Head {
}
