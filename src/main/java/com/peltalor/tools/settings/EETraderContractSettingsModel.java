/*
 * Backs a tree table of per-contract trading settings: each row is a node of a grouped tradable
 * tree, and each column is one setting such as price alarms, order type, tick size, commission,
 * quantities or fat-finger limits. Reads walk from a node up through its ancestors and take the
 * first value found in the edit cache or in the contract settings, so a row inherits what an
 * ancestor sets. Edits go into valueCache through setValueAt and reach the settings and price
 * alarms only when commitChanges runs, which then empties the cache. reset and reloadColumns fill
 * the cache from stored settings, and clearCache drops pending edits.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.GroupedTradableTree;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.treetable.AbstractTreeTableModel;
import com.peltalor.swingext.treetable.TreeColumn;
import com.peltalor.util.DisplayNamed;
import com.peltalor.util.Utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Rows come from the shared tree returned by getTreeView. The column constants below index both
 * columnNames and columnClasses and also serve as switch labels, so both arrays must keep the same
 * order as the constants.
 */
class EETraderContractSettingsModel extends AbstractTreeTableModel {
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * The one settings object that getValueAt and fillColumns read from and commitChanges writes
     * to.
     */
    private final static GUIContractSettings contractSettings = GUISettings.getContractSettings();

    /**
     * Created lazily by getTreeView and held statically, so every instance of this model shows the
     * same tree and the same nodes.
     */
    private static GroupedTradableTree treeView = null;

    /**
     * Column indexes. reset lists which of them reloadColumns refills.
     */
    static final int DESCRIPTION_COLUMN = 0;
    static final int LOWPRICE_COLUMN = 1;
    static final int HIGHPRICE_COLUMN = 2;
    static final int LOWPRICE_SET_COLUMN = 3;
    static final int HIGHPRICE_SET_COLUMN = 4;
    static final int VOLUME_COLUMN = 5;
    static final int VOLUME_SET_COLUMN = 6;
    static final int ORDERTYPE_COLUMN = 7;
    static final int PRICECHECK_COLUMN = 8;
    static final int TICKSIZE_COLUMN = 9;
    static final int TICKWIDTH_COLUMN = 10;
    static final int LOTSBUTTONS_COLUMN = 11;
    static final int BGCOLOR_COLUMN = 12;
    static final int FGCOLOR_COLUMN = 13;
    static final int COMMISSION_COLUMN = 14;
    static final int DEFAULT_QUANTITY_COLUMN = 15;
    static final int DEFAULT_QUANTITY_REFLECTOR_COLUMN = 16;
    static final int SHORT_PRICE_ORDERS_REFLECTOR_COLUMN = 17;
    static final int SHORT_PRICE_REFLECTOR_COLUMN = 18;
    static final int DEFAULT_ACCOUNTS = 19;
    static final int LOW_FAT_FINGER = 20;
    static final int MEDIUM_FAT_FINGER = 21;
    static final int HIGH_FAT_FINGER = 22;
    static final int BROADCAST_MESSAGE = 23;

    /**
     * Header texts from the resource bundle, in the order of the column constants. Its length is
     * the column count reported to the table.
     */
    private static final String[] columnNames =
    {
    bundle.getString("CS_Desc"), bundle.getString("CS_LowP"), bundle.getString("CS_HighP"), bundle.getString("CS_LowPSet"), bundle.getString("CS_HighPSet"), bundle.getString("CS_Volume"), bundle.getString("CS_VolumeSet"), bundle.getString("CS_OrderT"), bundle.getString("CS_PriceC"), bundle.getString("CS_TickS"), bundle.getString("CS_TickW"),
                bundle.getString("CS_LotsB"), bundle.getString("CS_Bg"), bundle.getString("CS_Fg"), bundle.getString("CS_Commission"), bundle.getString("CS_DefaultQuantity"), bundle.getString("CS_DefaultQuantityReflector"),
                bundle.getString("CS_ShortPriceOrder"), bundle.getString("CS_ShortPrice"), bundle.getString("CS_Accounts")
                , bundle.getString("CS_LowFatF"), bundle.getString("CS_MediumFatF"), bundle.getString("CS_HighFatF"), bundle.getString("CS_BroadcastMsg"),
};
    /**
     * Value class for each column, in the same order, returned by getColumnClass for the matching
     * index.
     */
    private static final Class[] columnClasses =
    {
    TreeColumn.class, Price.class, Price.class, Boolean.class, Boolean.class, Integer.class, Boolean.class, OrderType.class, Integer.class, String.class, Integer.class,
                String.class, Color.class, Color.class, Double.class, Integer.class, Integer.class, Integer.class, Integer.class,
                AbstractTradable2.class, Integer.class, Integer.class, Integer.class, Boolean.class
};
    /**
     * Shown in the description column for any node whose user object is not DisplayNamed, and set
     * as the name of the tree's root.
     */
    public final static String ROOT_NODE_STRING = bundle.getString("CS_Root");
    /**
     * Sentinel stored in valueCache for a cell that should inherit. It is compared only by
     * identity, and getValueAt and commitChanges turn it back into null.
     */
    private final static Object DEFAULT = new Object();

//  A value in the valueCache map overrides the value getValueAt would otherwise read from the settings.
//  DEFAULT marks a cached entry that stands for the inherited value, so the entry can stay in the map.
    private HashMap valueCache = new HashMap();
    /**
     * Reused by getCachedValue for every lookup, so reads allocate no key. containsKey and get
     * finish before the nested getValueAt call can reassign its fields.
     */
    private MapKey lookupKey = new MapKey();
    private HashMap keyIndex = new HashMap();

