package com.lxt2.protocol;

/**
 * Replacement of the lxt2 platform's login interface.
 */
public interface IApiLogin extends IDataPackage {

	public String getDesKey();
}
