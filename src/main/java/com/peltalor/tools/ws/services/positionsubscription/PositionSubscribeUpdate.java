/*
 * The changes of one position subscription, split into new and changed positions; it has no array
 * for removed ones.
 */
package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.update.UpdateData;

public class PositionSubscribeUpdate extends UpdateData
{
  public PositionData[] newPositions;
  public PositionData[] changedPositions;
}
