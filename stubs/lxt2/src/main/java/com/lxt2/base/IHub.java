package com.lxt2.base;

/**
 * Replacement of the lxt2 platform's hub that takes the entities a gateway brings in.
 */
public interface IHub {

	public void enter(IEntity entity, boolean persist);
}
