package com.galmetec.codec.submitmms;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Submit_MMS;

/**
 * Replacement of the maker's handler of a sent Standard_Submit_MMS.
 */
public class StandardSubmitMMSHandler extends CommonHandler<Standard_Submit_MMS> {
}
