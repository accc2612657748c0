package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 status report answer packet.
 */
public class Standard_Report_Resp extends Standard_Head {
}
