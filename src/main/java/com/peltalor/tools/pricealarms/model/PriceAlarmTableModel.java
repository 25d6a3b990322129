/*
 * Keeps a Swing table of active price alarms in step with the alarm monitor and with live prices.
 * The constructor registers the model with PriceAlarmMonitor, looks up the toolbar tool and loads
 * each stored alarm that has an enabled limit or volume check. Each added row also registers the
 * model as a listener on that row's tradable, and priceChange copies pushed last prices into the
 * matching rows. Monitor callbacks repaint matching rows, add new ones and switch the tool's alarm
 * indicator on or off. Cell edits are written straight to the underlying PriceAlarm, and removeRow
 * and dispose undo the listener registrations.
 */
package com.peltalor.tools.pricealarms.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.tools.pricealarms.PriceAlarmTool;
import com.peltalor.util.ListModelTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;

public class PriceAlarmTableModel extends ListModelTableModel implements PriceChangeListener, PriceAlarmMonitor.PriceAlarmListener
{

    public static final String COPYRIGHT = "Copyright (c) Acme Software 2000-2005";


    /**
     * Backing list of PriceAlarmRow objects; every row index taken by the methods below indexes
     * into it, and alarmOn inserts newly triggered alarms at index 0.
     */
    DefaultListModel rows = new DefaultListModel();

    /**
     * Column indices; they must match the positions in COLUMN_NAMES and COLUMN_CLASSES.
     */
    public static final int DELETE_COLUMN = 0;
    public static final int TRADABLE_NAME_COLUMN = 1;
    public static final int PRICE_COLUMN = 2;
    public static final int TYPE_COLUMN = 3;
    public static final int UPPER_LIMIT_COLUMN = 4;
    public static final int UPPER_LIMIT_SET_COLUMN = 5;
    public static final int LOWER_LIMIT_COLUMN = 6;
    public static final int LOWER_LIMIT_SET_COLUMN = 7;
    public static final int VOLUME_COLUMN = 8;
    public static final int VOLUME_SET_COLUMN = 9;

    /**
     * Tool whose alarm indicator is switched; it is looked up by name here and looked up again in
     * alarmOn and alarmOff while it is still null.
     */
    private PriceAlarmTool alarmTool;


    public PriceAlarmTableModel()
    {
        setModel(rows);
        PriceAlarmMonitor.getInstance().addListener(this);
        alarmTool = (PriceAlarmTool) ToolBarModel.getInstance().findTool("PriceAlarm");
        loadAlarms();
    }


