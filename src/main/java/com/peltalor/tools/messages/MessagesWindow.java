/*
 * Builds the persistent messages window: a toolbar holding a font button, the clear-filter action
 * and a link status panel, above a FilterGrid over MessageTableModel. The grid's columns come from
 * static definitions, each with its own filter factory, and from a CellStyle that names
 * MessageColorRule as its color rule. The constructor must create the grid before notifyManager
 * lays out the window, because the toolbar takes its font action from the grid. Toolbar and
 * filter-panel visibility are saved and restored through preferences, and close and dispose are
 * both vetoed.
 */
package com.peltalor.tools.messages;

import com.peltalor.api.Exchange;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ToggleAction;
import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;

public class MessagesWindow extends HelpEnabledWindowPane {

    /**
     * The application bundle
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Preference keys shared by saveContent and loadContent.
     */
    private static final String FILTER_VISIBLE = "filterVisible";
    private static final String TOOLBAR_VISIBLE = "ToolbarVisible";
    /**
     * Renderer named by class string and set on the Time column in the static block.
     */
    protected static final String TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";


    private FilterGrid grid;
    private BasicAction showToolBarAction = new ShowToolBarAction();
    private MessageTableModel messageTableModel = new MessageTableModel();
    /**
     * Found through the toolbar model; the constructor reads its name and icon, so the tool must
     * already be registered when the window is built.
     */
    private MessageTool messageTool = (MessageTool) ToolBarModel.getInstance().findTool(MessageTool.TOOLNAME);

    /**
     * Chosen by IS_4K_DISPLAY and applied once in the constructor.
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 400) : new Dimension(550, 150);

    public static final Icon FILTER_ICON = ImageLoader.loadImage(MessagesWindow.class, "/com/peltalor/generalgui/images/filter.gif");
    public static final Icon FILTER_OFF = ImageLoader.loadImage(MessagesWindow.class, "/com/peltalor/generalgui/images/clearfilter.gif");
    /**
     * Disabled-look copy of FILTER_OFF, which MessageTableModel's filter returns as its inactive
     * clear-filter icon.
     */
    public static final Icon FILTER_INACTIVE = ImageLoader.createDisabledIcon(FILTER_OFF);

    /**
     * Display order is Time, Type, Severity, Text, unlike MessageTableModel's Time, Text, Type,
     * Severity. Each entry sets width, filter factory and alignment, and Text gets the most width
     * at 60.
     */
    private static final GridColumn[] COLUMN_DEFINITIONS = new GridColumn[]{
            new MessageColumnDefinition(bundle.getString("MessageColumnTime"), 8, new MessageTimeFilter(), 4),
            new MessageColumnDefinition(bundle.getString("MessageColumnType"), 8, new MessageTypeFilter(), 0),
            new MessageColumnDefinition(bundle.getString("MessageColumnSeverity"), 8, new MessageSeverityFilter(), 0),
            new MessageColumnDefinition(bundle.getString("MessageColumnText"), 60, new MessageTextFilter(), 2)};

    static {
        // Index 0 is the Time column, so the date renderer applies there.
        COLUMN_DEFINITIONS[0].setCustomRenderer(TIME_RENDERER);
    }

    /**
     * Handed to the CellStyle as a class name, not as an instance.
     */
    private static final String MESSAGE_COLOR_RULE = MessageColorRule.class.getName();

    /**
     * Also carries COLUMN_DEFINITIONS and its length, so the grid's column set follows that array.
     */
    private static final CellStyle GRID_DEFINITIONS = new CellStyle("MsgGrid", Color.WHITE, Color.BLACK,
            GUIColors.COLOR_LIGHT_YELLOW, Color.BLACK,
            2, null, null, false, false,
            false, false, true,
            true,
            0, 0, COLUMN_DEFINITIONS.length, null, null,
            MESSAGE_COLOR_RULE, COLUMN_DEFINITIONS);
    private JPanel toolBarPanel;


    public MessagesWindow() {
        // Set first so MessageTool refers to this instance even when the window is not created
        // through createWindowForContext.
        MessageTool.theWindow = this;

        // The anonymous subclass adds the Show Toolbar toggle to the grid's own toolbar after the
        // default actions.
        grid = new FilterGrid(GRID_DEFINITIONS, messageTableModel) {

            @Override
            protected void addAdditionalActions(Container toolbar) {
                super.addAdditionalActions(toolbar);

                showToolBarAction.addTo(toolbar);
            }
        };

        // Needs grid already assigned, since createToolBar fetches the font action from it and
        // createGridView returns it.
        notifyManager();
        updateFrame();
        grid.setColumnSelectionAllowed(true);
        grid.setRowSelectionAllowed(true);

        applySize(WINDOW_SIZE);
        setTitle(messageTool.getShortName());
        setIcon2(messageTool.getOverlayIcon().getBaseIcon());
        setVisible(true);
        // Together with isCloseable returning false, these keep the window alive so MessageTool
        // can keep reusing it.
        setDisposeVetoed(true);
        setCloseVetoed(true);
    }


