/*
 * Reply describing PriceData's fields, built by converting PriceData's declared fields into
 * MetaData entries through WsUtil whenever a reply instance is constructed.
 */
package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.webserver.XReply;

public class PriceMetaDataReply extends XReply {

  public MetaData[] priceMetaData;
  
  public PriceMetaDataReply() {
    priceMetaData = WsUtil.toMetaData(PriceData.class.getDeclaredFields());
  }

}
