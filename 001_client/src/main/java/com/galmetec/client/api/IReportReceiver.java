/*
 * Callback contract that takes one Report per receive call.
 */
package com.galmetec.client.api;

import com.lxt2.base.persist.Report;

public interface IReportReceiver {

    public void receive(Report report);
}
