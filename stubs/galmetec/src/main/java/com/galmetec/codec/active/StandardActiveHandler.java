package com.galmetec.codec.active;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Active;

/**
 * Replacement of the maker's handler of a sent Standard_Active.
 */
public class StandardActiveHandler extends CommonHandler<Standard_Active> {
}
