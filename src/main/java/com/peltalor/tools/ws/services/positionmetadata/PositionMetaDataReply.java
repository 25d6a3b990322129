/*
 * Carries metadata for each declared field of PositionData, built by WsUtil.toMetaData when an
 * instance is created.
 */
package com.peltalor.tools.ws.services.positionmetadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.webserver.XReply;

public class PositionMetaDataReply extends XReply {
	public MetaData[] positionMetaData =
		WsUtil.toMetaData(PositionData.class.getDeclaredFields());
}
