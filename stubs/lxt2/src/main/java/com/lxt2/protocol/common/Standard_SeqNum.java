package com.lxt2.protocol.common;

/**
 * Replacement of the lxt2 platform's sequence helper, computed as the galmetec replacement's.
 */
public class Standard_SeqNum extends com.galmetec.protocol.standard12.Standard_SeqNum {
}
