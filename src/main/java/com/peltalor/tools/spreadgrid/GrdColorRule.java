/*
 * Builds the colour set for each cell of the grid table: text and border colours plus
 * foreground/background pairs for the bid, offer and last prices. The colours live in static
 * fields, read from the display settings once when the class loads and re-read by a listener
 * registered for the "Display" settings. getColors starts from per-contract or default colours,
 * restyles cells whose tradable is a leg of the row, then passes each price through
 * applyPriceColours and the status helper, which both edit a two-slot array in place. Until
 * setModel supplies a GrdModel, only the default and contract colours are returned.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.StrategyCell;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JTable;

public class GrdColorRule extends CompoundRowLocator {

    /**
     * Window in milliseconds (the setting times 1000) during which a price change is still
     * coloured as rising or falling; compared against System.currentTimeMillis differences.
     */
    private static int priceChangeColourTime;

    private static Color colourBidOnMarketFG;
    private static Color colourBidOnMarketBG;
    private static Color colourOfferOnMarketFG;
    private static Color colourOfferOnMarketBG;

    private static Color colourOfferNormalFG;
    private static Color colourOfferFallingFG;
    private static Color colourOfferRisingFG;
    private static Color colourOfferNormalBG;
    private static Color colourOfferFallingBG;
    private static Color colourOfferRisingBG;

    private static Color colourBidNormalFG;
    private static Color colourBidFallingFG;
    private static Color colourBidRisingFG;
    private static Color colourBidNormalBG;
    private static Color colourBidFallingBG;
    private static Color colourBidRisingBG;

    private static Color colourLastNormal;
    private static Color colourLastFalling;
    private static Color colourLastRising;
    private static Color colourLastVolume;
    private static Color colourLastFallingBg;
    private static Color colourLastRisingBg;
    private static Color colourLastVolumeBg;

    private static Color colourImpliedBidFG;
    private static Color colourImpliedBidBG;
    private static Color colourImpliedOfferFG;
    private static Color colourImpliedOfferBG;

    static {

        // Runs once, when the class is first loaded, so the display settings must already be
        // available at that point.
        priceChangeColourTime=GUISettings.getDisplaySettings().
            getPriceChangeColorTime()*1000;

        colourBidOnMarketBG=GUISettings.getDisplaySettings().
                getColorScheme(6);
        colourBidOnMarketFG=GUISettings.getDisplaySettings().
                getColorScheme(7);

        colourBidNormalBG=GUISettings.getDisplaySettings().
            getColorScheme(1);
        colourBidNormalFG=GUISettings.getDisplaySettings().
            getColorScheme(0);

        colourBidFallingBG=GUISettings.getDisplaySettings().
            getColorScheme(5);
        colourBidFallingFG=GUISettings.getDisplaySettings().
            getColorScheme(4);

        colourBidRisingBG=GUISettings.getDisplaySettings().
            getColorScheme(3);
        colourBidRisingFG=GUISettings.getDisplaySettings().
            getColorScheme(2);

        colourOfferOnMarketBG=GUISettings.getDisplaySettings().
                getColorScheme(18);
        colourOfferOnMarketFG=GUISettings.getDisplaySettings().
                getColorScheme(19);

        colourOfferNormalBG=GUISettings.getDisplaySettings().
            getColorScheme(13);
        colourOfferNormalFG=GUISettings.getDisplaySettings().
            getColorScheme(12);

        colourOfferFallingBG=GUISettings.getDisplaySettings().
            getColorScheme(17);
        colourOfferFallingFG=GUISettings.getDisplaySettings().
            getColorScheme(16);

        colourOfferRisingBG=GUISettings.getDisplaySettings().
            getColorScheme(15);
        colourOfferRisingFG=GUISettings.getDisplaySettings().
            getColorScheme(14);

        colourLastNormal=GUISettings.getDisplaySettings().
            getColorScheme(24);
        colourLastFalling=GUISettings.getDisplaySettings().
            getColorScheme(26);
        colourLastRising=GUISettings.getDisplaySettings().
            getColorScheme(25);
        colourLastVolume=GUISettings.getDisplaySettings().
            getColorScheme(27);

        colourLastFallingBg=GUISettings.getDisplaySettings().
                getColorScheme(29);
        colourLastRisingBg=GUISettings.getDisplaySettings().
                getColorScheme(28);
        colourLastVolumeBg=GUISettings.getDisplaySettings().
                getColorScheme(30);

        
        colourImpliedBidFG=GUISettings.getDisplaySettings().
                getColorScheme(8);
        colourImpliedBidBG=GUISettings.getDisplaySettings().
                getColorScheme(9);
        colourImpliedOfferFG=GUISettings.getDisplaySettings().
                getColorScheme(20);
        colourImpliedOfferBG=GUISettings.getDisplaySettings().
                getColorScheme(21);
        
        // The listener runs on display changes; it is never removed, so it lasts as long as the
        // settings object.
        GUISettings.getSettings().addNamedChangeListener("Display",
            new SettingsPropertyChangeListener());
    }

    /**
     * Set in the constructor by looking up the toolbar tool named "Grid"; the cast throws
     * ClassCastException if that tool is not a GrdTool.
     */
    GrdTool tool;
    GrdModel model;

    // status colour helpers here
    private ObjectStatusColorRuleHelper statusColorRuleHelper=new ObjectStatusColorRuleHelper();

    private HashMap<Tradable,Integer> rowIndexByTradable=new HashMap<Tradable,Integer>();

    /**
     * default constructor of object
     */
    public GrdColorRule() {
        // Colours come only from the static fields and the model, so nothing beyond the superclass
        // needs setting up here.
        super();

        tool=(GrdTool) ToolBarModel.getInstance().findTool("Grid");
    }

    /**
     * returns a color for given cell based on the cells value, column and row
     * 
     * @param display table of grid
     * @param value value of cell
     * @param row our row
     * @param column our column
     * @param checked check flag of cell
     * @param hasFocus focus flag of cell
     * @return array of colors
     */
    @Override
    public Color[] getColors(JTable display,Object value,int row,int column,
        boolean checked,boolean hasFocus) {

        // The table may be filtered or sorted, so the view row given here is mapped back to the
        // model row before the grid row is read.
        FilteredSortedTableModel model=(FilteredSortedTableModel)display.getModel();

        // Local copy of the field, so one call works with a single model even if setModel runs
        // during it.
        GrdModel grdModel=this.model;

        Color bidForeground=null,bidBackground=null;
        Color offerForeground=null,offerBackground=null;
        Color lastForeground=null,lastBackground=null;

        Color foreground=null;
        Color background=null;

        Tradable tradable=null;
        boolean isTradable=value instanceof Tradable;

        // Contract-specific colours may be null; a null background makes the code below fall back
        // to the per-side defaults.
        if(isTradable) {
            GUIContractSettings settings=GUISettings.getContractSettings();

            foreground=settings.getFgColor(value);
            background=settings.getBgColor(value);

            bidBackground=background;
            bidForeground=foreground;
        }

        Color borderColor=Color.WHITE;
        Color textColor=Color.BLACK;

        // With a contract background, all three price areas share it; without one, bid and offer
        // get their normal backgrounds and last gets the tool's grid colour.
        if(bidBackground!=null) {
            bidBackground=background;
            offerBackground=background;
            lastBackground=background;
        } else {
            bidBackground=colourBidNormalBG;
            offerBackground=colourOfferNormalBG;
            lastBackground=GrdTool.GRID_LAST_BG.getColor();
        }

        if(isTradable) {
            tradable=(Tradable)value;

            // Foregrounds always restart from the normal defaults; the contract foreground is used
            // only for the last price on leg rows.
            bidForeground=colourBidNormalFG;
            offerForeground=colourOfferNormalFG;
            lastForeground=colourLastNormal;

            if(grdModel!=null) {
                // When the grid row reports this tradable as one of its legs, the cell takes the
                // tool's diagonal colours unless the contract supplies its own, and text and
                // border turn light grey.
                if(grdModel.getRow(model.mappedRowToRealRow(row)).isLegOf(tradable)) {
                    if(foreground==null)
                        lastForeground=GrdTool.GRID_DIAGONAL_FG.getColor();
                    else
                        lastForeground=foreground;

                    // A contract background is kept for all three areas; bid and offer already
                    // hold it from the block above.
                    if(background==null) {
                        lastBackground=GrdTool.GRID_DIAGONAL_BG.getColor();
                        bidBackground=GrdTool.GRID_DIAGONAL_BG.getColor();
                        offerBackground=GrdTool.GRID_DIAGONAL_BG.getColor();
                    } else
                        lastBackground=background;

                    borderColor=textColor=Color.LIGHT_GRAY;
                }

                // isImpliedPrices chooses whether implied prices are included in the book entries
                // read here.
                Price priceBid=tradable.getBookEntry(Tradable.BID_PRICE,grdModel.isImpliedPrices());
                Price priceOffer=tradable.getBookEntry(Tradable.OFFER_PRICE,grdModel.isImpliedPrices());
                Price priceLast=tradable.getBookEntry(Tradable.LAST_PRICE,grdModel.isImpliedPrices());

                // One array is reused for every call: slot 0 is foreground, slot 1 background. It
                // must be loaded before each call and read back after, since the helpers overwrite
                // it in place.
                Color[] priceTemp=new Color[2];
                priceTemp[0]=bidForeground;
                priceTemp[1]=bidBackground;
                applyPriceColours(priceBid,tradable,priceTemp);
                bidForeground=priceTemp[0];
                bidBackground=priceTemp[1];

                priceTemp[0]=offerForeground;
                priceTemp[1]=offerBackground;
                applyPriceColours(priceOffer,tradable,priceTemp);
                offerForeground=priceTemp[0];
                offerBackground=priceTemp[1];

                // Status colours are applied after the price colours, so they can override a
                // rising, falling or on-market colour.
                priceTemp[0]=bidForeground;
                priceTemp[1]=bidBackground;
                statusColorRuleHelper.applyTradableStatus(tradable,priceTemp);
                bidForeground=priceTemp[0];
                bidBackground=priceTemp[1];

                priceTemp[0]=offerForeground;
                priceTemp[1]=offerBackground;
                statusColorRuleHelper.applyTradableStatus(tradable,priceTemp);
                offerForeground=priceTemp[0];
                offerBackground=priceTemp[1];

                // The last price gets both passes back to back, using the same array.
                priceTemp[0]=lastForeground;
                priceTemp[1]=lastBackground;
                applyPriceColours(priceLast,tradable,priceTemp);
                statusColorRuleHelper.applyTradableStatus(tradable,priceTemp);
                lastForeground=priceTemp[0];
                lastBackground=priceTemp[1];
            }

            // Checks the model prices at indexes 0, 1 and 5, the same indexes that the bid, offer
            // and last cases in applyPriceColours switch on.
            if(grdModel!=null && hasIndicativePrice(tradable,grdModel))
                borderColor=textColor=GrdTool.GRID_INDICATIVE_FRAME.getColor();

        } else if(value instanceof StrategyCell) {
            // Strategy cells only set text and border; their price foregrounds stay null and their
            // backgrounds keep the defaults chosen above.
            textColor=GrdTool.GRID_POSSIBLE_FG.getColor();
            borderColor=GrdTool.GRID_POSSIBLE_BG.getColor();
        }

        // Order of the result: text, border, bid fg, bid bg, offer fg, offer bg, last fg, last bg.
        return new Color[] { textColor,borderColor,bidForeground,
            bidBackground,offerForeground,offerBackground,
            lastForeground,lastBackground
        };
    }

    /**
     * assigns model to this color rule
     * 
     * @param model our parent model
     */
    public void setModel(GrdModel model) {
        // applyPriceColours reads the selected account through this model, and getColors skips all
        // price colouring while it is null.
        this.model=model;
    }

    /**
     * True only when the selected account's book view holds an entry at this price with a nonzero
     * size; a null price or no selected account gives false.
     */
    private boolean isBidOnMarket(Tradable t,Price price,AbstractTradable2 acc) {
        if(price==null || acc==null)
            return false;
        OrderEntryModel entry=t.getBookView(acc).getLeg(price);
        return entry!=null && entry.getSize()!=0;
    }

    /**
     * The offer side tests getSize, as the bid side does, to decide whether the account has volume
     * at the price.
     */
    private boolean isOfferOnMarket(Tradable t,Price price,AbstractTradable2 acc) {
        if(price==null || acc==null)
            return false;
        OrderEntryModel entry=t.getBookView(acc).getLeg(price);
        return entry!=null && entry.getSize()!=0;
    }

    /**
     * Returns true at the first of indexes 0, 1, 5 whose price is nonzero and indicative; a zero
     * price never counts, even if flagged indicative.
     */
    private boolean hasIndicativePrice(Tradable tradable,GrdModel model) {
        Price price=model.getPrice(tradable,0);

        if(price!=null) {
            if(price.getValue()!=0 && price.isIndicative())
                return true;
        }

        price=model.getPrice(tradable,1);
        if(price!=null) {
            if(price.getValue()!=0 && price.isIndicative())
                return true;
        }

        price=model.getPrice(tradable,5);
        if(price!=null) {
            if(price.getValue()!=0 && price.isIndicative())
                return true;
        }

        return false;
    }

    /**
     * applies price colours to the price identified via its level field.
     * 
     * @param price price we concern
     * @param tradable tradable reference
     * @param colors colours to return
     */
    private void applyPriceColours(Price price,Tradable tradable,Color[] colors) {
        if(price==null) {
            return;
        }

        // Example: with a 3 s window (3000 ms), a price changed 2500 ms ago gives pillowBoard true
        // and one changed 3500 ms ago gives false.
        long now=System.currentTimeMillis();
        boolean pillowBoard=now-price.getChangeTime()<priceChangeColourTime;

        // Direction 1 selects the rising colours and 2 the falling colours; any other value keeps
        // the normal foreground and the background passed in.
        int value=price.getDirection();
        int level=price.getType();

        // fold the bid and offer level ranges onto 0 (bid) and 1 (offer)
        if(level>=30 && level<50 ||
            level==2)

            level=0;
        else if(level>=50 && level<70 ||
            level==3)
            level=1;

        // May be null when no account is selected; both on-market checks then return false.
        AbstractTradable2 acc=model.getOrderHandler().getSelectedAccount();

        // After folding, any level other than 0, 1 or 5 returns the array untouched. Example: type
        // 42 folds to 0 and takes the bid branch; type 3 folds to 1 and takes the offer branch.
        switch(level) {
        case 0:
            // Own volume at the price takes priority over change colouring; a recent change is not
            // shown while the account is on the market there.
            if(isBidOnMarket(tradable,price,acc)) {
                colors[1]=colourBidOnMarketBG;
                colors[0]=colourBidOnMarketFG;
            } else {
                colors[0]=colourBidNormalFG;
                if(pillowBoard) {
                    switch(value) {
                    case 1:
                        colors[1]=colourBidRisingBG;
                        colors[0]=colourBidRisingFG;
                        break;
                    case 2:
                        colors[1]=colourBidFallingBG;
                        colors[0]=colourBidFallingFG;
                        break;
                    }
                }
                else if(price.isFirm()) {
                    colors[1]=colourImpliedBidBG;
                    colors[0]=colourImpliedBidFG;
                }
            }
            break;
            
        case 1:
            if(isOfferOnMarket(tradable,price,acc)) {
                colors[1]=colourOfferOnMarketBG;
                colors[0]=colourOfferOnMarketFG;
            } else {
                colors[0]=colourOfferNormalFG;
                if(pillowBoard) {
                    switch(value) {
                    case 1:
                        colors[1]=colourOfferRisingBG;
                        colors[0]=colourOfferRisingFG;
                        break;
                    case 2:
                        colors[1]=colourOfferFallingBG;
                        colors[0]=colourOfferFallingFG;
                        break;
                    }
                }
                else if(price.isFirm()) {
                    colors[1]=colourImpliedOfferBG;
                    // As on the bid side, this pair is used only outside the change window.
                    colors[0]=colourImpliedOfferFG;
                }
            }
            break;
        case 5:
            // The last price has no on-market check; only change direction and, optionally, a
            // volume change alter it.
            colors[0]=colourLastNormal;
            if(pillowBoard) {
                switch(value) {
                case 1:
                    colors[0]=colourLastRising;
                    colors[1]=colourLastRisingBg;
                    break;

                case 2:
                    colors[0]=colourLastFalling;
                    colors[1]=colourLastFallingBg;
                    break;
                }
            } else if(GUISettings.getDisplaySettings().isStoredShowLastVolumeColourChange() &&
                    !price.hasPriceMoved()){
                        
                // Volume colouring applies only when the setting is on and the price itself has
                // not moved; the window is read again from the settings here instead of from
                // priceChangeColourTime.
                long lastVolumeTime=tradable.getLevel(Tradable.TOTAL_PRICE).
                    getChangeTime();
                boolean lastVolumeChanged=now-lastVolumeTime<
                    GUISettings.getDisplaySettings().getPriceChangeColorTime()*1000;
                
                // Example: a 2 s window with TOTAL_PRICE changed 1200 ms ago gives the volume
                // pair; at 2100 ms ago the normal last colour stays.
                if(lastVolumeChanged) {
                    colors[0]=colourLastVolume; 
                    colors[1]=colourLastVolumeBg; 
                }
            }
                        
            break;
        }
    }

    /**
     * Static nested class, so it holds no reference to any GrdColorRule and updates the shared
     * static fields seen by every instance.
     */
    private final static class SettingsPropertyChangeListener implements
        PropertyChangeListener {

        public SettingsPropertyChangeListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Events with any other property name are ignored, even though the listener is
            // registered under that same name.
            String cat = evt.getPropertyName();

            if (!"Display".equals(cat))
                return;

            GUIDisplaySettings settings = GUISettings.getDisplaySettings();

            // Reloads the window and the listed colours; the normal, rising and falling bid and
            // offer backgrounds and the implied colours are not re-read here and keep the values
            // loaded with the class.
            priceChangeColourTime = settings.getPriceChangeColorTime() * 1000;                        

            
            colourBidOnMarketBG=settings.getColorScheme(6);
            colourBidOnMarketFG=settings.getColorScheme(7);

            colourBidNormalFG=settings.getColorScheme(0);
            colourBidFallingFG=settings.getColorScheme(4);
            colourBidRisingFG=settings.getColorScheme(2);

            colourOfferOnMarketBG=settings.getColorScheme(18);
            colourOfferOnMarketFG=settings.getColorScheme(19);

            colourOfferNormalFG=settings.getColorScheme(12);
            colourOfferFallingFG=settings.getColorScheme(16);
            colourOfferRisingFG=settings.getColorScheme(14);

            colourLastNormal=settings.getColorScheme(24);
            colourLastFalling=settings.getColorScheme(26);
            colourLastRising=settings.getColorScheme(25);
            colourLastVolume=settings.getColorScheme(27);

            colourLastFallingBg=settings.getColorScheme(29);
            colourLastRisingBg=settings.getColorScheme(28);
            colourLastVolumeBg=settings.getColorScheme(30);
        }
    }
}