    /**
     * Subscribes each exchange of the session to its messages as its broadcast message contract
     * setting says. This runs once
     * per window construction.
     */
    private void updateFrame() {

        // Subscribe each exchange as its broadcast message setting says
        ListModel exchanges = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exch = (Exchange) exchanges.getElementAt(i);
            exch.subscribe(GUISettings.getContractSettings().getBroadcastMessage(exch, false));
        }
    }

    /**
     * Valid only after createToolBar has run, because toolBarPanel is assigned there.
     */
    public void setToolBarVisible(boolean visible) {
        toolBarPanel.setVisible(visible);
    }

    public boolean isToolBarVisible() {
        return toolBarPanel.isVisible();
    }

    /**
     * Delegated to the grid, which holds the filter panel.
     */
    public void setFilterPanelVisible(boolean visible) {
        grid.setFilterVisible(visible);
    }

    public boolean isFilterPanelVisible() {
        return grid.isFilterVisible();
    }

    @Override
    public String getHelpId() {
        return "MessagesWindow";
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    /**
     * The grid and layout are built in the constructor, so init adds nothing.
     */
    @Override
    protected void init() {
        // Do nothing with the grid.
    }

    private void notifyManager() {
        setLayout(new BorderLayout());
        add(createToolBar(), BorderLayout.NORTH);
        add(createGridView(), BorderLayout.CENTER);
    }

    private Component createToolBar() {
        toolBarPanel = new JPanel(new ColumnLayout(2));

        JPanel leftToolBar = new JPanel(new FlowLayout(FlowLayout.LEADING, 1, 1));
        toolBarPanel.add(leftToolBar, BorderLayout.WEST);

        LinkStatusPanel linkStatusPanel = new LinkStatusPanel(SessionContext.getSessionContext().getSession());
        toolBarPanel.add(linkStatusPanel, BorderLayout.CENTER);

        BasicAction setFont = grid.getAction("SetFontAction");
        AbstractButton addTobutton = setFont.addTo(leftToolBar);
        // Text is cleared so the button shows only its icon, which withToolBarIcon then applies.
        addTobutton.setText(null);
        ButtonUtils.withToolBarIcon(addTobutton, addTobutton.getIcon());

        // The cast chain relies on MessageTableModel wrapping its list in a
        // FilteredSortedListModel and installing a GridListFilter on it.
        BasicAction clearFilterAction = ((GridListFilter) ((FilteredSortedListModel) messageTableModel.getListModel()).getFilter()).getClearFilterAction();
        AbstractButton toolButton = clearFilterAction.addTo(leftToolBar);
        ButtonUtils.withToolBarIcon(toolButton, toolButton.getIcon());

        return toolBarPanel;
    }

    private JComponent createGridView() {
        return grid;
    }

    /**
     * Both visibility flags are written after the base content, under the same keys that
     * loadContent reads.
     */
    @Override
    protected void saveContent(Preferences p) throws BackingStoreException {
        super.saveContent(p);
        p.putBoolean(TOOLBAR_VISIBLE, isToolBarVisible());
        p.putBoolean(FILTER_VISIBLE, isFilterPanelVisible());
    }

    @Override
    protected void loadContent(Preferences p) throws BackingStoreException {
        super.loadContent(p);
        // Missing keys give the first-run layout: toolbar shown, filter panel hidden.
        setToolBarVisible(p.getBoolean(TOOLBAR_VISIBLE, true));
        setFilterPanelVisible(p.getBoolean(FILTER_VISIBLE, false));
    }

    private static class MessageColumnDefinition extends GridColumn {
        MessageColumnDefinition(String name, int size, ColActionFilterFactory filter, int alignment) {
            // One name fills all three name arguments of GridColumn, and the filter factory is
            // attached afterwards.
            super(name, name, name, size, alignment, 0);

            setColActionFilterFactory(filter);
        }

    }

    @Override
    protected String getDefaultName() {
        return MessageTool.TOOLNAME;
    }

    /**
     * Toggle bound to toolBarPanel: actionPerformed flips its visibility and update reports it, so
     * the toggle stays in step even when setToolBarVisible changes the panel.
     */
    private final class ShowToolBarAction extends ToggleAction {

        ShowToolBarAction() {
            putValue(Action.NAME, "Show Toolbar");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            toolBarPanel.setVisible(!toolBarPanel.isVisible());
            // Revalidating makes Swing redo the layout so the grid takes up or gives back the
            // toolbar's space.
            revalidate();
        }

        @Override
        public void update() {
            setBooleanValue(toolBarPanel.isVisible());
        }
    }
}
