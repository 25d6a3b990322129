/*
 * Builds two linked sets of placeholder exchange, commodity and tradable objects, one named with
 * the wildcard value ANY and one named with an empty string, plus an empty order type and trader
 * account. In each set, the exchange's commodity model holds the commodity, and the commodity's
 * tradable model holds the tradable. The static block fills every field once at class load;
 * calling init again replaces them with new instances. The helpers return new DefaultListModels: a
 * placeholder prepended to an existing list, a single placeholder, or a duplicate-skipping union.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.util.WildcardListModel;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Placeholder "any" and empty entries for exchange, commodity and tradable choosers,
 * plus helpers to build list models that include them.
 */
public class AnyChoiceUtil {
    /**
     * Only its wildcard value is read in this class, to set ANY.
     */
    public static WildcardListModel MODEL = new WildcardListModel(null, 1);

    /**
     * Read once at class load and reused by init, so the ANY placeholders' names equal this string
     * and isAny matches them.
     */
    public static String ANY = MODEL.getWildcardValue();

    public static Exchange ANY_EXCHANGE;
    public static Market ANY_COMMODITY;
    public static Tradable ANY_TRADABLE;
    public static Exchange EMPTY_EXCHANGE;
    public static Market EMPTY_COMMODITY;
    public static Tradable EMPTY_TRADABLE;
    public static OrderType EMPTY_ORDER_TYPE;
    public static AbstractTradable2 EMPTY_TRADER_ACCOUNT;

    static {
        // Static initializers run in source order, so MODEL and ANY are already assigned here;
        // moved above them, init would see a null ANY.
        init();
    }

    public static void init() {
        // The models start empty and are filled only after the objects exist, because the
        // commodity needs the exchange and the tradable needs both. Each object holds the model by
        // reference, so the later addElement calls show through getCommodities and
        // getTradablesModel.
        DefaultListModel commodityModel = new DefaultListModel();
        DefaultListModel tradableModel = new DefaultListModel();
        ANY_EXCHANGE = new AnyExchange(ANY, commodityModel);
        ANY_COMMODITY = new AnyCommodity(ANY_EXCHANGE, ANY, tradableModel);
        ANY_TRADABLE = new AnyTradable(ANY_EXCHANGE, ANY_COMMODITY, ANY);
        tradableModel.addElement(ANY_TRADABLE);
        commodityModel.addElement(ANY_COMMODITY);

        // Fresh models keep the empty set from sharing lists with the ANY set.
        commodityModel = new DefaultListModel();
        tradableModel = new DefaultListModel();
        EMPTY_EXCHANGE = new AnyExchange("", commodityModel);
        EMPTY_COMMODITY = new AnyCommodity(EMPTY_EXCHANGE, "", tradableModel);
        EMPTY_TRADABLE = new AnyTradable(EMPTY_EXCHANGE, EMPTY_COMMODITY, "");
        tradableModel.addElement(EMPTY_TRADABLE);
        commodityModel.addElement(EMPTY_COMMODITY);

        // Passes the empty exchange's name, so the order type's exchange name matches
        // EMPTY_EXCHANGE.
        EMPTY_ORDER_TYPE = new AnyOrderType(EMPTY_EXCHANGE.getName());
        EMPTY_TRADER_ACCOUNT = new AnyTraderAccount();
    }

    /**
     * Builds a new model and leaves the input model unchanged; for example [X, Y] with ANY gives
     * [ANY_EXCHANGE, X, Y]. Any choice other than EMPTY, including null, selects ANY_EXCHANGE.
     */
    public static ListModel prependExchange(ListModel model, WithAnyChoiceWidgetI.Choice choice) {
        if (choice == WithAnyChoiceWidgetI.Choice.EMPTY) {
            return prependElement(model, EMPTY_EXCHANGE);
        } else {
            return prependElement(model, ANY_EXCHANGE);
        }
    }

    /**
     * Each call returns a new list model, but the commodity inside it is the shared static
     * instance.
     */
    public static ListModel commoditiesFor(WithAnyChoiceWidgetI.Choice choice) {
        if (choice == WithAnyChoiceWidgetI.Choice.EMPTY) {
            return singletonModel(EMPTY_COMMODITY);
        } else {
            return singletonModel(ANY_COMMODITY);
        }
    }

    public static ListModel tradablesFor(WithAnyChoiceWidgetI.Choice choice) {
        if (choice == WithAnyChoiceWidgetI.Choice.EMPTY) {
            return singletonModel(EMPTY_TRADABLE);
        } else {
            return singletonModel(ANY_TRADABLE);
        }
    }

    /**
     * Does not remove duplicates: if the model already holds the element, it appears at index 0
     * and again later.
     */
    public static ListModel prependElement(ListModel model, Object element) {
        DefaultListModel target = singletonModel(element);
        for (int i = 0; i < model.getSize(); i++) {
            target.addElement(model.getElementAt(i));
        }
        return target;
    }

    public static DefaultListModel singletonModel(Object element) {
        DefaultListModel multi = newModel();
        multi.addElement(element);
        return multi;
    }

    public static DefaultListModel newModel() {
        return new DefaultListModel();
    }

    /**
     * Copies every element of listModel1, duplicates included, then adds those of listModel2 that
     * contains (equals) does not find; for example [A, B] and [B, C] give [A, B, C].
     */
    public static ListModel union(ListModel listModel1, ListModel listModel2) {
        DefaultListModel comb = newModel();
        for (int i = 0; i < listModel1.getSize(); i++) {
            Object obj = listModel1.getElementAt(i);
            comb.addElement(obj);
        }
        for (int i = 0; i < listModel2.getSize(); i++) {
            Object obj = listModel2.getElementAt(i);
            if (!comb.contains(obj)) {
                comb.addElement(obj);
            }
        }
        return comb;
    }

    /**
     * Null returns false rather than throwing.
     */
    public static boolean isAny(String name) {
        return name != null && name.equals(ANY);
    }
}
