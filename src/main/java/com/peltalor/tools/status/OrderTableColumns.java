/*
 * Builds the GridColumn definitions for an order grid once, when the class is initialized. Each
 * field pairs a column key from DefaultOrderTableModel.COLUMN_INFOS with localized header text, a
 * width, alignments, optional renderer or editor class names, seven boolean flags and, for most
 * columns, a filter action or filter factory. Static initializers run in textual order, so the
 * bundles, the class-name constants and the session-derived flags are set before any column that
 * reads them. Session state comes from SessionContext once, and the columns that take
 * globalTrading or jTrader keep the value read at that moment.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.status.filteractions.AccountRefOneFilterAction;
import com.peltalor.tools.status.filteractions.AccountRefTwoFilterAction;
import com.peltalor.tools.status.filteractions.AveragePriceColFilterAction;
import com.peltalor.tools.status.filteractions.BrokerDeskColFilterAction;
import com.peltalor.tools.status.filteractions.BuySellColFilterAction;
import com.peltalor.tools.status.filteractions.CommodityColFilterAction;
import com.peltalor.tools.status.filteractions.ExcelColFilterAction;
import com.peltalor.tools.status.filteractions.ExchangeNameColFilterAction;
import com.peltalor.tools.status.filteractions.FilledLotsFilterFactory;
import com.peltalor.tools.status.filteractions.LotsFilterFactory;
import com.peltalor.tools.status.filteractions.OpenCloseColFilterAction;
import com.peltalor.tools.status.filteractions.OrderRefColFilterAction;
import com.peltalor.tools.status.filteractions.OrderRouteFilterAction;
import com.peltalor.tools.status.filteractions.OrderStatusColFilterAction;
import com.peltalor.tools.status.filteractions.OrderTypeColFilterAction;
import com.peltalor.tools.status.filteractions.PriceFilterFactory;
import com.peltalor.tools.status.filteractions.QuotedInstrumentColFilterAction;
import com.peltalor.tools.status.filteractions.ReasonColFilterAction;
import com.peltalor.tools.status.filteractions.SpeculativeHedgeColFilterAction;
import com.peltalor.tools.status.filteractions.SyomsPriorityColFilterAction;
import com.peltalor.tools.status.filteractions.SyomsTriggerDateFilterAction;
import com.peltalor.tools.status.filteractions.TextFilterFactory;
import com.peltalor.tools.status.filteractions.TraderAccountFilterAction;
import com.peltalor.tools.status.filteractions.UserIdColFilterAction;
import com.peltalor.tools.status.filteractions.WorkingLotsFilterFactory;
import com.peltalor.tools.status.model.DefaultOrderTableModel;

import java.util.ResourceBundle;

import javax.swing.SwingConstants;

/**
 * Holds only static fields and no methods. Touching any field triggers initialization of all of
 * them, and that initialization reads both bundles and the session.
 */
public class OrderTableColumns {
   
    /**
     * ResourceBundle.getBundle throws MissingResourceException when the base name cannot be found.
     * The same happens from getString for a missing key below. Because every lookup runs inside
     * static initialization, such a failure leaves the class unusable
     * (ExceptionInInitializerError) rather than producing one column without a header.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Used only by the decrement and increment columns to load their header images. The cancel and
     * go-to-market images come from bundle instead.
     */
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    
    /**
     * Shared width value, despite its name. Besides the price columns, the time, broker-desk,
     * trigger, account-reference, start/end, threshold, slice and other columns below pass it too,
     * so changing it resizes all of them at once.
     */
    protected static final int PRICE_WIDTH = 8;
    
