/*
 * Callback contract that accepts one delivered item of caller-chosen type D.
 */
package com.galmetec.client.api;

public interface IDeliverReceiver<D> {

    public void receive(D deliver);

}
