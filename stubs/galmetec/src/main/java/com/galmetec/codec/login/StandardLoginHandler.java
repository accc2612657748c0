package com.galmetec.codec.login;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Login;

/**
 * Replacement of the maker's handler of a sent Standard_Login.
 */
public class StandardLoginHandler extends CommonHandler<Standard_Login> {
}
