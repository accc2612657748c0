package com.galmetec.codec.deliverresp;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Deliver;

/**
 * Replacement of the maker's handler of a sent Standard_Deliver.
 */
public class StandardDeliverRespHandler extends CommonHandler<Standard_Deliver> {
}
