/*
 * Lists the working stop orders of the order handler's selected account and tradable in a grid,
 * with a lots button panel below it, and cancels an order on a click with one modifier
 * combination. The constructor subscribes to the order handler's property changes and, when a
 * tradable is selected, to that tradable's book for the account. A selection change or a matching
 * position change calls refreshOrders, which rebuilds the list from the book and puts a new table
 * model into the single grid. dispose removes the subscriptions and the grid listener.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Position;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderType;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.table.ExternallySortedDefaultTableModel;
import com.peltalor.generalgui.ui.orders.table.ManagedMappedListModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.reflector.WorkingOrdersGrid;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

/**
 * Stop Orders panel
 * <p/>
 * Shows a list of the working stop orders for a pricer comprising of a table of orders and a
 * button panel for buy/sell.
 */
public class StopOrdersPanel extends JPanel implements PositionEventListener, GridListener, Disposable, PropertyChangeListener
{
    /**
     * Created by the first refreshOrders call and reused afterwards; only its model changes.
     */
    private WorkingOrdersGrid grid;
    private RflrModel model;
    /**
     * account and tradable hold the latest selection: getStopOrders and propertyChange overwrite
     * them, and positionChanged and dispose read them.
     */
    private AbstractTradable2 account;
    private Tradable tradable;
    private static final Logger logger = Logger.getLogger(StopOrdersPanel.class);

    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Constructor.
     *
     * @param model the model implementation
     */
    public StopOrdersPanel(RflrModel model)
    {
        this.model = model;
        account = model.getOrderHandler().getSelectedAccount();
        tradable = model.getOrderHandler().getSelectedTradable();

        //to listen for order handler changes
        this.model.getOrderHandler().addPropertyChangeListener(this);
        if (tradable != null)
        {
            // Registers this panel as a position listener on the selected account's book for this
            // tradable; dispose removes it using the account held at that time.
            tradable.addBookSubscriber(account, this);
        }

        setLayout(new BorderLayout());
        //title
        JPanel labelPanel = new JPanel();
        labelPanel.add(new JLabel(bundle.getString("ReflectorStopOrders")));
        // contentPanel is declared further down, but instance field initializers run before the
        // constructor body, so it already exists here.
        contentPanel.add(labelPanel, BorderLayout.NORTH);

        // buy/sell buttons panel
        JPanel lotsPanel = new JPanel();

        LotsPanel busButtonsPanel = new LotsPanel(false);
        final OrderHandler oh = model.getOrderHandler();
        LotsPanel.OrderHandlerLotsPropertyListener lotsListener =
                new LotsPanel.OrderHandlerLotsPropertyListener(oh);
        //set initial buttons
        if (oh != null && oh.getSelectedTradable() != null)
        {
            // The buttons come from the contract settings for the selected tradable; with no
            // handler or no tradable, the panel keeps the buttons LotsPanel(false) gives it.
            busButtonsPanel.setButtons(GUISettings.getContractSettings()
                    .getLotsButtons(oh.getSelectedTradable()));
        }
        busButtonsPanel.addPropertyChangeListener(lotsListener);
        busButtonsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        lotsPanel.add(busButtonsPanel);
        // Must run before the grid is added below, because this call creates the grid; without it
        // the add would receive null.
        refreshOrders();

        contentPanel.add(lotsPanel, BorderLayout.SOUTH);
        contentPanel.add(grid, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);
    }

    private JPanel contentPanel = new JPanel(new BorderLayout());

    /**
     * Refresh the list of orders
     */
    public void refreshOrders()
    {
        // Each refresh takes a new snapshot of the stop orders; the old list model is not updated
        // in place.
        ManagedMappedListModel mmlm = new ManagedMappedListModel(getStopOrders());
        ExternallySortedDefaultTableModel model = new ExternallySortedDefaultTableModel(mmlm,
                this.model.getOrderHandler());
        if (grid == null)
        {
            grid = new WorkingOrdersGrid(model);
        }
        // On the first call this sets the model the grid was just built with; on later calls it
        // swaps in the new rows.
        grid.setCompoundModel(model);
        mmlm.setGrid(grid);

        grid.addGridListener(this);

        grid.setAutoResizeMode(32767, true);
        grid.setOrderHandler(this.model.getOrderHandler());
        revalidate();
        repaint();
    }

