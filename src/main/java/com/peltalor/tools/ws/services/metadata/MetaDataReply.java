/*
 * Holds the field metadata returned for a metadata query. Three static tables are built once, at
 * class load, by reflecting over the declared fields of OrderData, PositionData and PriceData;
 * MetaDataSolver copies one of them into the per-reply metaDataList.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.webserver.XReply;

/**
 * MetaData reply class
 */
public class MetaDataReply extends XReply {
    transient static final MetaData[] orderDataList = WsUtil.toMetaData(OrderData.class.getDeclaredFields());
    transient static final MetaData[] positionDataList = WsUtil.toMetaData(PositionData.class.getDeclaredFields());
    transient static final MetaData[] priceDataList = WsUtil.toMetaData(PriceData.class.getDeclaredFields());

    /**
     * Each new instance starts with its own PriceData table until a solver replaces it.
     */
    public MetaData[] metaDataList = WsUtil.toMetaData(PriceData.class.getDeclaredFields());
}
