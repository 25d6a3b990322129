/*
 * A Swing table model that lists Prism templates built from the strategies a PrismManager holds,
 * lets the user add, paste, edit, delete, revert and submit them, and tracks which rows carry
 * unsaved changes. The constructor runs loadTemplates, which finds the manager in the session
 * context, registers this model as its status listener and as a listener on its tradable list, and
 * builds one row per strategy. Edits made through setValueAt change the template and add it to
 * modifiedTemplates, which feeds the commit column. submitTemplate queues work on the Swing event
 * thread, and the manager's list events and status updates then update rows to match what the
 * manager accepted, removed or rejected. Views learn of every change through TableModelEvents sent
 * by fireTableChanged.
 */
package com.peltalor.tools.prism.templatemanager.models;

import com.peltalor.api.Exchange;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.prism.PrismTemplateStatusListener;
import com.peltalor.api.Market;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.prism.templatemanager.PrismTemplate;
import com.peltalor.tools.prism.templatemanager.PrismTemplate.PrismTemplateStatus;
import com.peltalor.tools.prism.templatemanager.TemplateLeg;
import com.peltalor.util.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class TemplateTableModel implements PrismTemplateStatusListener, ListDataListener, TableModel {

    /**
     * Holds the localised column headings. It is loaded once when the class initialises, and
     * ResourceBundle.getBundle throws MissingResourceException if the bundle itself cannot be
     * found.
     */
    private static final ResourceBundle bundle = 
            ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources");

    private static final Logger logger = Logger.getLogger(TemplateTableModel.class);
    /**
     * Resource keys for the column headings, in column order. Each position must match COL_CLASSES
     * and the COL* index constants.
     */
    private static final String[] COL_STRINGS = {
        "StrategyTableColGroup",
        "StrategyTableColName",
        "StrategyTableColLegs",
        "StrategyTableColPricing",
        "StrategyTableColHotZoneSize",
        "StrategyTableColColour",
        "StrategyTableColDepthLevel",
        "StrategyTableColSettPrice",
        "StrategyTableColshadowOnFill",
        "StrategyTableColIlliquidManagement",
        "StrategyTableColCommit"
    };
    
    /**
     * Looks up each key on its own, so the order of the loop does not matter. A missing key falls
     * back to the raw key and is logged, so every column still gets a heading.
     */
    private static String[] loadColumnNames() {
        String[] names = new String[COL_STRINGS.length];
        for (int x = COL_STRINGS.length - 1; x >= 0; x--) {
            try {
                names[x] = bundle.getString(COL_STRINGS[x]);
            } catch (MissingResourceException e) {
                names[x] = COL_STRINGS[x];
                logger.error("Column name string missing for " + COL_STRINGS[x], e);
            }
        }
        return names;
    }
    /**
     * Must come after COL_STRINGS, bundle and logger, because static initialisers run in textual
     * order and loadColumnNames reads all three.
     */
    private static final String[] COL_NAMES = loadColumnNames();
    /**
     * JTable picks renderers and editors from these classes. For example, the Boolean columns are
     * shown as checkboxes by the default Swing renderers.
     */
    private static final Class[] COL_CLASSES = {
        String.class,
        String.class,
        Integer.class,
        String.class,
        Integer.class,
        Color.class,
        Integer.class,
        Boolean.class,
        Boolean.class,
        Boolean.class,
        Boolean.class
    };

    /**
     * Column indices used by the switches in sortByColumn, isCellEditable, getValueAt and
     * setValueAt. They must match the positions in COL_STRINGS and COL_CLASSES.
     */
    public static final int COLGROUP = 0;
    public static final int COLNAME = 1;
    public static final int COLLEGS = 2;
    public static final int COLPRICING = 3;
    public static final int COLHOTZONESIZE = 4;
    public static final int COLCOLOUR = 5;
    public static final int COLDEPTHLEVEL = 6;
    public static final int COLSETTPRICE = 7;
    public static final int COLSHADOWONFILL = 8;
    public static final int COLILLIQUIDMARKET = 9;
    public static final int COLCOMMIT = 10;

    /**
     * Holds the registered TableModelListeners as class and instance pairs; fireTableChanged walks
     * it.
     */
    private EventListenerList listeners = new EventListenerList();

    /**
     * The row order of the table: list index equals row index.
     */
    private List<PrismTemplate> templates;
    /**
     * Stays null if loadTemplates finds no PrismManager, and most editing methods dereference it.
     */
    private PrismManager prismManager;
    /**
     * Templates with edits not yet confirmed. HashSet membership relies on PrismTemplate's equals
     * and hashCode.
     */
    private Set<PrismTemplate> modifiedTemplates;

    public TemplateTableModel() {
        loadTemplates();
    }

    /**
     * Loads the strategies from the PrismManager and creates
     * PrismTemplate objects to represent them.
     */
    public void loadTemplates() {
        // Each call replaces both collections, so all rows and unsaved marks from an earlier load
        // are dropped.
        templates = new LinkedList<PrismTemplate>();
        modifiedTemplates = new HashSet<PrismTemplate>();
        // The argument 4 selects which synthetic exchange manager is asked for. If none comes
        // back, or it is not a PrismManager, the table stays empty.
        SyntheticExchangeManager em = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4);
        if (em == null || !(em instanceof PrismManager)) {
            return;
        }
        prismManager = (PrismManager) em;
        // Needed so that statusUpdate hears about rejected templates.
        prismManager.addPrismTemplateStatusListener(this);
        ListModel lm = prismManager.getTradables();
        if (lm != null) {
            // Registered before the elements are read, so later additions and removals reach
            // intervalAdded and intervalRemoved.
            lm.addListDataListener(this);
            for (int x = 0; x < lm.getSize(); x++) {
                PrismStrategy pstrat = (PrismStrategy) lm.getElementAt(x);
                try {
                    PrismTemplate pt = new PrismTemplate(pstrat);
                    // A strategy whose template equals one already loaded adds no second row.
                    if (!templates.contains(pt)) {
                        templates.add(pt);
                    }
                } catch (IllegalArgumentException e) {
                    logger.error(e.getMessage());
                    MessagePoster.postComponentMessage("Prism template rejected due to missing legs - " + pstrat.getDescription(), Message.MessageSeverity.WARN, null);
                }
            }
        }
    }

    /**
     * Sorts the table by a particular column.
     * @param column The column to sort by
     * @param isAscending If true then will use a reversed sort.
     */
    public void sortByColumn(final int column, final boolean isAscending) {
        // Reorders templates in place. No TableModelEvent is fired here, so views are not told of
        // the new order by this method.
        Collections.sort(templates, new Comparator<PrismTemplate>() {

            public int compare(PrismTemplate p1, PrismTemplate p2) {
                Comparable c1 = null;
                Comparable c2 = null;
            
                // Sort by the given column index
                int col = column;
                
                // Each column maps to a Comparable pair. Booleans become the strings "false" and
                // "true", colours are compared by their toString text, and pricing by its display
                // value. A column index not handled here leaves c1 null.
                switch (col) {
                    case COLGROUP:
                        c1 = p1.getGroup();
                        c2 = p2.getGroup();
                        break;
                    case COLNAME:
                        c1 = p1.getName();
                        c2 = p2.getName();
                        break;
                    case COLLEGS:
                        c1 = p1.getLegCount();
                        c2 = p2.getLegCount();
                        break;
                    case COLPRICING:
                        c1 = p1.getPricingValue().getDisplayValue();
                        c2 = p2.getPricingValue().getDisplayValue();
                        break;
                    case COLHOTZONESIZE:
                        c1 = p1.getHotZoneSize();
                        c2 = p2.getHotZoneSize();
                        break;
                    case COLCOLOUR:
                        c1 = p1.getColour().toString();
                        c2 = "" + p2.getColour().toString();
                        break;
                    case COLDEPTHLEVEL:
                        c1 = p1.getDepthLevel();
                        c2 = p2.getDepthLevel();
                        break;
                    case COLSETTPRICE:
                        c1 = "" + p1.getSettlementUsed();
                        c2 = "" + p2.getSettlementUsed();
                        break;
                    case COLSHADOWONFILL:
                        c1 = "" + p1.isShadowOnFill();
                        c2 = "" + p2.isShadowOnFill();
                        break;    
                    case COLILLIQUIDMARKET:
                        c1 = "" + p1.isIlliquidManagement();
                        c2 = "" + p2.isIlliquidManagement();
                        break;
                    case COLCOMMIT:
                        c1 = "" + isUnsaved(p1);
                        c2 = "" + isUnsaved(p2);
                        break;        
                }
                // When isAscending is true, compareTo is negated. For example, names "A" and "B"
                // give a negative result, which times -1 becomes positive, so "B" sorts before
                // "A".
                return (isAscending ? -1 : 1) * c1.compareTo(c2);
            }
        });
    }

    /**
     * A negative row, or one past the end, appends instead. With three rows, a row of 7 inserts at
     * index 3, while a row equal to the count is a normal append.
     */
    public void addNewTemplate(int row) {
        if (row < 0 || row > getRowCount()) {
            row = getRowCount();
        }
        PrismTemplate pt = new PrismTemplate(generateNewName());
        templates.add(row, pt);
        // Marked modified at once, so the commit column shows the new row as unsaved before
        // anything is submitted.
        modifiedTemplates.add(pt);
        fireRowsInserted(row, row);
    }

    /**
     * Pastes a template into the currently selected row of the table. Will not
     * allow two templates with the same name if the PrismManager is server
     * side.
     *
     * @param row The row currently selected.
     * @param pt The template to be pasted.
     */
    public void pasteTemplate(int row, PrismTemplate pt) {
        // A client-side manager accepts any paste. Otherwise the paste happens only if no existing
        // template equals pt, and if it is refused nothing changes and no event fires.
        if (prismManager.isClientSidePrismManager() || !templates.contains(pt)) {
            if (row < 0 || row > getRowCount()) {
                row = getRowCount();
            }
            // The copy gets a name different from every current row, so the equality check above
            // does not block later pastes of the same source.
            PrismTemplate newPt = new PrismTemplate(pt);
            newPt.setName(generateCopyName(pt.getName()));
            templates.add(row, newPt);
            modifiedTemplates.add(newPt);
            fireRowsInserted(row, row);
        }
    }

    /**
     * Generates a name to be used for a copy of a template.
     *
     * @param oldName The name of the original template being copied.
     * @return A name which can be safely used for the newly copied template.
     */
    private String generateCopyName(String oldName) {
        // Collects the current names, then tries candidates in order. With count 1 the bracketed
        // part is empty; then come "Copy (2) of X", "Copy (3) of X" and so on, returning the first
        // unused one. The loop ends because the set of names is finite.
        Set<String> names = new HashSet<String>();
        for (PrismTemplate pt : templates) {
            names.add(pt.getName());
        }
        int count = 1;
        while (true) {
            String name = "Copy " + (count == 1 ? "" : "(" + count + ")") + " of " + oldName;
            if (!names.contains(name)) {
                return name;
            }
            count++;
        }
    }

    /**
     * Generates a name to be used when adding a new template.
     *
     * @return The name to be used for a new template.
     */
    private String generateNewName() {
        // Tries "New", "New (2)", "New (3)" and so on. If "New" and "New (2)" exist, this returns
        // "New (3)".
        Set<String> names = new HashSet<String>();
        for (PrismTemplate pt : templates) {
            names.add(pt.getName());
        }
        int count = 1;
        while (true) {
            String name = "New" + (count == 1 ? "" : " (" + count + ")");
            if (!names.contains(name)) {
                return name;
            }
            count++;
        }
    }

    /**
     * Called when a template has changed elsewhere: it marks the template unsaved and repaints its
     * row. A null template is ignored.
     */
    public void templateUpdated(PrismTemplate pt) {
        if (pt == null) {
            return;
        }
        markModified(pt);
        int row = templates.indexOf(pt);
        fireRowsUpdated(row, row);
    }

    public void deleteTemplate(PrismTemplate pt) {
        // On a server-side manager, a template with no strategy, or whose strategy the manager no
        // longer knows by description code, is removed from the table at once. Otherwise a
        // template with a strategy is marked DELETE_PENDING and the manager is asked to remove it,
        // and the row stays until intervalRemoved takes it out. The last branch drops a
        // client-side template that has no strategy.
        if (!prismManager.isClientSidePrismManager() && (pt.getStrategy() == null || prismManager.getTradableFromCode(pt.getStrategy().getDescription()) == null)) {
            int row = templates.indexOf(pt);
            templates.remove(row);
            clearModified(pt);
            fireRowsDeleted(row, row);
        } else if (pt.hasStrategy()) {
            pt.setStatus(PrismTemplateStatus.DELETE_PENDING);
            prismManager.removeTradable(pt.getStrategy());
        } else {
            int row = templates.indexOf(pt);
            templates.remove(pt);
            clearModified(pt);
            fireRowsDeleted(row, row);
        }
    }

    /**
     * Runs submitTemplate for the row. On a client-side manager the unsaved mark is cleared here,
     * before the queued runnable runs.
     */
    public void revertTemplate(PrismTemplate pt) {
        int row = templates.indexOf(pt);
        submitTemplate(row);
        if (prismManager.isClientSidePrismManager()) {
            clearModified(pt);
        }
        fireRowsUpdated(row, row);
    }

    /**
     * Builds one of two runnables and queues it with invokeLater, so the manager is called later
     * on the Swing event thread and this method returns first.
     */
    public void submitTemplate(final int row) {
        final PrismTemplate pt = getTemplateAt(row);
        Runnable r;
        
        // A client-side template that already has a strategy pushes its values into that strategy
        // instead of creating a new one.
        if (prismManager.isClientSidePrismManager() && pt.hasStrategy()) {
            r = new Runnable() {
                @Override
                public void run() {
                    pt.pushToStrategy();
                    clearModified(pt);
                    fireRowsUpdated(row, row);
                }
            };
        } else {
            final int i = row;
            // The specification is taken from the template when submitTemplate is called, not when
            // the runnable runs.
            final PrismSpecification ps = pt.toSpecification();
            r = new Runnable() {
                @Override
                public void run() {
                    PrismStrategy pstrat = prismManager.createTradable(ps);
                    pt.setStrategy(pstrat);
                    if (!prismManager.isClientSidePrismManager()) {
                        // On a server-side manager the template stays unsaved through
                        // CREATE_PENDING until intervalAdded sets it ACTIVE or statusUpdate
                        // reports a rejection.
                        pt.setStatus(PrismTemplateStatus.CREATE_PENDING);
                    }
                    // For each leg whose tradable is active, a preload is registered for its
                    // commodity and tradable type.
                    for (TemplateLeg tl : pt.getLegs()) {
                        Tradable legTradable = tl.getTradable();
                        if (legTradable.isActive()) {
                            SessionContext.getSessionContext().registerPreload(legTradable.getCommodity2(), legTradable.getTradableType());
                        }
                    }
                    // A client-side manager creates the strategy directly, so the unsaved mark can
                    // be cleared now. A server-side manager keeps it until intervalAdded confirms.
                    if(prismManager.isClientSidePrismManager())  {
                        clearModified(pt);
                    }    
                    fireRowsUpdated(i, i);
                }
            };
        }
        SwingUtilities.invokeLater(r);
    }

    /**
     * A negative row, such as -1 when nothing is selected in a JTable, gives null. A row at or
     * beyond the size throws IndexOutOfBoundsException from List.get.
     */
    public PrismTemplate getTemplateAt(int row) {
        if (row < 0) {
            return null;
        }
        return templates.get(row);
    }

    /**
     * True while a template has unconfirmed edits or is waiting for a server-side create. This
     * drives the commit column's value, its editability and its sort order.
     */
    public boolean isUnsaved(PrismTemplate prismTemplate) {
        return modifiedTemplates.contains(prismTemplate)
                || prismTemplate.getStatus() == PrismTemplateStatus.CREATE_PENDING;
    }

    /**
     * Returns a new list, so callers cannot change the set through it. Its order follows HashSet
     * iteration, not the table's row order.
     */
    public List getModifiedTemplates() {
        return new ArrayList<PrismTemplate>(modifiedTemplates);
    }

    public void markModified(PrismTemplate pt) {
        modifiedTemplates.add(pt);
    }

    private void clearModified(PrismTemplate pt) {
        modifiedTemplates.remove(pt);
    }

    public int getRowCount() {
        return templates.size();
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    /**
     * An index out of range gives an empty heading rather than an exception.
     */
    public String getColumnName(int col) {
        if (col < 0 || col >= getColumnCount()) {
            return "";
        }
        return COL_NAMES[col];
    }

    public Class getColumnClass(int col) {
        return COL_CLASSES[col];
    }

    /**
     * Group is editable before a strategy exists or after CREATE_REJECTED. Name, pricing and
     * settlement are editable only before a strategy exists. Hot zone, colour and depth are always
     * editable, legs never, and commit only while the row is unsaved.
     */
    public boolean isCellEditable(int row, int col) {
        if (row < 0 || row >= templates.size()) {
            return false;
        }
        PrismTemplate pt = templates.get(row);
        switch (col) {
            case COLGROUP:
                return (!pt.hasStrategy() || pt.getStatus() == PrismTemplate.PrismTemplateStatus.CREATE_REJECTED);
            case COLNAME:
                return (!pt.hasStrategy());
            case COLLEGS:
                return false;
            case COLPRICING:
                return (!pt.hasStrategy());
            case COLHOTZONESIZE:
                return true;
            case COLCOLOUR:
                return true;
            case COLDEPTHLEVEL:
                return true;
            case COLSETTPRICE:
                return (!pt.hasStrategy());
            case COLSHADOWONFILL:
                // As a side effect, a template with more than two legs has shadow on fill forced
                // off here, without being marked modified.
                if (pt.getLegs().size() > 2) {
                    pt.setShadowOnFill(false);
                    return false;
                } else {
                    return !pt.isReadOnly();
                }
            case COLILLIQUIDMARKET:
                boolean isOptionStrat = false;
                for(TemplateLeg tl : pt.getLegs())  {
                    // The loop stops at the first leg whose exchange behaves as BTEC.
                    if(tl.getTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC)  {
                        isOptionStrat = true;
                        break;
                    }
                }
                // Illiquid management is editable only when no leg is BTEC, the template is not
                // read-only and the session's core system is not TURKDEX.
                return (!isOptionStrat && !pt.isReadOnly()
                        && ((SessionContext.getSessionContext().getSession().getCoreSystemType() != Session.CoreSystemType.TURKDEX)));
            case COLCOMMIT:
                return isUnsaved(pt);
        }
        return false;
    }

    public Object getValueAt(int row, int col) {
        if (row < 0 || row >= templates.size()) {
            return null;
        }
        PrismTemplate pt = templates.get(row);
        
        // Reading any cell of a template with more than two legs and shadow on fill set goes
        // through setValueAt. That turns the flag off and fires cell events for the shadow and
        // commit columns during the read.
        if(pt.getLegs().size() > 2 && pt.isShadowOnFill()) {
                setValueAt(false, row, COLSHADOWONFILL);
        }
        
        switch (col) {
            case COLGROUP:
                return pt.getGroup();
            case COLNAME:
                return pt.getName();
            case COLLEGS:
                return pt.getLegCount();
            case COLPRICING:
                return pt.getPricingValue();
            case COLHOTZONESIZE:
                return pt.getHotZoneSize();
            case COLCOLOUR:
                return pt.getColour();
            case COLDEPTHLEVEL:
                return pt.getDepthLevel();
            case COLSETTPRICE:
                return pt.getSettlementUsed();
            case COLSHADOWONFILL:
                return pt.isShadowOnFill();
            case COLILLIQUIDMARKET:
                return pt.isIlliquidManagement();
            case COLCOMMIT:
                return isUnsaved(pt);
        }
        return null;
    }

    /**
     * Changes are recorded only when the new value differs, checked with equalsNullSafe, and each
     * recorded change marks the template modified.
     */
    public void setValueAt(Object val, int row, int col) {
        if (row < 0 || row >= templates.size()) {
            return;
        }
        PrismTemplate pt = templates.get(row);
        // Group and name are applied only while the template has no strategy. A null group is
        // ignored.
        if (!pt.hasStrategy()) {
            switch (col) {
                case COLGROUP:
                    if (val != null) {
                        pt.setGroup(val.toString());
                        markModified(pt);
                    }
                    break;
                case COLNAME:
                    pt.setName(val.toString());
                    markModified(pt);
                    break;
            }
        }
        switch (col) {
            case COLPRICING:
                if (!equalsNullSafe(val, pt.getPricingValue())) {
                    pt.setPricingValue((PricingValue) val);
                    markModified(pt);
                }
                break;
            case COLHOTZONESIZE:
                // A null hot zone size becomes 1. If the current size is already 1, nothing is
                // marked.
                if (val == null) {
                    val = 1;
                }
                if (!equalsNullSafe(val, pt.getHotZoneSize())) {
                    pt.setHotZoneSize((Integer) val);
                    markModified(pt);
                }
                break;
            case COLCOLOUR:
                if (!equalsNullSafe(val, pt.getColour())) {
                    pt.setColour((Color) val);
                    markModified(pt);
                }
                break;
            case COLDEPTHLEVEL:
                // A null depth level becomes 1, the same as the hot zone size.
                if (val == null) {
                    val = 1;
                }
                if (!equalsNullSafe(val, pt.getDepthLevel())) {
                    pt.setDepthLevel((Integer) val);
                    markModified(pt);
                }
                break;
            case COLSETTPRICE:
                if (!equalsNullSafe(val, pt.getSettlementUsed())) {
                    pt.setSettlementUsed((Boolean) val);
                    markModified(pt);
                }
                break;
            case COLSHADOWONFILL:
                // With more than two legs the value given is ignored and the flag is forced off
                // without marking the template modified.
                if (pt.getLegs().size() > 2) {
                    pt.setShadowOnFill(false);
                } else {
                    if (!equalsNullSafe(val, pt.isShadowOnFill())) {
                        pt.setShadowOnFill(((Boolean) val).booleanValue());
                        markModified(pt);
                    }
                }
                break;
            case COLILLIQUIDMARKET:
                if (!equalsNullSafe(val, pt.isIlliquidManagement())) {
                    pt.setIlliquidManagement(((Boolean) val).booleanValue());
                    markModified(pt);
                }
                break;
        }
        // Both events fire even when nothing changed, so the edited cell and the commit checkbox
        // always repaint.
        fireCellUpdated(row, col);
        fireCellUpdated(row, COLCOMMIT);
    }

    /**
     * Null equals only null; otherwise val1.equals decides. For example, Integer 1 against Integer
     * 1 is equal, so no change is recorded.
     */
    private static boolean equalsNullSafe(Object val1, Object val2) {
        if (val1 == null) {
            return (val2 == null);
        } else {
            return val1.equals(val2);
        }
    }

    /**
     * These are the listeners that fireTableChanged notifies, including JTable once it uses this
     * model.
     */
    public void addTableModelListener(TableModelListener l) {
        listeners.add(TableModelListener.class, l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(TableModelListener.class, l);
    }

    /**
     * Each row helper builds an event spanning firstRow to lastRow across all columns, with an
     * INSERT, UPDATE or DELETE type.
     */
    public void fireRowsInserted(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    public void fireRowsUpdated(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

    public void fireRowsDeleted(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    /**
     * The four-argument TableModelEvent constructor marks a single-cell UPDATE.
     */
    public void fireCellUpdated(int row, int col) {
        fireTableChanged(new TableModelEvent(this, row, row, col));
    }

    /*
     * Forward the given notification event to all TableModelListeners
     */
    public void fireTableChanged(TableModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] ls = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = ls.length - 2; i >= 0; i -= 2) {
            // Even indices hold the listener class and the next index holds the listener instance,
            // so only TableModelListener entries are called.
            if (ls[i] == TableModelListener.class) {
                ((TableModelListener) ls[i + 1]).tableChanged(e);
            }
        }
    }

    /**
     * Ignores content changes in the PrismManager's list model.
     *
     * @param lde The ListDataEvent to be processed.
     */
    public void contentsChanged(ListDataEvent lde) {
    }

    /**
     * Listens to changes to the PrismManager's list model so can set this
     * template to point to the Tradable if it has been accepted
     *
     * @param lde The ListDataEvent to be processed.
     */
    public void intervalAdded(ListDataEvent lde) {
        // For each newly added strategy, a template matching its name and market is looked up. If
        // none is found, a row is appended at the end of templates, while the insert event reports
        // the manager list index x as the row. If one is found, this is how a pending server-side
        // create is confirmed: its status becomes ACTIVE and its unsaved mark is dropped.
        ListModel lm = (ListModel) lde.getSource();
        for (int x = lde.getIndex0(); x <= lde.getIndex1(); x++) {
            PrismStrategy pstrat = (PrismStrategy) lm.getElementAt(x);
            PrismTemplate pt = findTemplateFor(pstrat);
            if (pt == null) {
                pt = new PrismTemplate(pstrat);
                templates.add(pt);
                fireRowsInserted(x, x);
            } else {
                pt.setStatus(PrismTemplateStatus.ACTIVE);
                clearModified(pt);
            }
        }
    }

    /**
     * Removes rows by the PrismManager list indices, so it relies on templates mirroring that list
     * position for position. Rows are removed from the last index down, so earlier indices in the
     * range stay valid.
     */
    public void intervalRemoved(ListDataEvent lde) {
        for (int x = lde.getIndex1(); x >= lde.getIndex0(); x--) {
            PrismTemplate pt = templates.remove(x);
            // Any unsaved mark on a removed template is dropped with it.
            clearModified(pt);
        }
        // A single delete event covers the whole range after all removals are done.
        fireRowsDeleted(lde.getIndex0(), lde.getIndex1());
    }

    /**
     * Listens for Prism events. Moreover, is used to tell the template that the
     * PrismManager rejected a template.
     *
     * @param commodityGroup Not used.
     * @param group The strategy's group
     * @param strat_name The name of the strategy.
     * @param status The state of the processing of the template.
     */
    @Override
    public void statusUpdate(String commodityGroup, String group, String strat_name, int status) {
        // Only this status value is acted on; all others are ignored.
        if (status == 1) { //rejected
            // The match uses name and group, and findTemplateByName does not use commodityGroup.
            PrismTemplate pt = findTemplateByName(commodityGroup, group, strat_name);
            if (pt != null) {
                // The strategy reference is dropped and the status set to ACTIVE, which ends
                // CREATE_PENDING. The template then counts as unsaved only if it is still in
                // modifiedTemplates.
                pt.setStrategy(null);
                pt.setStatus(PrismTemplateStatus.ACTIVE);
            }
        }
    }

    /**
     * Matches by strategy name, then compares the template group with the name of the strategy's
     * commodity2 market. A null group matches only a strategy with no market. The first match in
     * row order wins.
     */
    private PrismTemplate findTemplateFor(PrismStrategy ps) {
        for (PrismTemplate pt : templates) {
            if (pt != null && ps != null && pt.getName().equals(ps.getName())) {
                String thisGroup = pt.getGroup();
                Market psMarket = ps.getCommodity2();
                if (thisGroup == null && psMarket == null) {
                    return pt;
                } else if (psMarket != null && psMarket.getName().equals(thisGroup)) {
                    return pt;
                }
            }
        }
        return null;
    }

    /**
     * Matches by name and group string, with null matching only null, and returns the first match
     * in row order.
     */
    private PrismTemplate findTemplateByName(String commodityGroup, String group, String name) {
        for (PrismTemplate pt : templates) {
            if (pt != null && pt.getName().equals(name)) {
                String thisGroup = pt.getGroup();
                if (thisGroup == null && group == null) {
                    return pt;
                } else if (group != null && group.equals(thisGroup)) {
                    return pt;
                }
            }
        }
        return null;
    }
}
