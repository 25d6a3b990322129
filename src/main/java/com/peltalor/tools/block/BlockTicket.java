/*
 * Builds one Swing ticket window whose layout depends on a type code: BLOCK, BASIS or AA. The
 * constructor stores the type, builds the frame, then sets the title. updateFrame puts the shared
 * trade panel and button panel in the centre and a type-specific field panel on the east. The
 * trade panel and order handler come from init and must exist before updateFrame or updateTradable
 * runs. updateTradable keeps both of them pointed at the same tradable.
 */
package com.peltalor.tools.block;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Ticket window for block, basis and against actuals trades.
 */
public class BlockTicket extends HelpEnabledWindowPane implements ComponentWhichCanHaveItsTradablesUpdated
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    /**
     * Type codes for the constructor; each one picks both the title and the east panel, and any
     * other value gets neither.
     */
    public static final int BLOCK = 0;
    public static final int BASIS = 1;
    public static final int AA = 2;

    /**
     * Looked up by BlockTool's name whatever the ticket type; the cast throws ClassCastException
     * if the toolbar holds some other tool under that name.
     */
    BlockTool blockTool;
    TradePanel tradePanel;
    OrderHandler orderHandler;

    /**
     * Loaded once for the class; getBundle throws MissingResourceException if the bundle cannot be
     * found.
     */
    private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");

    private int ticketType;
    /**
     * Creates a ticket of the given type (BLOCK, BASIS or AA)
     **/
    public BlockTicket(int type)
    {
        // Must be set before updateFrame, which chooses the east panel from it.
        ticketType = type;
        blockTool = (BlockTool)ToolBarModel.getInstance().findTool(BlockTool.TOOL_NAME);
        updateFrame();

        switch(type){
          case BLOCK :
           setTitle ("Block Trade");
           break;
          case BASIS :
              setTitle ("Basis Trade");
              break;
          case AA :
              setTitle ("Against Actuals");
              break;
        }
    }

    /** This builds the ticket frame with the UI elements for the ticket type */
    private void updateFrame()
    {
        JPanel buttonPanel = buildButtonPanel();
        JPanel rightPanel = null;
        // There is no default branch, so an unknown type leaves rightPanel null when it is added
        // below.
        switch(ticketType){
          case BLOCK :
              rightPanel = buildBlockPanel();
              break;
          case AA :
              rightPanel = buildAgainstActualsPanel();
              break;
          case BASIS :
              rightPanel = buildBasisPanel();
              break;
        }

        // tradePanel is read here, so init must already have created it.
        JPanel tradeAndButtonPanel = new JPanel(new BorderLayout());
        //Add the trade panel
        tradeAndButtonPanel.add(tradePanel,BorderLayout.CENTER);
        //Add the button panel
        tradeAndButtonPanel.add(buttonPanel,BorderLayout.SOUTH);

        add(tradeAndButtonPanel,BorderLayout.CENTER);
        add(rightPanel,BorderLayout.EAST);
        // Runs after every component is added so the packed size covers the whole contents.
        requestPack();
    }

    private JPanel buildBasisPanel(){
        JPanel panel = new JPanel();
        // Y_AXIS BoxLayout stacks the two halves at their own preferred heights, unlike the
        // equal-height grid in buildBlockPanel.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel indexPanel = new JPanel(new LabelEditLayout());
        JPanel futurePanel = new JPanel(new LabelEditLayout());
        indexPanel.setBackground(GUIColors.GLOBAL_BUY_BG);
        futurePanel.setBackground(GUIColors.GLOBAL_SELL_BG);

        // Fields are created inline with no reference kept, so nothing in this class reads what is
        // typed into them.
        indexPanel.add(new JTextField(15),"Reference");
        indexPanel.add(new JTextField(15),"Account");
        indexPanel.add(new JToggleButton("Open"),"");

        futurePanel.add(new JTextField(15),"ISIN Code");
        futurePanel.add(new JTextField(15),"Cash Price");
        futurePanel.add(new JTextField(5),"Methodolgy");
        futurePanel.add(new JTextField(15),"ReferenceNo");
        panel.add(indexPanel);
        panel.add(futurePanel);

        return panel;
    }

    private JPanel buildAgainstActualsPanel(){
        JPanel panel = new JPanel(new LabelEditLayout());
        panel.setBackground(GUIColors.GLOBAL_BUY_BG);
        panel.add(new JTextField(15),"Reference");
        panel.add(new JTextField(15),"Account");
        panel.add(new JTextField(15),"Bid User");
        panel.add(new JTextField(15),"Offer User");
        panel.add(new JToggleButton("Open"),"");
        return panel;
    }

    private JPanel buildBlockPanel()
    {
        JPanel blockPanel = new JPanel();
        // A two-row, one-column grid gives the index and future halves equal height.
        blockPanel.setLayout(new GridLayout(2,1));

        JPanel indexPanel = new JPanel(new LabelEditLayout());
        JPanel futurePanel = new JPanel(new LabelEditLayout());
        indexPanel.setBackground(GUIColors.GLOBAL_BUY_BG);
        futurePanel.setBackground(GUIColors.GLOBAL_SELL_BG);

        indexPanel.add(new JTextField(15),"Reference");
        indexPanel.add(new JTextField(15),"Account");
        indexPanel.add(new JToggleButton("Open"),"");

        futurePanel.add(new JTextField(15),"Reference");
        futurePanel.add(new JTextField(15),"Account");
        futurePanel.add(new JToggleButton("Open"),"");
        blockPanel.add(indexPanel);
        blockPanel.add(futurePanel);

        return blockPanel;
    }

    private JPanel buildButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        // Two rows, one column and 2-pixel gaps put Sell First above Cancel, and the large Send
        // button sits beside this stack in buttonPanel's default layout.
        JPanel topPanel = new JPanel(new GridLayout(2,1,2,2));
        JButton cancelButton = new JButton("Cancel");
        JButton sellFirstButton = new JButton("Sell First");
        JButton sendButton = new JButton("Send");

        topPanel.add(sellFirstButton);
        topPanel.add(cancelButton);
        // Point size 50, bold only when Utils allows bold fonts and plain otherwise.
        sendButton.setFont(FontFactory.createFont((Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN), 50));
        buttonPanel.add(topPanel);
        buttonPanel.add(sendButton);
        return buttonPanel;
    }

    @Override
    protected void init()
    {
        // The handler is created first because the trade panel is built around it.
        orderHandler = new DefaultOrderHandler();
        tradePanel = new IndividualLegTradePanel(ticketBundle,orderHandler);
    }

    /**
     * Update the tradable for this component
     **/
    @Override
    public void updateTradable(Tradable tradable)
    {
        // Sets the panel and the handler together so the shown and selected tradables match; both
        // fields stay null until init has run.
        tradePanel.setTradable(tradable);
        orderHandler.setSelectedTradable(tradable);
    }

     /**
     * Update the tradables for this component
     **/
    @Override
    public void updateTradables(ArrayList tradableList)
    {
        //Do nothing
    }

  @Override
  public String getHelpId()
    {
        // The same help id serves all three ticket types.
        return "BlockTicket";
    }


}