    /**
     * Renderer and editor classes are given as fully qualified name strings, not class literals.
     * Renaming or moving one of these classes is therefore not caught by the compiler, and the
     * string here must be edited to match.
     */
    protected static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
    protected static final String LAST_TRADED_RENDERER = "com.peltalor.tools.status.renderers.StatusIconLabel";
    protected static final String TIME_RENDERER = "com.peltalor.tools.status.renderers.TimeCell";
    protected static final String DATE_TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";
    protected static final String MINUTE_TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MinuteTimeTableCellRenderer";
    protected static final String SUBMIT_RENDERER = "com.peltalor.tools.status.renderers.SubmitButtonRenderer";
    protected static final String BI_RENDERER = "com.peltalor.tools.status.renderers.BrokerInterventionRenderer";
    protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
    /**
     * The account column below passes this same class name as a written-out literal instead of the
     * constant. A change to the editor's name has to be made in both places.
     */
    protected static final String ACCOUNT_EDITOR = "com.peltalor.tools.status.AmendAccountCellEditor";
    protected static final String ORDER_TYPE_EDITOR = "com.peltalor.tools.status.OrderTypeCellEditor";
    protected static final String REFERENCE_EDITOR = "com.peltalor.tools.status.TextCellEditor";
    protected static final String GOTOMARKET_RENDERER = "com.peltalor.generalgui.ui.rendering.GotoMarketRenderer";
    protected static final String PRIORITY_RENDERER = "com.peltalor.tools.status.renderers.NonZeroValueCell";
    
    /**
     * Evaluated once while the class initializes, so the session must already be established by
     * then. This private field is never reassigned here, so later session changes do not reach
     * filledValueColumnDef or orderRouteColumnDef.
     */
    private static boolean globalTrading = SessionContext.getSessionContext().getSession().isGlobalTrading();
    
    /**
     * Read once from SessionContext and used only by the static block to derive jTrader.
     */
    private static boolean isJtrader = SessionContext.getSessionContext().isJTrader();
    
    /**
     * Starts true and is forced to false by the static block when isJtrader is false, so its final
     * value always equals isJtrader.
     */
    private static boolean jTrader = true;
    
    static {
        // This block has to stay above the columns that pass jTrader. Static initializers run top
        // to bottom, and if the block were moved below executionIDColumnDef, those columns would
        // capture the initial true even for a non-JTrader session.
        if (!isJtrader)
            jTrader = false;
    }
    
