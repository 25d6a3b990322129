/*
 * Chooses the foreground and background colour of each contract table cell by applying rules in a
 * fixed order, where each later rule may override earlier ones. A base colour comes from
 * per-contract settings in the tradable name column, or else from the row entry's colour type. The
 * price, work-up, percentage-change, hit/take column, tradable status and order ownership rules
 * then run in turn. Every result is written into one static two-element array shared by all
 * instances, so a caller must use the returned array before the next getColors call.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PercentageTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ContractTableColorRule extends CompoundRowLocator {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
    /**
     * Receives its order handler only through setOrderHandler.
     */
    private PriceColorRuleHelper priceRule = new PriceColorRuleHelper();
    private ObjectStatusColorRuleHelper statusRule = new ObjectStatusColorRuleHelper();
    private String currentUser;
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    /**
     * Static, so every instance and every call write into and return this same array; a caller
     * that keeps the result across calls sees it overwritten.
     */
    private static final Color[] colors = new Color[2];

    static final private GUIColor
            BLANK = ContractTableTool.COLOR_HOT_QUOTES_BLANK,
            BG = ContractTableTool.COLOR_HOT_QUOTES_BG,
            ALT_BG = ContractTableTool.COLOR_HOT_QUOTES_ALT_BG,
            FG = ContractTableTool.COLOR_HOT_QUOTES_FG,
            MEL_LEG_BG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_BG,
            MEL_LEG_ALT_BG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_ALT_BG,
            MEL_LEG_FG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_FG;

    public ContractTableColorRule() {

    }

    /**
     * Besides handing the order handler to the price rule, captures the user name once. Before
     * this call currentUser is null, and equalsIgnoreCase(null) is false, so no order is then
     * coloured as the user's own.
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        priceRule.setOrderHandler(orderHandler);
        currentUser = SessionContext.getSessionContext().getUserContext().getUserName();
    }

    @Override
    public Color[] getColors(final JTable table, final Object value, final int row, final int column,
                             final boolean selected, final boolean hasFocus) {

        AbstractCompoundObjectTableModel.TableRowEntry entry = findRowEntry(table, row);

        // The table model must be a FilteredSortedTableModel wrapping an
        // AbstractTradableTableModel. The view row is mapped to the real row before the lookup, so
        // sorting and filtering do not move colours onto the wrong contract.
        AbstractTradableTableModel hqmodel =
                (AbstractTradableTableModel) ((FilteredSortedTableModel) table.getModel()).getModel();

        Tradable tradable = hqmodel.getTradableAt(((FilteredSortedTableModel) table.getModel()).mappedRowToRealRow(row));

        // colors[0] is the foreground colour
        // colors[1] is the background colour
        colors[1] = column == AbstractContractTableModel.TRADABLE_NAME ? GUISettings.getContractSettings().getBgColor(entry.getObject()) : null;
        colors[0] = column == AbstractContractTableModel.TRADABLE_NAME ? GUISettings.getContractSettings().getFgColor(entry.getObject()) : null;

        // Per-contract colours apply only in the tradable name column; in any other column both
        // are null here, so the row type's defaults are always used. If either setting is missing,
        // the defaults replace it.
        if (colors[0] == null || colors[1] == null) {
            // Types 0 and 2 share the alternate background and 1 and 3 the plain one; 4 and 5 are
            // the leg pair. Type 6 sets only the background, so the foreground keeps its earlier
            // value, which is null outside the name column. Other types leave both unchanged.
            switch (entry.getColorType()) {
                case 0:
                case 2:
                    colors[1] = ALT_BG.getColor();
                    colors[0] = FG.getColor();
                    break;
                case 1:
                case 3:
                    colors[1] = BG.getColor();
                    colors[0] = FG.getColor();
                    break;
                case 4:
                    colors[1] = MEL_LEG_ALT_BG.getColor();
                    colors[0] = MEL_LEG_FG.getColor();
                    break;
                case 5:
                    colors[1] = MEL_LEG_BG.getColor();
                    colors[0] = MEL_LEG_FG.getColor();
                    break;
                case 6:
                    colors[1] = BLANK.getColor();
                    break;
            }

        }

        // The later steps pick their rule by this cell's renderer type, not by its column index.
        TableCellRenderer renderer = table.getCellRenderer(row, column);

        if ((value instanceof Price || value instanceof QuoteEntry) &&
                renderer instanceof PriceTableCellRenderer) {

            // A QuoteEntry is coloured by its own Price, and the price rule writes into the same
            // shared array.
            Price price = value instanceof Price ? (Price) value : ((QuoteEntry) value).getPrice();
            priceRule.chooseColors(price, tradable, colors);
            // Price types 0 and 1 get a work-up highlight, but only while the model's state toggle
            // reads true.
            switch (price.getType()) {
                case 0:
                case 1:
                    if (isWorkUp(tradable) && hqmodel.getStateToggle()) {
                        Color color = new Color(250, 100, 125);
                        // Both colours must be non-null here. The highlight is darkened once if it
                        // equals the background and again if it equals the foreground, so it stays
                        // distinct from both before it replaces the background.
                        if (colors[1].equals(color)) color = color.darker();
                        if (colors[0].equals(color)) color = color.darker();
                        colors[1] = color;
                    }
            }
        }

        // Percentage cells holding a Double get their change colours applied in place by
        // PercentageTableCellRenderer.
        if (value instanceof Double && renderer instanceof PercentageTableCellRenderer)
            PercentageTableCellRenderer.applyChangeColors(colors, ((Double) value).doubleValue());

        // Hit and take renderers, both one-line and two-line, override every earlier choice with
        // fixed column colours.
        if (renderer instanceof HitColumnRenderer || renderer instanceof TwoLineHitColumnRenderer) {
            colors[1] = ContractTableTool.COLOR_HOT_QUOTES_HIT_BG.getColor();
            colors[0] = ContractTableTool.COLOR_HOT_QUOTES_HIT_FG.getColor();
        } else
        if (renderer instanceof TakeColumnRenderer || renderer instanceof TwoLineTakeColumnRenderer) {
            colors[1] = ContractTableTool.COLOR_HOT_QUOTES_TAKE_BG.getColor();
            colors[0] = ContractTableTool.COLOR_HOT_QUOTES_TAKE_FG.getColor();
        }

        // Tradable status comes after the column colours so it can still change them; only the
        // order rule runs later.
        statusRule.applyTradableStatus(tradable, colors);

        // Order cells are coloured last, by side and owner. Own buy orders use schemes 6 and 7 and
        // other users' buy orders use 10 and 11; own orders of any other side use 18 and 19 and
        // other users' use 22 and 23. An order with no user keeps the colours chosen above.
        if (value instanceof Order) {
            Order order = (Order) value;
            String orderUser = order.getOrderInfo().getUser();

            if (orderUser != null) {
                if (order.getBuySell() == Side.BUY) {
                    if (orderUser.equalsIgnoreCase(currentUser)) {
                        colors[1] = displaySettings.getColorScheme(6);
                        colors[0] = displaySettings.getColorScheme(7);
                    } else {
                        colors[1] = displaySettings.getColorScheme(10);
                        colors[0] = displaySettings.getColorScheme(11);
                    }
                } else {
                    if (orderUser.equalsIgnoreCase(currentUser)) {
                        colors[1] = displaySettings.getColorScheme(18);
                        colors[0] = displaySettings.getColorScheme(19);
                    } else {
                        colors[1] = displaySettings.getColorScheme(22);
                        colors[0] = displaySettings.getColorScheme(23);
                    }
                }
            }
        }


        // The same static array is returned on every call.
        return colors;
    }

    /**
     * True only when a tradable is given, the stored flash bid/offer setting is on, and the status
     * code read from getSubscriptionCount maps to a private or public work-up.
     */
    private boolean isWorkUp(Tradable t) {
        boolean worked = false;
        if (t != null && (GUISettings.getDisplaySettings().isStoredFlashBidOfferPrices())) {
            ExchangeStatus status = ExchangeStatus.fromCode(t.getSubscriptionCount());
            if (status == ExchangeStatus.PRIVATE_WORK_UP || status == ExchangeStatus.PUBLIC_WORK_UP) {
                worked = true;
            }
        }
        return worked;
    }

}