    /**
     * Get a model that returns a listmodel of the working stop orders
     *
     * @return a <code>ListModel</code> containing the working stop orders
     */
    private ListModel getStopOrders()
    {
        Vector stopOrders = new Vector();
        //get orders
        account = model.getOrderHandler().getSelectedAccount();
        tradable = model.getOrderHandler().getSelectedTradable();
        // With no selected tradable or account the result is an empty list model.
        if (tradable != null && account != null)
        {
            Position book = tradable.getBookView(account);
            if (book != null)
            {
                // Each leg of the book is cast to OrderEntryModel, and every order in that leg's
                // list model is checked.
                Iterator it = book.getLegIterator();
                ListModel orders = null;
                while (it.hasNext())
                {
                    OrderEntryModel orderPriceable = (OrderEntryModel) it.next();
                    orders = orderPriceable.getListModel();
                    for (int i = 0; i < orders.getSize(); i++)
                    {
                        Order mo = (Order) orders.getElementAt(i);
                        // An order is kept only when it is non-null, its state is 3 or 13, and
                        // OrderType.isStop accepts its type id. For example, a stop order in state
                        // 3 is kept, while a non-stop order in the same state is dropped.
                        if (mo != null &&
                                (3 ==
                                        mo.getOrderInfo().getOrderState() ||
                                    13 ==
                                        mo.getOrderInfo().getOrderState()) &&
                                    OrderType.isStop(mo.getOrderType().getOrderTypeId()))
                        {
                            stopOrders.add(mo);
                        }
                    }
                }
            }
        }
        // The collected orders are wrapped in a SortedListModel for the grid.
        return new SortedListModel(stopOrders);
    }

    /**
     * Dispose we have to dispose ourselves from the book listener
     */
    @Override
    public void dispose()
    {
        if (model != null && tradable != null)
        {
            model.getOrderHandler().removePropertyChangeListener(this);
            tradable.removeBookSubscriber(account, this);
        }
        grid.removeGridListener(this);
    }

    /**
     * Listen for changes from order handler
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        String id = propertyChangeEvent.getPropertyName();
        // Only changes to the account or tradable selection trigger a reload; other order handler
        // properties are ignored.
        if (id.equals("selectedAccount") || id.equals("selectedTradable"))
        {
            // A cleared selection, where the new value is null, leaves the current list and fields
            // unchanged.
            if (propertyChangeEvent.getNewValue() == null)
            {
                return;
            }
            account = model.getOrderHandler().getSelectedAccount();
            tradable = model.getOrderHandler().getSelectedTradable();

            refreshOrders();
        }
    }

    @Override
    public void positionChanged(PositionChangeEvent positionChangeEvent)
    {
        // Refreshes only when the event's tradable display name and priceable name match the
        // current tradable and account, so events for other instruments or accounts are ignored.
        if (positionChangeEvent.getTradable().getFullDisplayName().equals(tradable
                .getFullDisplayName()) && positionChangeEvent.getPriceable()
                .getName().equals(account.getName()))
        {
            refreshOrders();
        }
    }

    @Override
    public void gridCellClicked(GridEvent e)
    {
        int row = e.getRow();
        // The row is looked up in whatever model the grid holds now, which an earlier
        // refreshOrders may have replaced.
        AbstractCompoundObjectTableModel.TableRowEntry rowEntry = grid.getCompoundModel().getEntry(row);

        // a click with this modifier combination cancels the order
        if (rowEntry != null && e.getModifiers() == 15)
        {
            // The cast holds because every row comes from the Order objects that getStopOrders
            // collected.
            Order mo = (Order) rowEntry.getObject();
            try
            {
                // The grid event's source is passed as the Component argument of cancelOrder.
                model.getOrderHandler().cancelOrder(mo, (Component) e.getSource());
            }
            catch (OrderException e1)
            {
                // A failed cancellation is only logged at debug level and is not rethrown.
                logger.debug(e1.getMessage());
            }
        }
    }

    /**
     * This and the remaining grid callbacks are required by GridListener and do nothing here.
     */
    @Override
    public void gridRowSelectionChanged(GridEvent e)
    {
    }

    @Override
    public void gridFocusCellChanged(GridEvent e)
    {
    }

    @Override
    public void gridActiveCellChanged(GridEvent e)
    {
    }

    @Override
    public void gridCellDoubleClicked(GridEvent e)
    {
    }
}
