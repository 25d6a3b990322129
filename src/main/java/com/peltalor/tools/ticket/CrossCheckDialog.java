package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog used as a cross-check to be shown up before a cross is
 * attempted.
 * 
 */
public class CrossCheckDialog extends BaseDialog  {
	/**
	 * The override option - to go ahead with the cross.
	 */
	public static final int OK = 0;
	
	/**
	 * The retry option - to simply retry the cross when the execution is
	 * better.
	 */
	public static final int RETRY = 1;
	
	/**
	 * The cancel option - to cancel the cross.
	 */
	public static final int CANCEL = 2;
	
	/**
	 * To be notified when ready to cross.
	 */
	public static final int NOTIFY = 3;
	
	/** The pre-initialised bundle for localisation. */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/** The result of the check. */
	private static int result;
	

    /**
     * Main constructor.
     * @param owner The parent frame for the new dialog.
     * @param model The ticket model holding the better market price.
     * @throws java.awt.HeadlessException
     */
    protected CrossCheckDialog(Frame owner, TradeTicketModel model) throws HeadlessException {
        super(owner, bundle.getString("CrossOptionsDialogTitle"), true);
        Price betterPrice = model.getBetterPrice();
        JLabel couldNotBeExecuted = new JLabel(bundle.getString("CrossCouldNotBeExe"));
        GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
        // The price type is its book level: bid levels (0, implied 2, depth 30 to 49, restricted 80)
        // select the bid message; any other value selects the offer message.
        int type = betterPrice.getType();
        String patternKey = type == 0 || type == 2 || type >= 30 && type < 50 || type == 80 ? "CrossBidExistsInMarket" : "CrossOfferExistsInMarket";  
        String pattern = bundle.getString(patternKey);
        // Matches the message pattern arguments: {0} is the quantity and {1} the formatted price.
        Object[] parameters = new Object [] { betterPrice.getVolume(), 
                                              betterPrice.format(displaySettings.isDisplayFractionalPrices(),
                                                                 displaySettings.isDisplayLcdPrices())};
        String messageText = MessageFormat.format(pattern, parameters);
        JLabel message = new JLabel(messageText);
        
        JPanel messagePanel = new JPanel(new GridLayout(2, 0));
        messagePanel.add(couldNotBeExecuted);
        messagePanel.add(message);
        
        
        JPanel content = new JPanel(new BorderLayout(3, 3));
        content.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        content.add(messagePanel, BorderLayout.CENTER);
        content.add(createActionPanel(), BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        
    }
    
    public static int showCrossCheck(Frame parent, TradeTicketModel model){
        // With no better market price the dialog is skipped and the cross goes ahead.
        if(model.getBetterPrice() == null){
            return OK;
        }
        // Reset before showing, so closing the dialog without pressing a button returns OK.
        result = OK;
        CrossCheckDialog dialog = new CrossCheckDialog(parent, model);
        // The dialog is modal, so this call blocks until it is dismissed and result is read only
        // afterwards.
        dialog.setVisible(true);
        return result;
    }
    
    private JPanel createActionPanel(){
        // Buttons appear left to right in the order added: Retry, Override, Cancel, Notify.
        JPanel actionPanel = new JPanel(new GridLayout(1, 4, 2, 2));
        new RetryAction().addTo(actionPanel);
        new OverrideAction().addTo(actionPanel);
        new CancelAction().addTo(actionPanel);
        new NotifyWhenToCross().addTo(actionPanel);
        return actionPanel;
    }

    private final class RetryAction extends BasicAction {

        public RetryAction() {
            super("Retry");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            result = RETRY;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class OverrideAction extends BasicAction {

        public OverrideAction() {
            super("Override");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            result = OK;
            CrossCheckDialog.this.dispose();
        }
    }
    
    /**
     * To cancel the cross operation.
     */
    private final class CancelAction extends BasicAction {

        public CancelAction(){
        	super("Cancel");
            putValue(SHORT_DESCRIPTION, "Notify when ready to Cross.");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
        	result = CANCEL;
            CrossCheckDialog.this.dispose();
        }
    }

    /**
     * To notify when ready to cross.
     */
    private final class NotifyWhenToCross extends BasicAction {

        public NotifyWhenToCross(){
        	super("Notify when ready");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            result = NOTIFY;
            CrossCheckDialog.this.dispose();
        }
    }
}
