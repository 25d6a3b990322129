/*
 * Asks the user how to proceed when a cross order cannot execute because a better price rests in
 * the market. showDialog opens the dialog only if the handler knows a better price. Each of the
 * four buttons stores its code in a static result and disposes the dialog, and showDialog returns
 * that code after setVisible. CrossOrderHandler acts on the answer: OK places the order anyway,
 * RETRY rechecks, CANCEL stops and NOTIFY waits for a price change.
 */
package com.peltalor.tools.wholesale;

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

public class CrossCheckDialog extends BaseDialog
{
    /**
     * Result codes. OK is also what comes back when there is nothing to report or when the dialog
     * closes without a button.
     */
    public static final int				OK			= 0;

    public static final int				RETRY		= 1;

    public static final int				CANCEL		= 2;

    public static final int				NOTIFY		= 3;

    /**
     * Static and shared by all instances; showDialog resets it to OK before each showing.
     */
    private static int					result;

    private static ResourceBundle		bundle		= ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Skips the dialog and returns OK when no better price is known; otherwise it shows the dialog
     * and returns the code the pressed button stored.
     */
    public static int showDialog(Frame parent, CrossOrderHandler crossOrderHandler)
    {
        if (crossOrderHandler.getBetterMarketPrice() == null)
        {
            return OK;
        }
        result = OK;
        new CrossCheckDialog(parent, crossOrderHandler).setVisible(true);
        return result;
    }

    /**
     * Builds a two-line message: a fixed line, then a line giving the competing size and price,
     * formatted with the user's fractional and LCD display settings. The button row sits below,
     * and the dialog is packed, fixed in size and centred on the parent.
     */
    protected CrossCheckDialog(Frame parent, CrossOrderHandler crossOrderHandler)
        throws HeadlessException
    {
        super(parent, bundle.getString("CrossOptionsDialogTitle"), true);
        Price betterPrice = crossOrderHandler.getBetterMarketPrice();
        JLabel msgLabel = new JLabel(bundle.getString("CrossCouldNotBeExe"));
        GUIDisplaySettings disp = GUISettings.getDisplaySettings();
        // The price type is its book level: bid levels (0, implied 2, depth 30 to 49, restricted 80)
        // select the bid wording and any other the offer wording; the size and formatted price fill the message.
        int type = betterPrice.getType();
        String msg = MessageFormat.format(
            bundle.getString(type == 0 || type == 2 || type >= 30 && type < 50 || type == 80 ? "CrossBidExistsInMarket" : "CrossOfferExistsInMarket"),
            Integer.valueOf(betterPrice.getSize()),
            betterPrice.getStringValue(disp.isDisplayFractionalPrices(), disp.isDisplayLcdPrices()));
        JLabel detailsLabel = new JLabel(msg);
        JPanel panel = new JPanel(new GridLayout(2, 0));
        panel.add(msgLabel);
        panel.add(detailsLabel);
        JPanel p = new JPanel(new BorderLayout(3, 3));
        p.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        p.add(panel, BorderLayout.CENTER);
        p.add(createButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(p, BorderLayout.CENTER);
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    private JPanel createButtonPanel()
    {
        // A single row of buttons in the order Retry, Override, Cancel, Notify.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 4, 2, 2));
        new RetryAction().addTo(buttonPanel);
        new OverrideAction().addTo(buttonPanel);
        new CancelAction().addTo(buttonPanel);
        new NotifyWhenToCross().addTo(buttonPanel);
        return buttonPanel;
    }

    private final class OverrideAction extends BasicAction
    {
        public OverrideAction()
        {
            // Override maps to OK, so the cross is placed despite the better price.
            super("Override");
        }

        @Override
		public void actionPerformed(ActionEvent e)
        {
            CrossCheckDialog.result = OK;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class RetryAction extends BasicAction
    {
        public RetryAction()
        {
            super("Retry");
        }

        @Override
		public void actionPerformed(ActionEvent e)
        {
            CrossCheckDialog.result = RETRY;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class CancelAction extends BasicAction
    {
        public CancelAction()
        {
            super("Cancel");
            putValue(SHORT_DESCRIPTION, "Notify when ready to Cross.");
        }

        @Override
		public void actionPerformed(ActionEvent e)
        {
            CrossCheckDialog.result = CANCEL;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class NotifyWhenToCross extends BasicAction
    {
        public NotifyWhenToCross()
        {
            super("Notify when ready");
        }

        @Override
		public void actionPerformed(ActionEvent e)
        {
            CrossCheckDialog.result = NOTIFY;
            CrossCheckDialog.this.dispose();
        }
    }
}
