/*
 * A reply that holds FillData entries; ClassGraph reaches FillData through this array field.
 */
package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.tools.ws.services.dataobjects.FillData;
import com.peltalor.tools.ws.webserver.XReply;

public class FillReportReply extends XReply
{
  public FillData[] fillReport;
}
