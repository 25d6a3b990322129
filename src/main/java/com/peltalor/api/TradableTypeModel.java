package com.peltalor.api;

import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * Management class that uses a data source to retrieve the {@link Tradable}
 * objects by type.
 */
public class TradableTypeModel {

    /** This model's type */
    private Tradable.Type type;

    /** Bundle for retrieving localized strings */
    private static final ResourceBundle resourceBundle =
            ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /** Source of the data. */
    private Market dataSource;

    /**
     * Creates a model of the provided type that retrieves its data from
     * the specified source.
     */
    public TradableTypeModel(Tradable.Type type, Market dataSource) {
        this.type = type;
        this.dataSource = dataSource;
    }

    /**
     * Retrieves a list model based on this instance's type
     */
    public ListModel getListModel() {

        // Returns null for any type not listed, including SPOT_FX and CFD.
        ListModel model = null;

        // The switch throws a NullPointerException when type is null.
        switch (type) {
        case CASH:
            model = dataSource.getModelByType(Tradable.Type.CASH);
            break;

        case DAILY_PROMPTS:
            model = dataSource.getModelByType(Tradable.Type.DAILY_PROMPTS);
            break;

        case FUTURE:
            model = dataSource.getModelByType(Tradable.Type.FUTURE);
            break;

        case OPTION:
            model = dataSource.getModelByType(Tradable.Type.OPTION);
            break;

        case SETTLEMENT:
            model = dataSource.getModelByType(Tradable.Type.SETTLEMENT);
            break;

        case STOCK:
            model = dataSource.getModelByType(Tradable.Type.STOCK);
            break;

        case STRATEGY:
            model = dataSource.getModelByType(Tradable.Type.STRATEGY);
            break;

        default:
            break;
        }
        return model;
    }

    /**
     * Retrieves the language-specific type label.  This label is used
     * to give a label to the display.
     */
    public String getTypeLabel() {
        // Returns null for any type without a label, such as any type that has no case below.
        String typeLabel = null;

        // retrieve the label by type
        switch(type) {
            case CASH:
                // A missing key makes getString throw a MissingResourceException.
                typeLabel = resourceBundle.getString("CashType");
                break;

            case DAILY_PROMPTS:
                typeLabel = resourceBundle.getString("DailyPromptsType");
                break;

            case FUTURE:
                typeLabel = resourceBundle.getString("FuturesType");
                break;

            case OPTION:
                typeLabel = resourceBundle.getString("OptionsType");
                break;

            case SETTLEMENT:
                typeLabel = resourceBundle.getString("SettlementType");
                break;

            case STOCK:
                typeLabel = resourceBundle.getString("StockType");
                break;

            case STRATEGY:
                typeLabel = resourceBundle.getString("StrategiesType");
                break;

            case SPOT_FX:
                typeLabel = resourceBundle.getString("FxSpotType");
                break;

            case CFD:
                typeLabel = resourceBundle.getString("CFDType");
                break;

            default:
                break;
        }
        return typeLabel;
    }

    /** Returns this instance's source of information */
    public Market getDataSource() {
        return dataSource;
    }

    /** label */
    public String getLabel() {
        return getTypeLabel();
    }

    /**
     * Returns a value that represents the aggregated amount for this type
     */
    public double getAmount() {
        return dataSource.sumByType(type);
    }

    /**
     * Returns a value that represents the number of data points that are
     * considered to be a part of this type
     */
    public int getPrecision() {
        // Each type maps to a different count from the data source. FUTURE and SPOT_FX use the
        // strategy count.
        if (type == Tradable.Type.FUTURE || type == Tradable.Type.SPOT_FX) {
            return dataSource.getStrategyCount();
        } else if (type == Tradable.Type.OPTION) {
            return dataSource.getOpenCount();
        } else if (type == Tradable.Type.STRATEGY) {
            return dataSource.getClosedCount();
        } else if (type == Tradable.Type.CASH) {
            return dataSource.getPendingCount();
        }

        // All other types report zero.
        return 0;
    }

    /**
     * Returns the label for this instance
     */
    public String toString() {
        // Can return null when the type has no label.
        return getLabel();
    }
}