    /**
     * Builds the tree on the first getTreeView call and names its root; the second call returns
     * the same tree.
     */
    EETraderContractSettingsModel() {
        super(EETraderContractSettingsModel.getTreeView().getRoot(), true);
        EETraderContractSettingsModel.getTreeView().setRootName(ROOT_NODE_STRING);
    }

    @Override
    public Object getChild(Object node, int index) {
        // index is a child index, not an index into the whole tree...
        return ((TreeNode) node).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return (((TreeNode) parent).getChildCount());
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    /**
     * Each pass checks valueCache and then the contract settings for the current node. A column
     * that finds nothing set falls out of the switch, and the loop moves to the parent, so the
     * first node on the way to the root that has a value supplies it. For example, a negative tick
     * width on a contract with 5 on its parent gives 5. The description, price alarm and broadcast
     * columns return at the first node without climbing.
     */
    @Override
    public Object getValueAt(Object parent, int column) {
        Object value;
        Object userObject;
        // A null node, reached past the root or passed in by getCachedValue for the root, ends the
        // walk with null.
        while (parent != null) {

            // check valueCache
            value = getCachedValue((DefaultMutableTreeNode) parent, column);
            if (value != null) {
                // cache hit
                return value == DEFAULT ? null : value;
            }

            // String-labelled nodes are not settings owners, so the settings and the cache keys
            // use null for them.
            userObject = ((DefaultMutableTreeNode) parent).getUserObject();
            if (userObject instanceof String) {
                userObject = null;
            }

            // cache miss, use internal values
            switch (column) {
            case DESCRIPTION_COLUMN:
                return userObject instanceof DisplayNamed ? ((DisplayNamed) userObject).getShortDisplayName() : ROOT_NODE_STRING;
            // Price alarm columns read only this node's own alarm and return at once, so they
            // never inherit. Non-tradable rows show empty.
            case LOWPRICE_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null : pa.getLowLimit());
                } else {
                    return null;
                }
            case HIGHPRICE_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null : pa.getHighLimit());
                } else {
                    return null;
                }
            case LOWPRICE_SET_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null : pa.isLowEnabledFlag());
                } else {
                    return null;
                }
            case HIGHPRICE_SET_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null : pa.isHighEnabledFlag());
                } else {
                    return null;
                }
            // A volume threshold of 0 is shown as empty, not as 0.
            case VOLUME_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null :
                                (pa.getVolumeThreshold() == 0 ? null : Integer.valueOf(pa.getVolumeThreshold())));
                } else {
                    return null;
                }
            case VOLUME_SET_COLUMN:
                if (userObject instanceof Tradable) {
                    PriceAlarm pa = PriceAlarm.getAlarm((Tradable) userObject);
                    return (pa == null ? null : pa.isVolumeEnabled());
                } else {
                    return null;
                }
            // From here on, a null or negative result means nothing is set at this node, and break
            // sends the loop on to the parent. A price check or quantity of 0 therefore counts as
            // set.
            case ORDERTYPE_COLUMN:
                OrderType ot = contractSettings.getOrderType(userObject, false);
                if (ot != null) {
                    return ot;
                }
                break;
            case PRICECHECK_COLUMN:
                int pc = contractSettings.getPriceCheck(userObject, false);
                if (pc >= 0) {
                    return Utils.getCachedInteger(pc);
                }
                break;
            case TICKSIZE_COLUMN:
                String ts = contractSettings.getTickSize(userObject, false);
                if (ts != null) {
                    return ts;
                }
                break;
            // A width of 0 stops the walk and shows empty; only a negative width inherits. For
            // example, -1 looks at the parent, while 0 does not.
            case TICKWIDTH_COLUMN:
                int tw = contractSettings.getTickWidth(userObject, false);
                if (tw >= 0) {
                    return (tw > 0 ? Utils.getCachedInteger(tw) : null);
                }
                break;
            case LOTSBUTTONS_COLUMN:
                String lb = contractSettings.getLotsButtons(userObject, false);
                if (lb != null) {
                    return lb;
                }
                break;
            case BGCOLOR_COLUMN:
                Color bg = contractSettings.getBgColor(userObject, false);
                if (bg != null) {
                    return bg;
                }
                break;
            case FGCOLOR_COLUMN:
                Color fg = contractSettings.getFgColor(userObject, false);
                if (fg != null) {
                    return fg;
                }
                break;
            case COMMISSION_COLUMN:
                double v1 = contractSettings.getCommission(userObject, false);
                // The cast truncates toward zero. So -1.0, which commitChanges writes for a
                // cleared commission, inherits, while a value such as -0.5 becomes 0 and counts as
                // set.
                if ((long) v1 >= 0) {
                    return new Double(v1);
                }
                break;
            case DEFAULT_QUANTITY_COLUMN:
                int dq = contractSettings.getDefaultQuantity(userObject, false);
                if (dq >= 0) {
                    return Utils.getCachedInteger(dq);
                }
                break;
            case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                dq = contractSettings.getDefaultQuantityReflector(userObject, false);
                if (dq >= 0) {
                    return Utils.getCachedInteger(dq);
                }
                break;
            case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                dq = contractSettings.getShortPriceOrders(userObject, false);
                if (dq >= 0) {
                    return Utils.getCachedInteger(dq);
                }
                break;
            case SHORT_PRICE_REFLECTOR_COLUMN:
                dq = contractSettings.getShortPrice(userObject, false);
                if (dq >= 0) {
                    return Utils.getCachedInteger(dq);
                }
                break;
            case DEFAULT_ACCOUNTS:
                AbstractTradable2 defaultAccount = contractSettings.getAccount(userObject, false);
                if (defaultAccount != null) {
                    return defaultAccount;
                }
                break;
            case LOW_FAT_FINGER:
                int lowFatFingerValue = contractSettings.getLowFatFingerLimit(userObject, false);
                if (lowFatFingerValue >= 0) {
                    return Utils.getCachedInteger(lowFatFingerValue);
                }
                break;

            case MEDIUM_FAT_FINGER:
                int mediumFatFingerValue =
                        contractSettings.getMediumFatFingerLimit(userObject, false);
                if (mediumFatFingerValue >= 0) {
                    return Utils.getCachedInteger(mediumFatFingerValue);
                }
                break;

            case HIGH_FAT_FINGER:
                int highFatFingerValue = contractSettings.getHighFatFingerLimit(userObject, false);
                if (highFatFingerValue >= 0) {
                    return Utils.getCachedInteger(highFatFingerValue);
                }
                break;

            // Returns whatever the settings give for this node, null included, without consulting
            // ancestors.
            case BROADCAST_MESSAGE:
                return contractSettings.getBroadcastMessage(userObject, false);

            }
            // Nothing is set here for this column, so the same lookup repeats on the parent node.
            parent = ((DefaultMutableTreeNode) parent).getParent();
        }
        return null;
    }


    /**
     * Decides by the type of the node's user object. Price alarm columns are editable only on
     * tradables, tick size on tradables and markets, and the broadcast message only on exchanges.
     * Order type is editable everywhere except the root, lots buttons and both colours nowhere,
     * and the remaining columns everywhere. fillColumns also uses this check to skip cells a row
     * cannot edit.
     */
    @Override
    public boolean isCellEditable(Object treeObject, int columnIndex) {
        Object userObject = ((DefaultMutableTreeNode) treeObject).getUserObject();
        boolean isTradable = (userObject instanceof Tradable);
        boolean isMarket = (userObject instanceof Market);
        boolean isExchange = (userObject instanceof Exchange);
        switch (columnIndex) {
        case DESCRIPTION_COLUMN:
            return true;
        case LOWPRICE_COLUMN:
        case LOWPRICE_SET_COLUMN:
            return isTradable;
        case HIGHPRICE_COLUMN:
        case HIGHPRICE_SET_COLUMN:
            return isTradable;
        case VOLUME_COLUMN:
        case VOLUME_SET_COLUMN:
            return isTradable;
        case ORDERTYPE_COLUMN:
            return treeObject != getRoot();
        case PRICECHECK_COLUMN:
            return true;
        case TICKSIZE_COLUMN:
            return isTradable || isMarket;
        case TICKWIDTH_COLUMN:
            return true;
        case LOTSBUTTONS_COLUMN:
            return false;
        case BGCOLOR_COLUMN:
            return false;
        case FGCOLOR_COLUMN:
            return false;
        case COMMISSION_COLUMN:
            return true;
        case DEFAULT_QUANTITY_COLUMN:
            return true;
        case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
            return true;
        case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
            return true;
        case SHORT_PRICE_REFLECTOR_COLUMN:
            return true;
        case DEFAULT_ACCOUNTS:
            return true;
        case LOW_FAT_FINGER:
        case HIGH_FAT_FINGER:
        case MEDIUM_FAT_FINGER:
            return true;
        case BROADCAST_MESSAGE:
            return isExchange;
        default:
            return false;
        }
    }

    /**
     * Records an edit only in valueCache and fires a tree change; nothing reaches the settings
     * until commitChanges. Values that needsDefault judges to mean inherit are stored as DEFAULT.
     */
    @Override
    public void setValueAt(Object value, Object node, int column) {
        Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
        // Nulling String labels here matches getCachedValue, so the entry written below is the one
        // that reads find.
        if (userObject instanceof String) {
            userObject = null;
            // Can't set blank to default lots
            if (column == LOTSBUTTONS_COLUMN) {
                if (value == null || value.equals("DEFAULT_LOTS")) {
                    return;
                }
            }
        }
        // A fresh key is needed because the map keeps it, while the shared lookupKey is reassigned
        // on every read.
        MapKey key = new MapKey();
        key.node = (DefaultMutableTreeNode) node;
        key.obj = userObject;
        key.column = column;
        // cache value
        if (needsDefault(value, column)) {
            value = DEFAULT;
        }
        // An absent key and a stored null both come back as null here, and either case simply puts
        // the value.
        Object oldValue = valueCache.get(key);
        if (oldValue == null) {
            valueCache.put(key, value);
        } else if (!oldValue.equals(value)) {
            // recreate key, so that it may be reevaluated
            valueCache.remove(key);
            // After the remove, put stores this key object, carrying the node just edited, in
            // place of the earlier key; a plain put on an existing key would keep the old key
            // object.
            valueCache.put(key, value);
        }
        // Fired for the whole tree because every descendant that inherits this cell may show a new
        // value.
        fireTreeChanged();
    }

    /**
     * saves all changes to the settings interface
     */
    public void commitChanges() {
        Object userObject;
        int column;
        Object value;
        // Price alarm edits are gathered per tradable here, so all alarm columns of one contract
        // end up in a single setLimits and setVolumeThreshold call after the loop.
        Map priceAlarms = new HashMap();

        Iterator it = valueCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            MapKey key = (MapKey) mapEntry.getKey();
            userObject = key.obj;
            column = key.column;
            value = mapEntry.getValue();
            // DEFAULT becomes null, which each setter below either passes on or turns into its
            // unset marker.
            if (value == DEFAULT) {
                value = null;
            }
            switch (column) {
            // Details start from the tradable's current alarm, created if missing, so alarm
            // columns that were not edited keep their present values. The casts to Tradable rely
            // on alarm cells being editable only on tradable rows.
            case LOWPRICE_COLUMN:
                PriceAlarmDetails pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.lowPrice = (Price) value;
                break;
            case HIGHPRICE_COLUMN:
                pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.highPrice = (Price) value;
                break;
            case LOWPRICE_SET_COLUMN:
                pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.lowPriceSet = (Boolean) value;
                break;
            case HIGHPRICE_SET_COLUMN:
                pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.highPriceSet = (Boolean) value;
                break;
            case VOLUME_COLUMN:
                pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.volume = (Integer) value;
                break;
            case VOLUME_SET_COLUMN:
                pad = (PriceAlarmDetails) priceAlarms.get((Tradable) userObject);
                if (pad == null) {
                    pad = new PriceAlarmDetails(PriceAlarm.getOrCreateAlarm((Tradable) userObject));
                    priceAlarms.put((Tradable) userObject, pad);
                }
                pad.volumeSet = (Boolean) value;
                break;
            case ORDERTYPE_COLUMN:
                contractSettings.setOrderType(userObject, (String) value);
                break;
            case PRICECHECK_COLUMN:
                contractSettings.setPriceCheck(userObject, (Integer) value);
                break;
            case TICKSIZE_COLUMN:
                contractSettings.setTickSize(userObject, (String) value);
                break;
            // A cleared width is written as 0, which getValueAt shows as empty without inheriting.
            case TICKWIDTH_COLUMN:
                contractSettings.setTickWidth(userObject, value == null ? 0 : ((Integer) value).intValue());
                break;
            case LOTSBUTTONS_COLUMN:
                contractSettings.setLotsButtons(userObject, (String) value);
                break;
            case BGCOLOR_COLUMN:
                contractSettings.setBgColor(userObject, (Color) value);
                break;
            case FGCOLOR_COLUMN:
                contractSettings.setFgColor(userObject, (Color) value);
                break;
            // A null or non-Double value is written as -1.0, which getValueAt treats as unset.
            case COMMISSION_COLUMN:
                if (value != null && value instanceof Double) {
                    double d = ((Double) value).doubleValue();
                    contractSettings.setCommission(userObject, d);
                    break;
                } else {
                    contractSettings.setCommission(userObject, -1.0);
                }
                break;
            // Like the other integer columns below, a cleared value is written as -1, so
            // getValueAt sees a negative number and inherits from the parent.
            case DEFAULT_QUANTITY_COLUMN:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setDefaultQuantity(userObject, d);
                    break;
                } else {
                    contractSettings.setDefaultQuantity(userObject, -1);
                }
                break;
            case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setDefaultQuantityReflector(userObject, d);
                    break;
                } else {
                    // A cleared value is stored as -1, so the cell inherits again.
                    contractSettings.setDefaultQuantityReflector(userObject, -1);
                }
                break;
            case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setShortPriceOrders(userObject, d);
                    break;
                } else {
                    contractSettings.setShortPriceOrders(userObject, -1);
                }
                break;
            case SHORT_PRICE_REFLECTOR_COLUMN:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setShortPrice(userObject, d);
                    break;
                } else {
                    contractSettings.setShortPrice(userObject, -1);
                }
                break;
            case DEFAULT_ACCOUNTS:
                {
                    contractSettings.setAccount(userObject, (AbstractTradable2) value);
                    break;
                }
            case LOW_FAT_FINGER:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setLowFatFingerLimit(userObject, d);
                    break;
                } else {
                    contractSettings.setLowFatFingerLimit(userObject, -1);
                }
                break;
            case MEDIUM_FAT_FINGER:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setMediumFatFingerLimit(userObject, d);
                    break;
                } else {
                    contractSettings.setMediumFatFingerLimit(userObject, -1);
                }
                break;
            case HIGH_FAT_FINGER:
                if (value != null && value instanceof Integer) {
                    int d = ((Integer) value).intValue();
                    contractSettings.setHighFatFingerLimit(userObject, d);
                    break;
                } else {
                    contractSettings.setHighFatFingerLimit(userObject, -1);
                }
                break;
            // Only exchange rows are written, and the exchange's subscription is switched to
            // match. A cleared value unsubscribes and stores false.
            case BROADCAST_MESSAGE:
                if (value != null && value instanceof Boolean) {
                    boolean d = ((Boolean) value).booleanValue();
                    if (userObject instanceof Exchange) {
                        contractSettings.setBroadcastMessage(userObject, d);
                        ((Exchange) userObject).subscribe(d);
                    }
                    break;
                } else {
                    if (userObject instanceof Exchange) {
                        ((Exchange) userObject).subscribe(false);
                        contractSettings.setBroadcastMessage(userObject, false);
                    }
                }
                break;
            }
        }
        // the edits were committed
        valueCache.clear();
        // Each gathered tradable gets both limits with their enabled flags and its volume
        // threshold. Because the cache is already empty, the tree change fired afterwards makes
        // the table re-read from the settings and alarms.
        it = priceAlarms.keySet().iterator();
        while (it.hasNext()) {
            Tradable tradable = (Tradable) it.next();
            PriceAlarmDetails pad = (PriceAlarmDetails) priceAlarms.get(tradable);
            PriceAlarm pa = PriceAlarm.getAlarm(tradable);
            pa.setLimits(pad.highPrice, pad.highPriceSet.booleanValue(), pad.lowPrice, pad.lowPriceSet.booleanValue());
            pa.setVolumeThreshold(pad.volume, pad.volumeSet.booleanValue());
       }
        fireTreeChanged();
    }

    /**
     * reload the settings for this rows
     */
    public void reloadColumns(int[] columns) {
        // Starts from the names of stored contract settings and adds the exchange code of every
        // tradable with a pending edit. fillColumns then refills only those tradable rows whose
        // exchange code is in this set, plus every non-tradable row.
        Set exchangeNames = contractSettings.getContractSettingNames();
        Iterator it = valueCache.entrySet().iterator();
        while (it.hasNext()) {
            MapKey key = (MapKey) ((Map.Entry) it.next()).getKey();
            if (key.obj instanceof Tradable) {
                exchangeNames.add(((Tradable) key.obj).getExchangeCode());
            }
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        fillColumns(root, columns, exchangeNames);
    }

    /**
     * Drops pending edits, then refills every listed column from stored settings for all rows; the
     * description and the three enabled-flag columns are not listed. The refilled values sit in
     * valueCache like edits.
     */
    public void reset() {
        valueCache.clear();
        int[] columns = {LOWPRICE_COLUMN, HIGHPRICE_COLUMN, VOLUME_COLUMN, ORDERTYPE_COLUMN, PRICECHECK_COLUMN, TICKSIZE_COLUMN, TICKWIDTH_COLUMN, LOTSBUTTONS_COLUMN, BGCOLOR_COLUMN, FGCOLOR_COLUMN, COMMISSION_COLUMN, DEFAULT_QUANTITY_COLUMN, DEFAULT_QUANTITY_REFLECTOR_COLUMN, SHORT_PRICE_ORDERS_REFLECTOR_COLUMN, SHORT_PRICE_REFLECTOR_COLUMN,
                       DEFAULT_ACCOUNTS,LOW_FAT_FINGER,MEDIUM_FAT_FINGER,HIGH_FAT_FINGER,BROADCAST_MESSAGE};
        reloadColumns(columns);
    }

    /**
     * Recursively writes each row's stored value for the given columns into valueCache through
     * setValueAt, so the table shows the stored settings and a later commitChanges writes them
     * back. A tradable row whose exchange code is not in exchangeCodes is skipped together with
     * its whole subtree. Each setValueAt call fires its own tree change.
     */
    private void fillColumns(DefaultMutableTreeNode root, int[] columns, Set<String> exchangeCodes) {
        Object o = root.getUserObject();
        if (o instanceof String) {
            o = null;
        } else if (o instanceof Tradable) {
            boolean contractFound = exchangeCodes.contains(((Tradable)o).getExchangeCode());
            if (!contractFound) {
                return;
            }
        }
        for (int i = 0; i < columns.length; i++) {
            // duplicate values in the model
            int column = columns[i];
            switch (column) {
            // Lots buttons and both colours are loaded before the editability check, because
            // isCellEditable returns false for them on every row.
            case LOTSBUTTONS_COLUMN:
                setValueAt(contractSettings.getStoredLotsButtons(o, false),
                           root, column);
                break;
            case BGCOLOR_COLUMN:
                setValueAt(contractSettings.getStoredBgColor(o, false),
                           root, column);
                break;
            case FGCOLOR_COLUMN:
                setValueAt(contractSettings.getStoredFgColor(o, false),
                           root, column);
                break;
            }
            // Cells the row cannot edit get no cache entry, so reads fall through to the settings
            // or to the parent.
            if (!isCellEditable(root, column)) {
                continue;
            }
            switch (column) {
            case ORDERTYPE_COLUMN:
                setValueAt(contractSettings.getStoredOrderType(o, false),
                           root, column);
                break;
            // For this and the integer columns below, a stored negative means unset and becomes
            // null, so the row inherits.
            case PRICECHECK_COLUMN:
                Integer pc = null;
                int i1 = contractSettings.getStoredPriceCheck(o, false);
                if (i1 >= 0) {
                    pc = new Integer(i1);
                }
                setValueAt(pc,
                           root, column);
                break;
            case TICKSIZE_COLUMN:
                setValueAt(contractSettings.getStoredTickSize(o, false),
                           root, column);
                break;
            case TICKWIDTH_COLUMN:
                Integer tw = null;
                i1 = contractSettings.getStoredTickWidth(o, false);
                if (i1 >= 0) {
                    tw = new Integer(i1);
                }
                setValueAt(tw,
                           root, column);
                break;
            case COMMISSION_COLUMN:

                double v1 = contractSettings.getStoredCommission(o, false);
                Double v = null;
                if (v1 >= 0) {
                    v = new Double(v1);
                }
                setValueAt(v,
                           root, column);
                break;
            case DEFAULT_QUANTITY_COLUMN:

                Integer iv = null;
                i1 = contractSettings.getStoredDefaultQuantity(o, false);
                if (i1 >= 0) {
                    iv = new Integer(i1);
                }
                setValueAt(iv,
                           root, column);
                break;
            case DEFAULT_QUANTITY_REFLECTOR_COLUMN:

                iv = null;
                i1 = contractSettings.getStoredDefaultQuantityReflector(o, false);
                if (i1 >= 0) {
                    iv = new Integer(i1);
                }
                setValueAt(iv,
                           root, column);
                break;
            case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:

                iv = null;
                // Only the two short price columns pass true for the root row as the second
                // argument; the other columns pass false everywhere.
                i1 =
                        contractSettings.getStoredShortPriceOrders(o, root == getRoot());
                if (i1 >= 0) {
                    iv = new Integer(i1);
                }
                setValueAt(iv,
                           root, column);
                break;

            case SHORT_PRICE_REFLECTOR_COLUMN:
                iv = null;
                i1 = contractSettings.getStoredShortPrice(o, root == getRoot());
                if (i1 >= 0) {
                    iv = new Integer(i1);
                }
                setValueAt(iv,
                           root, column);
                break;
            // Every row gets the same account, looked up by the default account name in the
            // session's data source, not a stored per-row account.
            case DEFAULT_ACCOUNTS:
                {
                    String codeOrName = contractSettings.getDefaultAccountName();
                    setValueAt(SessionContext.getSessionContext().getSession().getDataSource().getAccount(codeOrName), root,
                            column);
                }
                break;

            // The fat-finger columns likewise load one fallback limit into every row, or null when
            // that fallback is negative.
            case LOW_FAT_FINGER:
                {
                    iv = null;
                    i1 = contractSettings.getFallbackLowFatFingerLimit();
                    if (i1 >= 0) {
                        iv = new Integer(i1);
                    }
                    setValueAt(iv,
                               root, column);
                }
                break;

            case MEDIUM_FAT_FINGER:
                {
                    iv = null;
                    i1 = contractSettings.getFallbackMediumFatFingerLimit();
                    if (i1 >= 0) {
                        iv = new Integer(i1);
                    }
                    setValueAt(iv,
                               root, column);
                }
                break;

            case HIGH_FAT_FINGER:
                {
                    iv = null;
                    i1 = contractSettings.getFallbackHighFatFingerLimit();
                    if (i1 >= 0) {
                        iv = new Integer(i1);
                    }
                    setValueAt(iv,
                               root, column);
                }
                break;
            // The default broadcast flag is loaded, but only exchange rows reach this case, since
            // isCellEditable filters out the rest.
            case BROADCAST_MESSAGE:

                Boolean bValue = contractSettings.getDefaultBroadcastMessage();
                setValueAt(bValue,
                           root, column);

                break;
            }
        }
        // Recurses into every child of this row. Children of a skipped tradable are never visited
        // because of the early return above.
        for (int i = 0; i < root.getChildCount(); i++) {
            fillColumns((DefaultMutableTreeNode) root.getChildAt(i), columns, exchangeCodes);
        }
    }


    /**
     * Discards pending edits without writing them; the tree change makes the table re-read from
     * the settings.
     */
    public void clearCache() {
        valueCache.clear();
        fireTreeChanged();
    }


    /**
     * Built once from the session's tradable tree model. Later calls and other instances of this
     * model get the same tree, and this class never rebuilds it.
     */
    private static GroupedTradableTree getTreeView() {
        if (treeView == null) {
            treeView = new GroupedTradableTree(SessionContext.getSessionContext().getTradableTreeModel(), false);
        }
        return treeView;
    }

    /**
     * Returns null when the cell has no cache entry, so getValueAt goes on to the settings. An
     * entry of null or DEFAULT means inherit: the parent's value from getValueAt is returned
     * instead, or DEFAULT when the ancestors yield nothing, which getValueAt turns into null
     * without climbing further. For example, a row reset to inherit under a parent with tick width
     * 5 returns 5.
     */
    public Object getCachedValue(DefaultMutableTreeNode node, int column) {
        Object userObject = node.getUserObject();
        if (userObject instanceof String) {
            userObject = null;
        }
        lookupKey.node = node;
        lookupKey.obj = userObject;
        lookupKey.column = column;
        Object cachedValue = null;
        if (valueCache.containsKey(lookupKey)) {
            cachedValue = valueCache.get(lookupKey);
            if (cachedValue == null || cachedValue == DEFAULT) {
                // check parent value since this value hasn't been set (yet)
                if ((cachedValue = getValueAt(node.getParent(), column)) == null) {
                    // parent is not set either, return default to remove other occurences
                    return DEFAULT;
                }
            }
        }
        return cachedValue;
    }

    /**
     * tests if the given value needs a defaults setting
     */
    private boolean needsDefault(Object value, int column) {
        // Returns true for values that stand for inherit: null in every listed column, a tick
        // width equal to Utils.ZERO, and the lots string given here. A commission returns true
        // only for null. The cases from DEFAULT_QUANTITY_COLUMN down fall through one another,
        // each returning true only for null and reaching return false otherwise. Unlisted columns,
        // such as the enabled flags and the default quantity reflector, return false even for
        // null, so null is cached as it is; getCachedValue reads that the same as DEFAULT.
        switch (column) {
        case LOWPRICE_COLUMN:
        case HIGHPRICE_COLUMN:
        case VOLUME_COLUMN:
        case ORDERTYPE_COLUMN:
        case PRICECHECK_COLUMN:
        case TICKSIZE_COLUMN:
        case BGCOLOR_COLUMN:
        case FGCOLOR_COLUMN:
        case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
        case SHORT_PRICE_REFLECTOR_COLUMN:
            return (value == null);
        case TICKWIDTH_COLUMN:
            return (value == null || value.equals(Utils.ZERO));
        case LOTSBUTTONS_COLUMN:
            return (value == null || value.equals("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500"));
        case COMMISSION_COLUMN:
            if (value == null) return true;
            double v = ((Double) value).doubleValue();
            return ((Math.abs(v) < .0));
        case DEFAULT_QUANTITY_COLUMN:
            if (value == null) return true;
        case DEFAULT_ACCOUNTS:
            if (value == null) return true;
        case LOW_FAT_FINGER:
        case MEDIUM_FAT_FINGER:
        case HIGH_FAT_FINGER:
            if (value == null) return true;

        case BROADCAST_MESSAGE:
            if (value == null) return true;
        }
        return false;
    }

    /**
     * Cache key that compares user objects by identity, plus the column, and ignores the node. All
     * nodes holding the same tradable therefore share one entry per column, and so do all
     * String-labelled nodes, whose obj is null. The node field takes no part in equality or
     * hashing.
     */
    private static final class MapKey {
        DefaultMutableTreeNode node;
        Object obj;
        int column;

        @Override
        public boolean equals(Object o) {
            if (o instanceof MapKey &&
                ((MapKey) o).obj == this.obj && ((MapKey) o).column == column) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since identical objects give identical hash codes. A null
            // obj hashes to the column alone, so column 9 hashes to 9.
            return obj == null ? column : (obj.hashCode() + column);
        }
    }

    /**
     * Holds one tradable's alarm settings while commitChanges gathers edits. The constructor seeds
     * every field from the existing alarm so that unedited columns keep their values, and it
     * leaves all fields null when given null.
     */
    private static class PriceAlarmDetails {

        PriceAlarmDetails(PriceAlarm pa) {
            if (pa != null) {
                highPrice = pa.getHighLimit();
                lowPrice = pa.getLowLimit();
                highPriceSet = pa.isHighEnabled();
                lowPriceSet = pa.isLowEnabled();
                volume = pa.getVolumeThreshold();
                volumeSet = pa.isVolumeEnabled();
            }
        }

        Price highPrice;
        Price lowPrice;
        Boolean highPriceSet;
        Boolean lowPriceSet;
        Integer volume;
        Boolean volumeSet;
    }

}
