/*
 * Binds one price slot of a trade ticket model to a spinner and keeps the two in step in both
 * directions. Two flags steer setPrice: updating decides whether the spinner's price is written to
 * the model and is reset to false after every setPrice, while syncing decides whether the display
 * is refreshed. Model events arrive in propertyChange with write-back off, so following the model
 * does not echo back into it. Ticks and stores turn write-back on, and completed edits write
 * directly. After most changes the arrow buttons are re-enabled against any broker buy or sell
 * price limit.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.AutoFitTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Price spinner used in the ticket.
 *
 */
public class TicketPriceSpinner extends PriceSpinnerWithBigButtons implements AmendableComponent, PropertyChangeListener {

	/**
	 * Selects which model price this spinner shows; it is matched against property names such as
	 * "price0".
	 */
	int priceIndex = 0;
    private TradeTicketModel model;
	/**
	 * Starts true, so the constructor's setPrice writes the model's own price back to the model
	 * once.
	 */
	private boolean updating = true;
	/**
	 * False only inside storePrice, where the display update is skipped but the model write still
	 * happens.
	 */
	private boolean syncing = true;

	/**
	 * Constructor.
	 * @param priceIndex Price index that this spinner will represent.
	 * @param tabOrder TabOrder index for this spinner
	 * @param model A TradeTicketModel.
	 */
	public TicketPriceSpinner(int priceIndex, int tabOrder, TradeTicketModel model) {
		super(true);
		this.priceIndex = priceIndex;
		this.tabOrder = tabOrder;
		this.model = model;
		setTradable(model.getSelectedTradable());
		// Registered for all model properties; propertyChange picks out the ones it needs.
		model.addPropertyChangeListener(this);
		setPrice(model.getPrice(this.priceIndex));
	}

	@Override
	public int getTabOrder() {
		return tabOrder;
	}

	@Override
	public void dispose() {

        model.removePropertyChangeListener(this);
	}

    /**
     * Follows price and tradable changes of the model without writing the price back to the model.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        try{
            // Write-back is off for the whole handler so setPrice calls caused by model events
            // don't push the price straight back; finally turns it on again even if an update
            // throws.
            updating = false;
            // Only this spinner's slot matters: a change to "price1" refreshes only the spinner
            // whose priceIndex is 1.
            if(property.equals("price" + priceIndex)){
                refreshPrice();
            } else if(property.equals("selectedTradable")){
                setTradable((Tradable)evt.getNewValue());
            }
            super.propertyChange(evt);
        } finally {
            updating = true;
        }
        updateSpinnerEnabled();
    }

	@Override
	protected void storePrice(Price price) {
		super.storePrice(price);
		updating = true;
		syncing = false;
		setPrice(price);
		syncing = true;
		updateSpinnerEnabled();
	}

	@Override
	public void setPrice(Price price){
		if (syncing) {// skip updating the displayed price while a price is being stored
            updatePrice(price);
        }
		if(model != null){
			try{
				// A write happens only if updating was set beforehand, and the flag is cleared
				// afterwards in every case, so each write-back needs updating armed again.
				if(updating){
					model.setPrice(priceIndex, getPrice());
				}
			}finally{
				updating = false;
			}
		}
	}

	/**
	 * @see com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons#handleEditingCompleted()
	 */
	@Override
	protected void handleEditingCompleted() {
		// Pushes the spinner's price to the model whatever the updating flag is.
		model.setPrice(priceIndex, getPrice());
	}

    /**
     * @see com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons#tickUp()
     */
	@Override
	protected void tickUp() {
		// Arms write-back so that any setPrice reached during the tick stores the new price in the
		// model.
		updating = true;
		super.tickUp();
		updateSpinnerEnabled();
	}

    /**
     * @see com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons#tickDown()
     */
	@Override
	protected void tickDown() {
		updating = true;
		super.tickDown();
		updateSpinnerEnabled();
	}

	@Override
	protected void tickUpFast() {
		updating = true;
		super.tickUpFast();
	}

	@Override
	protected void tickDownFast() {
		updating = true;
		super.tickDownFast();
	}



