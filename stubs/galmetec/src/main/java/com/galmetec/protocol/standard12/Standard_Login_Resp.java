package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 login answer packet.
 */
public class Standard_Login_Resp extends Standard_Head {
}
