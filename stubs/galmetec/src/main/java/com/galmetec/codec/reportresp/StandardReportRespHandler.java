package com.galmetec.codec.reportresp;

import com.galmetec.codec.CommonHandler;
import com.galmetec.protocol.standard12.Standard_Report_Resp;

/**
 * Replacement of the maker's handler of a sent Standard_Report_Resp.
 */
public class StandardReportRespHandler extends CommonHandler<Standard_Report_Resp> {
}
