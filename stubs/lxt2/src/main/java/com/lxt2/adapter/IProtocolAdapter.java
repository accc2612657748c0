package com.lxt2.adapter;

/**
 * Replacement of the lxt2 platform's adapter between a packet P and an entity E.
 */
public interface IProtocolAdapter<P, E> {

	public E toPersistent(P packet);

	public P toProtocol(E entity);
}
