package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.AbstractSelectableListModel;

/**
 * Model for a contiguous 'sliding-range' of lots values, held in descending
 * order.
 */

public class LotsSlidingRangeModel
    extends AbstractSelectableListModel
{
  private int minValue;
  private int maxValue;
  private int topValue;
  private int bottomValue;

  private Integer values[];

  /**
   * Construct a new <code>LotsSlidingRangeModel</code> with the specified
   * parameters. The parameters must comply with the following rules:
   * <ul>
   *   <li>maxValue <i>greaterthanorequal</i> minValue </li>
   *   <li>initialValue not <i>greater</i> than maxValue nor <i>less</i>
   *   than minValue.</li>
   *   <li>size <i>greaterthan</i> 0</li>
   * </ul>
   * @param minValue int containing the minimum value allowed for this model.
   * @param maxValue int containing the maximum value allowed for this model.
   * @param initialValue the value initially selected.
   * @param initialLocation location of the initial value within the range,
   *                     see {@link #setSelectedValue}.
   * @param size int containing the size for the model in number of elements.
   *
   * @throws IllegalArgumentException if an invalid parameter has been passed
   *                   to the constructor.
   */
  public LotsSlidingRangeModel( int minValue, int maxValue, int initialValue,
      int initialLocation, int size)
  {
    this.maxValue = maxValue;
    this.minValue = minValue;

    // maxValue is stored before validation, but an exception here discards the whole object
    // anyway.
    if(maxValue < minValue)
      throw new IllegalArgumentException("Max value must not be less than min value");
    if(initialValue < minValue || initialValue > maxValue)
      throw new IllegalArgumentException("Initial value out of bounds");
    if(size < 1)
      throw new IllegalArgumentException("Size must not be less than 1");

    // The size field is inherited from AbstractSelectableListModel.
    this.size = size;
    values = new Integer[size];
    setSelectedValue(new Integer(initialValue), initialLocation);
  }

  /**
   * Accessor method for the array of values contained in this model.
   * @param index int with the position of the element we want to retrieve
   *              within this model's array. According to this spec, it
   *              must be a valid value bound among 0 and size() - 1
   * @return Object at the position specified.
   */
  public Object getElementAt( int index )
  {
    if(index < 0  ||  index > getSize() - 1)
      throw new IllegalArgumentException("index value is not valid.");

    return values[index];
  }

  /**
   * Selects the supplied value. With a location of -1 the value is looked up
   * among the current values; otherwise the range is rebuilt around the value
   * at the given location (0 centre, 1 top, 3 bottom), kept above the
   * minimum value.
   * @param object the <code>Integer</code> value to select
   * @param initialLocation location of the value within the range
   */
  public void setSelectedValue( Object object, int initialLocation )
  {
    if(!(object instanceof Integer))
      throw new IllegalArgumentException("Invalid object for this model");

    Integer value = (Integer)object;

    int index;

    if(initialLocation == -1)
    {
      // With lookup only, a value not in the range leaves the selection unchanged.
      for(index = 0; index < size; index++)
        if(value.intValue() == values[index].intValue())
        {
          setSelectedIndex(index);
          break;
        }
      return;
    }

    switch( initialLocation)
    {
      case 0:
        // Middle index; for an even size the lower of the two middle indexes
        index = (size - 1) / 2;
        break;
      case 1:
        // Top of the range
        index = 0;
        break;
      case 3:
        // Bottom of the range
        index = size - 1;
        break;
      default:
        throw new IllegalArgumentException("Illegal value for initial location");
    }

    // With location 0 and size 5 the index is 2, so a value of 10 gives a range of 12 down to 8
    // with 10 selected.
    topValue = (index != 0) ? value.intValue() + index : value.intValue();
    bottomValue = topValue - size + 1;
    // Near the minimum the range is pinned so that its bottom equals minValue. The selected index
    // then no longer holds the requested value. maxValue is not enforced here.
    if(bottomValue < minValue)
    {
      topValue = minValue + size - 1;
      bottomValue = minValue;
    }

    values[0] = new Integer(topValue);
    for(int v = 1; v < size; v++)
      values[v] = new Integer(topValue - v);

    fireContentsChanged(this, 0, size - 1);
    setSelectedIndex(index);
  }

  // Shifts the range by the given offset
  public void setSelectedKey(long key)
  {
    shiftValues(key);
    fireValueChanged();
  }

  // Whether shifting the range by the given offset keeps its bottom value within bounds
  public boolean isKeySelected(long key)
  {
    // Validity is judged only by the bottom value after the shift. This also refreshes the cached
    // bottomValue.
    bottomValue = ((Integer)getElementAt(getSize() - 1)).intValue();

    return bottomValue + key < minValue  ||
             bottomValue + key > maxValue ||
             (bottomValue + key < minValue || bottomValue + key > maxValue) ? false : true;
  }

  protected void shiftValues(long offset)
  {
    for(int i = 0; i < values.length; i++)
    {
      Integer num = values[i];
      // Shifting replaces every element and leaves the selected index where it was, so the
      // selected value moves with the range.
      values[i] = new Integer(num.intValue() + (int)offset);
    }

    fireContentsChanged(this, 0, size - 1);
  }
}//LotsSlidingRangeModel