    /**
     * Argument layout shared by every column: model key, short header, full header, width, two
     * SwingConstants alignments, eight class-name slots, seven boolean flags, then an optional
     * filter. This column and the others with a true second flag are mostly the identifier-style
     * columns near the bottom.
     */
    protected static GridColumn exchangeOrderIDColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[41].name, bundle.getString("ExchangeOrderOrderIDName"), bundle.getString("ExchangeOrderOrderIDFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, true, false);
    /**
     * The only definition built with two extra trailing false arguments after its filter factory.
     * It also gives an inline styled renderer class in the renderer slot instead of one of the
     * constants above.
     */
    public static GridColumn shortOrderIDColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[25].name, bundle.getString("OrderShortOrderIDName"), bundle.getString("OrderShortOrderIDFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, "com.peltalor.swingext.grid.StyledCellRenderer", null, null, null, true, true, false, true, true, true, false, new TextFilterFactory(),false,false);
    
    /**
     * Shares model key COLUMN_INFOS[1] and both header keys with cStatusColumnDef. The two
     * definitions differ only in the boolean passed to OrderStatusColFilterAction: true here,
     * false there.
     */
    public static GridColumn wStatusColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[1].name, bundle.getString("OrderStatusName"), bundle.getString("OrderStatusFullName"), 3, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null , null ,null ,true, false, false, true, false, true, false, new OrderStatusColFilterAction(true));
    /**
     * Identical to wStatusColumnDef apart from the filter constructed with false. Code that picks
     * one of the pair selects which filter behaviour the status column gets.
     */
    public static GridColumn cStatusColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[1].name, bundle.getString("OrderStatusName"), bundle.getString("OrderStatusFullName"), 3, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null , null ,null ,true, false, false, true, false, true, false, new OrderStatusColFilterAction(false));
    protected static GridColumn checkedColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[2].name, bundle.getString("OrderCheckedName"), bundle.getString("OrderCheckedFullName"), 2, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn exportedColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[3].name, bundle.getString("OrderExportedName"), bundle.getString("OrderExportedFullName"), 2, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn exchangeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[4].name, bundle.getString("OrderExchangeName"), bundle.getString("OrderExchangeFullName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new ExchangeNameColFilterAction());
    protected static GridColumn commodityColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[5].name, bundle.getString("OrderCommodityName"), bundle.getString("OrderCommodityFullName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new CommodityColFilterAction());
    protected static GridColumn dateColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[6].name, bundle.getString("OrderDateName"), bundle.getString("OrderDateFullName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new QuotedInstrumentColFilterAction());
    protected static GridColumn buySellColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[7].name, bundle.getString("OrderBuySellName"), bundle.getString("OrderBuySellFullName"), 7, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new BuySellColFilterAction());
    /**
     * An editable variant of the order-type column. It is one of four definitions that fill the
     * editor slot (with account, reference and bigRef), and each of those four also sets the
     * seventh boolean to true, while every column without an editor passes false there.
     */
    public static GridColumn typeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[8].name, bundle.getString("OrderTypeName"), bundle.getString("OrderTypeFullName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, ORDER_TYPE_EDITOR, null, null, true, false, false, true, false, true, true, new OrderTypeColFilterAction());
    /**
     * Same model key, headers and filter type as typeColumnDef, but with a null editor slot and
     * the seventh flag false. It is the variant to use where the order type must not be amended.
     */
    protected static GridColumn typeColumnDef_Completed = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[8].name, bundle.getString("OrderTypeName"), bundle.getString("OrderTypeFullName"), 10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new OrderTypeColFilterAction());
    protected static GridColumn lotsColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[9].name, bundle.getString("OrderLotsName"), bundle.getString("OrderLotsFullName"), 5, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new LotsFilterFactory());
    /**
     * The header is an image rather than text, loaded from compBundle. The model key index 30 sits
     * out of numeric order next to the price column at index 10. The order of declaration here
     * does not follow COLUMN_INFOS, and the index alone links a column to its model data.
     */
    protected static GridColumn decPriceColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[30].name, ImageLoader.loadImageFromBundle(compBundle, "Down_image"), bundle.getString("Order1TickDownName"), 3, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.DecrementTableCellRenderer", null, null, null, true, false, false, false, false, true, false);
    /**
     * Uses PRICE_WIDTH and PRICE_RENDERER and filters through PriceFilterFactory. price2ColumnDef
     * below has the same renderer and width but passes no filter.
     */
    protected static GridColumn priceColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[10].name, bundle.getString("OrderPriceName"), bundle.getString("OrderPriceFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false, new PriceFilterFactory());
    /**
     * Mirrors decPriceColumnDef with index 29, the Up_image header from compBundle and the
     * increment renderer. Like the decrement column, its fourth flag is false where the price
     * column's is true.
     */
    protected static GridColumn incPriceColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[29].name, ImageLoader.loadImageFromBundle(compBundle, "Up_image"), bundle.getString("Order1TickUpName"), 3, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.IncrementTableCellRenderer", null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn price2ColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[11].name, bundle.getString("OrderPrice2Name"), bundle.getString("OrderPrice2FullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null, true, false, false, true, false, true, false);
    protected static GridColumn lastTradedColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[12].name, bundle.getString("LastTraded"), bundle.getString("LastTradedFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, LAST_TRADED_RENDERER, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn filledLotsColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[13].name, bundle.getString("OrderFilledLotsName"), bundle.getString("OrderFilledLotsFullName"), 5, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new FilledLotsFilterFactory());
    protected static GridColumn workingLotsColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[14].name, bundle.getString("OrderWorkingLotsName"), bundle.getString("OrderWorkingLotsFullName"), 5, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false, new WorkingLotsFilterFactory());
    /**
     * The renderer is written out as the same class name as PRICE_RENDERER, so a rename of that
     * renderer must also be applied to this literal.
     */
    protected static GridColumn avgPriceColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[16].name, bundle.getString("OrderAveragePriceName"), bundle.getString("OrderAveragePriceFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, true, false, false, true, false, true, false, new AveragePriceColFilterAction());
    /**
     * The header is the Cancel_image loaded from bundle, not compBundle. The width is 1 and both
     * alignments are CENTER, unlike the left or right alignment of the data columns.
     */
    protected static GridColumn cancelColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[17].name, ImageLoader.loadImageFromBundle(bundle, "Cancel_image"), bundle.getString("OrderCancelFullName"), 1, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, CANCEL_RENDERER, null, null, null, true, false, false, true, false, true, false);
    /**
     * The editor slot holds the AmendAccountCellEditor name, and the seventh flag is true,
     * matching the other editable columns. Filtering goes through TraderAccountFilterAction.
     */
    public static GridColumn accountColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[18].name, bundle.getString("OrderAccountName"), bundle.getString("OrderAccountFullName"), 15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, "com.peltalor.tools.status.AmendAccountCellEditor", null, null , true, false, false, false, false, true, true, new TraderAccountFilterAction());
    public static GridColumn userIDColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[19].name, bundle.getString("OrderUserIDName"), bundle.getString("OrderUserIDFullName"), 15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new UserIdColFilterAction());
    protected static GridColumn gtdColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[20].name, bundle.getString("OrderExpiryName"), bundle.getString("OrderExpiryFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn distanceColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[21].name, bundle.getString("DistanceName"), bundle.getString("DistanceFullName"), 5, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false , false, false, false, true, false);
    /**
     * The only column whose first flag is false and whose third flag is true. It also passes no
     * filter, so its flag pattern is not a copy of the neighbouring columns.
     */
    protected static GridColumn positionColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[22].name, bundle.getString("PositionName"), bundle.getString("PositionFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, false, false, true, true, false, true, false);
    /**
     * Like cancelColumnDef, the header is an image read from bundle. GOTOMARKET_RENDERER occupies
     * the renderer slot.
     */
    protected static GridColumn gotoMarketColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[23].name, ImageLoader.loadImageFromBundle(bundle, "GotoMarket_image"), bundle.getString("GotoMarketFullName"), 5, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, GOTOMARKET_RENDERER, null, null, null, true, false, false, true, false, true, false);
    protected static GridColumn timeEnteredColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[28].name, bundle.getString("TimeEntered"), bundle.getString("TimeEnteredFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, TIME_RENDERER, null, null, null, true, false, false, true, false, true, false);
    /**
     * Editable through REFERENCE_EDITOR, with the seventh flag true. It filters with
     * OrderRefColFilterAction built with no arguments, the same as both broker-intervention
     * columns below.
     */
    protected static GridColumn referenceColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[26].name, bundle.getString("OrderReferenceName"), bundle.getString("OrderReferenceFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, REFERENCE_EDITOR, null, null, true, false, false, false, false, true, true, new OrderRefColFilterAction());
    /**
     * Reuses the no-argument OrderRefColFilterAction although it renders through SUBMIT_RENDERER.
     * A separate filter instance is created for each column.
     */
    protected static GridColumn brokerInterventionSubmitColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[42].name, bundle.getString("BrokerInterventionSubmitName"), bundle.getString("BrokerInterventionSubmitFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, SUBMIT_RENDERER, null, null, null, true, false, false, true, false, true, false, new OrderRefColFilterAction());
    protected static GridColumn brokerInterventionBtnColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[43].name, bundle.getString("BrokerInterventionBtnName"), bundle.getString("BrokerInterventionBtnFullName"), 8, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, BI_RENDERER, null, null, null, true, false, false, true, false, true, false, new OrderRefColFilterAction());
    /**
     * The five broker-desk columns use consecutive model indices 31 to 35 and pass 0 to 4 to
     * BrokerDeskColFilterAction. For example, field three takes COLUMN_INFOS[33] and filter
     * argument 2. Adding or reordering a desk field means keeping both numbers in step.
     */
    protected static GridColumn brokerDeskFieldOneColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[31].name, bundle.getString("BrokerDeskFieldOne"), bundle.getString("BrokerDeskFieldOneFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(0));
    protected static GridColumn brokerDeskFieldTwoColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[32].name, bundle.getString("BrokerDeskFieldTwo"), bundle.getString("BrokerDeskFieldTwoFullName"),  PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(1));
    protected static GridColumn brokerDeskFieldThreeColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[33].name, bundle.getString("BrokerDeskFieldThree"), bundle.getString("BrokerDeskFieldThreeFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(2));
    protected static GridColumn brokerDeskFieldFourColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[34].name, bundle.getString("BrokerDeskFieldFour"), bundle.getString("BrokerDeskFieldFourFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(3));
    /**
     * The last desk field: index 35 with filter argument 4, keeping the offset of 31 between model
     * index and filter argument.
     */
    protected static GridColumn brokerDeskFieldFiveColumDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[35].name, bundle.getString("BrokerDeskFieldFive"), bundle.getString("BrokerDeskFieldFiveFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new BrokerDeskColFilterAction(4));
    
    /**
     * Uses PRIORITY_RENDERER with left alignment while keeping PRICE_WIDTH. The trigger-time
     * column two lines down instead reuses TIME_RENDERER and has no filter.
     */
    protected static GridColumn syomsPriorityColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[36].name, bundle.getString("OrderSyomsPriorityName"), bundle.getString("OrderSyomsPriorityFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, PRIORITY_RENDERER, null, null, null, true, false, false, false, false, true, false, new SyomsPriorityColFilterAction());
    protected static GridColumn syomsTriggerDateColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[37].name, bundle.getString("OrderSyomsTriggerDateName"), bundle.getString("OrderSyomsTriggerDateyFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new SyomsTriggerDateFilterAction());
    protected static GridColumn syomsTriggerTimeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[38].name, bundle.getString("OrderSyomsTriggerTimeName"), bundle.getString("OrderSyomsTriggerTimeFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);
    
    protected static GridColumn accountRefOneColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[39].name, bundle.getString("AccountRefOneName"), bundle.getString("AccountRefOneFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new AccountRefOneFilterAction());
    protected static GridColumn accountRefTwoColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[40].name, bundle.getString("AccountRefTwoName"), bundle.getString("AccountRefTwoFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new AccountRefTwoFilterAction());
    /**
     * Passes the ReasonName key for both the short and the full header, so the two header texts
     * are the same string.
     */
    protected static GridColumn reasonColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[44].name, bundle.getString("ReasonName"), bundle.getString("ReasonName"), 15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null ,true ,false ,false, false, false, true, false, new ReasonColFilterAction());
    
    protected static GridColumn filledTimeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[45].name, bundle.getString("FilledTimeName"), bundle.getString("FilledTimeFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn openCloseColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[46].name, bundle.getString("OrderPositionOpenCloseName"), bundle.getString("OrderPositionOpenCloseFullName"), PRICE_WIDTH, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new OpenCloseColFilterAction());
    /**
     * The header keys are Excel and ExcelFullName, and ExcelColFilterAction filters it. Its values
     * are centered like the open/close and speculative-hedge columns.
     */
    protected static GridColumn externallyPlacedColumnDef  = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[47].name, bundle.getString("Excel"), bundle.getString("ExcelFullName"), PRICE_WIDTH, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new ExcelColFilterAction());
    /**
     * The sixth flag takes globalTrading instead of the literal true used by most other columns.
     * Its value is fixed by the session state at class initialization.
     */
    protected static GridColumn filledValueColumnDef  = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[48].name, bundle.getString("TradeValueName"), bundle.getString("TradeValueFullName"), PRICE_WIDTH, SwingConstants.RIGHT, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true, false, false, false, false, globalTrading, false);
    /**
     * Ties its sixth flag to globalTrading like filledValueColumnDef, and adds
     * OrderRouteFilterAction.
     */
    protected static GridColumn orderRouteColumnDef  = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[49].name, bundle.getString("OrderRouteName"), bundle.getString("OrderRouteFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, globalTrading, false, new OrderRouteFilterAction());
    
    /**
     * Start and end columns share DATE_TIME_RENDERER, while the time-only columns above use
     * TIME_RENDERER. Choosing the wrong constant changes how the value is formatted.
     */
    protected static GridColumn startTimeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[50].name, bundle.getString("StartTimeName"), bundle.getString("StartTimeFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, DATE_TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn endTimeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[51].name, bundle.getString("EndTimeName"), bundle.getString("EndTimeFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, DATE_TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn pegOffsetColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[52].name, bundle.getString("PegOffsetOverrideName"), bundle.getString("PegOffsetOverrideFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn thresholdTypeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[53].name, bundle.getString("ThresholdTypeName"), bundle.getString("ThresholdTypeFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn thresholdValueColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[54].name, bundle.getString("ThresholdValueName"), bundle.getString("ThresholdValueFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    protected static GridColumn sliceToMarketOptionColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[55].name, bundle.getString("SliceToMarketOptionName"), bundle.getString("SliceToMarketOptionFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false);
    /**
     * The only column using MINUTE_TIME_RENDERER. The peg, threshold and slice-option columns
     * above it have no renderer and no filter.
     */
    protected static GridColumn sliceTimeToMarketColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[56].name, bundle.getString("SliceTimeToMarketName"), bundle.getString("SliceTimeToMarketFullName"), PRICE_WIDTH, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, MINUTE_TIME_RENDERER, null, null, null, true, false, false, false, false, true, false);
    
    protected static GridColumn specHedgeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[57].name, bundle.getString("SpeculativeHedge"), bundle.getString("SpeculativeHedgeFullName"), PRICE_WIDTH, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, null, null, null, null, true, false, false, false, false, true, false, new SpeculativeHedgeColFilterAction());
    
    /**
     * The sixth flag follows jTrader, which the static block sets before this line runs. This
     * column and the next set the second flag true, like the identifier columns at the top.
     */
    protected static GridColumn executionIDColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[58].name, bundle.getString("ExecutionIDName"), bundle.getString("ExecutionIDFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, jTrader, false);
    protected static GridColumn goodTillDateColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[59].name, bundle.getString("GoodTillDateName"), bundle.getString("GoodTillDateFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, jTrader, false);
    
    /**
     * Amount, ESA reference and APIM code share one layout: width 9, left alignment, second flag
     * true and the sixth flag tied to jTrader, with no filter.
     */
    protected static GridColumn amountColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[60].name, bundle.getString("AmountName"), bundle.getString("AmountFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, jTrader, false);
    protected static GridColumn esaRefColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[61].name, bundle.getString("EsaRefName"), bundle.getString("EsaRefFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, jTrader, false);
    protected static GridColumn apimCodeColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[62].name, bundle.getString("APIMCodeName"), bundle.getString("APIMCodeFullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, true, false, false, false, jTrader, false);
    
    /**
     * Editable through REFERENCE_EDITOR with the seventh flag true, like referenceColumDef. It
     * builds OrderRefColFilterAction with false instead of the no-argument form, so the filter
     * constructor choice separates it from the other reference column.
     */
    protected static GridColumn bigRefColumnDef = new GridColumn(DefaultOrderTableModel.COLUMN_INFOS[63].name, bundle.getString("OrderReference2Name"), bundle.getString("OrderReference2FullName"), 9, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, REFERENCE_EDITOR, null, null, true, true, false, false, false, true, true, new OrderRefColFilterAction(false));
}
