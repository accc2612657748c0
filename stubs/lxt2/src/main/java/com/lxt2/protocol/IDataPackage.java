package com.lxt2.protocol;

/**
 * Replacement of the lxt2 platform's packet interface: a packet gives its own bytes, as the
 * galmetec replacement's packets do.
 */
public interface IDataPackage extends com.galmetec.protocol.base.IDataPackage {
}