	private void refreshPrice() {
		try{
			// Tradables are compared by identity and synced first, before the model price is
			// applied.
			if(getTradable() != model.getSelectedTradable()){
				setTradable(model.getSelectedTradable());
			}
			updating = false;
			Price p = model.getPrice(priceIndex);
			if(p != null && !p.equals(getPrice())){
				setPrice(p);
				// With a broker buy price only the up arrow is set, enabled while compareTo2
				// against it is negative; otherwise a broker sell price governs only the down
				// arrow; with neither, both arrows follow this spinner's enabled state.
				if(model.getBrokerBuyPrice() != null){
					setUpEnabled(p.compareTo2(model.getBrokerBuyPrice()) < 0);
				} else if(model.getBrokerSellPrice() != null){
					setDownEnabled(p.compareTo2(model.getBrokerSellPrice()) > 0);
				} else {
					setUpEnabled(isEnabled());
					setDownEnabled(isEnabled());
				}
			}
			// A cleared model price also clears the spinner.
			if(p == null && getPrice() != null){
				setPrice(null);
			}
		} finally {
			updating = true;
		}
	}

	@Override
	public void setTradable(Tradable tradable) {
		super.setTradable(tradable);
	}

	/**
	 * @return Returns the priceIndex
	 */
	public int getPriceIndex() {
		return priceIndex;
	}


    @Override
    public JTextComponent createTextComponent() {
        JTextField tf = new AutoFitTextField();
        AbstractDocument doc = new PriceSpinnerWithBigButtons.PriceDocument();
        doc.addDocumentListener(new PriceSpinnerWithBigButtons.LocalDocumentListener());
        doc.setDocumentFilter(getDocumentFilter());
        tf.setDocument(doc);
        tf.setHorizontalAlignment(JTextField.CENTER);
        // Removing the transfer handler takes away the default cut, copy, paste and drag support
        // on the field.
        tf.setTransferHandler(null);
        tf.addFocusListener(new FocusListener(){

            @Override
            public void focusGained(FocusEvent e) {
                // Empty method
            }

            @Override
            public void focusLost(FocusEvent e) {
                // On focus loss, and likewise on mouse exit, the field text is reset to the
                // current price formatted with the fractional and LCD display settings, replacing
                // whatever was typed; with no price the text is left as it is.
                if (getPrice() != null) {
                    String textToSet = getPrice().format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(),
                            GUISettings.getDisplaySettings().isDisplayLcdPrices());
                    getTextComponent().setText(textToSet);
                }
            }
        });
        tf.addMouseListener(new MouseAdapter(){

            @Override
            public void mouseExited(MouseEvent e) {
                if (getPrice() != null) {
                    String textToSet = getPrice().format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(),
                            GUISettings.getDisplaySettings().isDisplayLcdPrices());
                    getTextComponent().setText(textToSet);
                }
            }
        });
        return tf;
    }

	/**
	 * Commit the current edit in the spinner
	 */
    @Override
    protected  void commitEditing() {
        // Make sure the spinner is showing the model price
        Price price = getPrice();
        Price modelPrice = model.getPrice(priceIndex);
        // Falls back to the model price when the spinner has none or shows a price that differs
        // from a non-null model price; if both are null, setPrice(null) is called.
        if (price == null || (modelPrice != null && !price.equals(modelPrice))) {
            setPrice(modelPrice);
        }
        updateSpinnerEnabled();
        super.commitEditing();
    }

    private void updateSpinnerEnabled(){
        // Reads the model's price rather than the spinner's, so the arrow limits reflect the last
        // stored value.
        Price price = model.getPrice(priceIndex);
        if(price != null && model.getBrokerBuyPrice() != null){
            setUpEnabled(price.compareTo2(model.getBrokerBuyPrice()) < 0);
        } else if(price != null && model.getBrokerSellPrice() != null){
            setDownEnabled(price.compareTo2(model.getBrokerSellPrice()) > 0);
        } else {
            setUpEnabled(isEnabled());
            setDownEnabled(isEnabled());
        }
    }
}