    private void loadAlarms()
    {
        // Alarms are added in the sorted order of their map keys, so the initial table order is
        // stable; the keys must be mutually Comparable or Collections.sort throws
        // ClassCastException.
        Map map = PriceAlarm.getAlarms();
        List list = new ArrayList(map.keySet());
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++)
        {
            addAlarmIfActive((PriceAlarm) map.get(list.get(i)));
        }
    }

    private void addAlarmIfActive(PriceAlarm priceAlarm)
    {
        // A row is shown when the high limit is both enabled and flagged, or the low limit
        // likewise, or the volume check is enabled, since && binds tighter than ||; e.g. high
        // enabled with its flag false, low off and volume off gives no row.
        if (priceAlarm.isHighEnabled() && priceAlarm.isHighEnabledFlag() || priceAlarm.isLowEnabled() && priceAlarm.isLowEnabledFlag() || priceAlarm.isVolumeEnabled())
        {
            rows.addElement(new PriceAlarmRow(priceAlarm));
            // Each registration made here is removed again by removeRow or dispose.
            priceAlarm.getTradable().addStateListener(this);
        }
    }


    /**
     * Headers indexed by the column constants; COLUMN_CLASSES gives the matching types, which
     * JTable uses to choose check-box and numeric renderers and editors.
     */
    public static final String[] COLUMN_NAMES = new String[]{"Remove", "Market", "Price", "Type", "UpperLimit", "UL", "LowerLimit", "LL", "Volume", "VolumeSet"};
    public static final Class[] COLUMN_CLASSES = new Class[]{Boolean.class, String.class, Price.class, String.class, Double.class, Boolean.class, Double.class, Boolean.class, Integer.class, Boolean.class};

    @Override
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }


    @Override
    public String getColumnName(int col)
    {
        return COLUMN_NAMES[col];
    }

    @Override
    public Class getColumnClass(int column)
    {
        return COLUMN_CLASSES[column];
    }


    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Only the six editable columns are handled, and other columns are silently ignored; the
        // set columns expect a Boolean and the limit columns a Double or null.
        switch (columnIndex)
        {
            case UPPER_LIMIT_COLUMN:
                setUpperLimit(rowIndex, value);
                break;
            case UPPER_LIMIT_SET_COLUMN:
                setUpperLimitSet(rowIndex, ((Boolean) value).booleanValue());
                break;
            case LOWER_LIMIT_COLUMN:
                setLowerLimit(rowIndex, value);
                break;
            case LOWER_LIMIT_SET_COLUMN:
                setLowerLimitSet(rowIndex, ((Boolean) value).booleanValue());
                break;
            case VOLUME_COLUMN:
                setVolume(rowIndex, value);
                break;
            case VOLUME_SET_COLUMN:
                setVolumeSet(rowIndex, ((Boolean) value).booleanValue());
                break;
        }

    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        PriceAlarmRow row = (PriceAlarmRow) getModel().getElementAt(rowIndex);
        switch (columnIndex)
        {
            case DELETE_COLUMN:
                // The delete column always shows a ticked check box.
                return true;
            case TRADABLE_NAME_COLUMN:
                return row.getTradable().getFullDisplayName();
            case PRICE_COLUMN:
                return row.getPrice();
            case TYPE_COLUMN:
                // Price alarm state 1 shows as the upper limit and 2 as the lower limit; any other
                // state, including 0 when not triggered, shows blank.
                if (row.getAlarmType() == 1)
                {
                    return "Upper Limit";
                }
                else if (row.getAlarmType() == 2)
                {
                    return "Lower Limit";
                }
                else
                {
                    return "";
                }
            case UPPER_LIMIT_COLUMN:
                return row.getAlarm().getHighLimit();
            case UPPER_LIMIT_SET_COLUMN:
                return row.getAlarm().isHighEnabledFlag() ? Boolean.TRUE : Boolean.FALSE;
            case LOWER_LIMIT_COLUMN:
                return row.getAlarm().getLowLimit();
            case LOWER_LIMIT_SET_COLUMN:
                return row.getAlarm().isLowEnabledFlag() ? Boolean.TRUE : Boolean.FALSE;
            case VOLUME_COLUMN:
                return row.getAlarm().getVolumeThreshold();
            case VOLUME_SET_COLUMN:
                return row.getAlarm().isVolumeEnabled() ? Boolean.TRUE : Boolean.FALSE;
        }

        return null;
    }

    @Override
    public void alarmOn(PriceAlarm alarm, int side, Price price)
    {
        // Every row holding this exact alarm object is repainted; if there is none, the alarm
        // becomes a new row at the top even when addAlarmIfActive's enabled checks would have
        // rejected it.
        boolean notPresent = true;
        for (int i = 0; i < rows.getSize(); i++)
        {
            PriceAlarmRow row = (PriceAlarmRow) rows.getElementAt(i);
            if (row.getAlarm() == alarm)
            {
                notPresent = false;
                fireTableRowsUpdated(i, i);
            }
        }
        if (notPresent)
        {
            rows.add(0, new PriceAlarmRow(alarm));
            alarm.getTradable().addStateListener(this);
        }
        if (alarmTool == null)
        {
            alarmTool = (PriceAlarmTool) ToolBarModel.getInstance().findTool("PriceAlarm");
        }
        alarmTool.setAlarmOn(true);
    }

    @Override
    public void alarmOff(PriceAlarm alarm)
    {
        // All rows are scanned, not only the matching one, so the indicator is switched off only
        // when no row is still triggered in either its price or its volume state.
        boolean active = false;
        for (int i = 0; i < rows.getSize(); i++)
        {
            PriceAlarmRow row = (PriceAlarmRow) rows.getElementAt(i);
            if (row.getAlarm() == alarm)
            {
                fireTableRowsUpdated(i, i);
            }
            if (row.isTriggered())
            {
                active = true;
            }
        }
        if (!active)
        {
            if (alarmTool == null)
            {
                alarmTool = (PriceAlarmTool) ToolBarModel.getInstance().findTool("PriceAlarm");
            }
            alarmTool.setAlarmOn(false);
        }
    }

    @Override
    public void alarmChanged(PriceAlarm alarm)
    {
        // An alarm that is already shown is only repainted; otherwise it is added only if its
        // checks are enabled, so enabling a limit on an unlisted alarm makes it appear.
        for (int i = 0; i < rows.getSize(); i++)
        {
            PriceAlarmRow row = (PriceAlarmRow) rows.getElementAt(i);
            if (row.getAlarm() == alarm)
            {
                fireTableRowsUpdated(i, i);
                return;
            }
        }
        addAlarmIfActive(alarm);
    }


    /**
     * Clean up, remove listeners
     */
    @Override
    public void dispose()
    {
        // Undoes the constructor's monitor registration and each row's tradable registration; the
        // rows stay in the list.
        PriceAlarmMonitor.getInstance().removeListener(this);
        for (int i = 0; i < rows.size(); i++)
        {
            ((PriceAlarmRow) rows.elementAt(i)).getTradable().removeStateListener(this);
        }
    }


    public boolean removeRow(int row)
    {
        // Unsubscribes from the tradable, removes the row, then resets the alarm's states; it
        // always returns true.
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        r.getTradable().removeStateListener(this);
        rows.removeElementAt(row);
        r.deactivate();
        return true;
    }


    public void removeAllRows()
    {
        // Because removeRow always returns true, i is decremented after each removal, so index 0
        // is removed repeatedly until the list is empty; e.g. with 3 rows, index 0 is removed
        // three times.
        for (int i = 0; i < getRowCount(); i++)
        {
            if (removeRow(i))
            {
                i--;
            }
        }
    }


    public void setUpperLimitSet(int row, boolean set)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        r.getAlarm().setHighEnabled(set);
    }


    public void setUpperLimit(int row, Object value)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        // A null value clears the limit; otherwise the Double is converted to a Price through the
        // tradable's status.
        r.getAlarm().setHighLimit(value == null ? null : r.getAlarm().getTradable().getStatus().toPrice(((Double) value).doubleValue()));
    }

    public void setLowerLimitSet(int row, boolean set)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        r.getAlarm().setLowEnabled(set);
    }


    public void setLowerLimit(int row, Object value)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        r.getAlarm().setLowLimit(value == null ? null : r.getAlarm().getTradable().getStatus().toPrice(((Double) value).doubleValue()));
    }

    public void setVolumeSet(int row, boolean set)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        r.getAlarm().setVolumeEnabled(set);
    }


    public void setVolume(int row, Object value)
    {
        PriceAlarmRow r = (PriceAlarmRow) rows.getElementAt(row);
        // Stores the new threshold together with the unchanged enabled flag; the value must be an
        // Integer or null.
        r.getAlarm().setVolumeThreshold(value == null ? null : (Integer) value, r.getAlarm().isVolumeEnabled());
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // The editable columns are exactly the ones that setValueAt handles.
        switch (columnIndex)
        {
            case UPPER_LIMIT_COLUMN:
            case UPPER_LIMIT_SET_COLUMN:
            case LOWER_LIMIT_COLUMN:
            case LOWER_LIMIT_SET_COLUMN:
            case VOLUME_COLUMN:
            case VOLUME_SET_COLUMN:
                return true;
        }
        return false;
    }


    public PriceAlarmRow getRow(int row)
    {
        return (PriceAlarmRow) rows.getElementAt(row);
    }


    @Override
    public void priceChange(PriceEvent evt)
    {
        // Rows are matched by full display name rather than by identity, so each row whose
        // tradable shares the event's name stores the event tradable's last price as its override
        // and is repainted.
        Tradable changedTradable = evt.getTradable();
        for (int i = 0; i < rows.size(); i++)
        {
            Tradable paTradable = ((PriceAlarmRow) rows.elementAt(i)).getTradable();
            if (changedTradable.getFullDisplayName().equals(paTradable.getFullDisplayName()))
            {
                ((PriceAlarmRow) rows.elementAt(i)).setPrice(evt.getTradable().getLevel(Tradable.LAST_PRICE));
                fireTableRowsUpdated(i, i);
            }
        }
    }


}
