package com.galmetec.codec.submit;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Submit;

/**
 * Replacement of the maker's handler of a sent Standard_Submit.
 */
public class StandardSubmitHandler extends CommonHandler<Standard_Submit> {
}
