/*
 * Window that shows the session's fills in a grid, with a font button, a clear button, and a purge
 * button in secure sessions. The fills list comes from the session's quote model under a key built
 * from the class name plus this window's hash code, and pack2 hands the same key to the session as
 * the server name. The table model, the grid and the click listener all work on that one list,
 * which is neither saved nor restored with the window's preferences.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;

public class FillsWindow extends JWTWindowPane implements Disposable {
    private static final long serialVersionUID = 6115248150100438089L;
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * IS_4K_DISPLAY comes from the base pane and selects 1400 by 500 rather than 600 by 200. The
     * constructor applies this size as its last step.
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ?  new Dimension(1400, 500) : new Dimension(600, 200);

    private static final String ICON_RESOURCE = "Fills_image";

    /**
     * Because the key ends with this window's hashCode, each window asks the session for its own
     * list.
     */
    private DefaultListModel fills = SessionContext.getSessionContext().getSession().getQuoteModel(
            new StringBuffer().append(FillsWindow.class.toString()).append(":").append(hashCode()).toString());
    private FillsGrid fillsGrid;
    /**
     * Field initializers run in textual order, so fills must stay above this line; if it moved
     * below, the table model would be built with null.
     */
    private FillsTableModel tableModel = new FillsTableModel(fills);

    public FillsWindow()
    {
        super();
        // The grid must exist before updateFrame, which places it in the layout and reads its
        // SetFontAction.
        fillsGrid = new FillsGrid(tableModel, fills);
        updateFrame();

        fillsGrid.addGridListener(new FillsGridListener());

        final String iconName = bundle.getString(ICON_RESOURCE);
        // The icon file name is looked up in the bundle under ICON_RESOURCE, then loaded relative
        // to this class.
        setIcon2(ImageLoader.loadImage(FillsWindow.class, iconName));

        applySize(WINDOW_SIZE);
    }

    public FillsWindow(FillsTool tool) {
        this();
        // The full no-argument setup runs first, then the localized FillsTitle is applied.
        setTitle(bundle.getString("FillsTitle"));
    }

    @Override
    public void pack2() {
        super.pack2();

        // After the base packing, the session receives the same class-name-and-hashCode string
        // used to fetch the fills list.
        SessionContext.getSessionContext().getSession().setServerName(
                new StringBuffer().append(FillsWindow.class.toString()).append(":").append(hashCode()).toString());
    }

    @Override
    public void dispose() {
        // intentionally empty
    }

    @Override
    protected String getDefaultName() {
        return "Fills";
    }

    @Override
    protected boolean isTradableRelevant2(Tradable tradable) {
        return false;
    }

    private void updateFrame() {

        final JPanel gridPanel = new JPanel(new BorderLayout());
        gridPanel.add(fillsGrid, BorderLayout.CENTER);
        // The grid fills the center of the container, and the control strip built below goes in
        // the north.
        getContainer().setLayout(new BorderLayout());
        getContainer().add(gridPanel, BorderLayout.CENTER);

        final JPanel p = new JPanel(new BorderLayout());
        p.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

        //Create panel containing Font Button
        final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0,0));
        AbstractButton button = ButtonUtils.createToolBarButton(fillsGrid.getAction("SetFontAction"));
        // Clearing the text leaves only whatever icon the font action supplies.
        button.setText("");
        toolbar.add(button);
        p.add(toolbar, BorderLayout.CENTER);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JButton btnClear = new JButton(bundle.getString("FillsClearButton"));
        btnClear.setMargin(new Insets(0,0,0,0));
        btnClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing goes through the grid's clearFillsList rather than through the list
                // model directly.
                fillsGrid.clearFillsList();
            }});

        buttonPanel.add(btnClear);

        final SessionContext sessionContext = SessionContext.getSessionContext();

        // The purge action is added only for global trading sessions (isSecure), as in the contract table.
        if(sessionContext.getSession().isSecure())
        {
            buttonPanel.add(ButtonUtils.createToolBarButton(new PurgeAction()));
        }

        p.add(buttonPanel, BorderLayout.WEST);
        getContainer().add(p, BorderLayout.NORTH);
    }

    @Override
    protected void saveContent(Preferences node) throws BackingStoreException {
        // we don't store the fills list
        super.saveContent(node);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void loadContent(Preferences node) throws BackingStoreException {
        // we don't load the fills list
        super.loadContent(node);
    }

    private class FillsGridListener implements GridListener
    {
        @Override
        public void gridCellClicked(GridEvent evt) {
            // An entry is removed only by a click in column 2, at drill depth 0, on a row the
            // table model reports as cancellable; the check uses the event's row index.
            if (evt.getColumnIndex() == 2
                    && evt.getDrillDepth() == 0
                    && tableModel.isCancellable(evt.getRowIndex()))
            {
                // Removal uses the event's list row index, mapped by the table model to a position
                // in the shared fills list, so the grid updates through that list.
                fills.remove(tableModel.getListIndexAt((evt.getListRowIndex())));
            }
        }

        @Override
        public void gridCellDoubleClicked(GridEvent evt) {
            // nothing to do here
        }

        @Override
        public void gridActiveCellChanged(GridEvent evt) {
            // nothing to do here
        }

        @Override
        public void gridRowSelectionChanged(GridEvent evt) {
            // nothing to do here
        }

        @Override
        public void gridFocusCellChanged(GridEvent evt) {
            // nothing to do here
        }
    }

    @Override
    public String getHelpId()
    {
        // The help id is the same string that getDefaultName returns.
        return "Fills";
    }

}
