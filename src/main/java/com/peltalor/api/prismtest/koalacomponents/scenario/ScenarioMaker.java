/*
 * Swing editor and runner for a scenario, an ordered list of context components, each with a label
 * and an enabled flag. They are shown in a JList that ends with a sentinel END row. A right-click
 * popup offers insert, enable/disable, delete, move and clone items, and selecting a row shows its
 * component in the detail panel. setScenario and getScenario convert the list to and from a
 * KoalaRowSet by class name and component value. test opens a session and context, runInstructions
 * tests every enabled step before deploying them in order, and the session and context are then
 * torn down.
 */
package com.peltalor.api.prismtest.koalacomponents.scenario;

import com.peltalor.api.LoginParams;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaRowSet;
import com.peltalor.api.prismtest.koalacomponents.single.TicketDescription;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.swingstuff.Gui;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ScenarioMaker extends KoalaComponent<KoalaRowSet>
implements MouseListener, ListCellRenderer, ListSelectionListener
{

    private static final long serialVersionUID = -1;
    /**
     * The last element is the LAST sentinel and the others are ScenarioEntry objects; the loops
     * here stop at getSize() - 1 to skip it.
     */
    final DefaultListModel listModel = new DefaultListModel();
    final JList list = new JList(listModel);
    /**
     * Sentinel compared by identity to mark the END row; it carries no component, so code must not
     * cast it to ScenarioEntry.
     */
    private static final Object LAST;
    private final JLabel renderLabel = new JLabel();
    private final JMenuItem commentOutItem = new JMenuItem("Comment Out");
    private final JMenuItem deleteItem = new JMenuItem("Delete");
    private final JMenuItem moveUpItem = new JMenuItem("Move UP");
    private final JMenuItem moveDownItem = new JMenuItem("Move Down");
    private final JMenuItem cloneItem = new JMenuItem("Clone");
    private final JPanel detailPanel=new JPanel(new BorderLayout());
    /**
     * Its note is stored as the row set's label by getScenario and restored by setScenario.
     */
    private final TicketDescription description = new TicketDescription();
    private JMenu insertMenu;
    private JPopupMenu popupMenu;
    /**
     * Row under the last right-click, or -1; InsertEntryAction reads it as the insert position.
     */
    int selectedIndex;
    /**
     * Polled by the repaint thread's loop; dispose sets it to end that thread.
     */
    private boolean disposed=false;
    /**
     * Created fresh by each test call and handed to every deployed step.
     */
    private ScenarioContext context;

    static
    {
        // A look-and-feel failure is only printed; LAST is still assigned after the try.
        try
        {
            UIManager.setLookAndFeel(
            "com.sun.java.swing.plaf."
            + "windows.WindowsLookAndFeel");
        }
        catch (Exception ev)
        {
            ev.printStackTrace();
        }
        LAST = new Object();
    }

    public ScenarioMaker()
    
    {
        this.insertMenu = new JMenu("Insert");
        this.popupMenu = new JPopupMenu();
        popupMenu.add(insertMenu);
        popupMenu.add(commentOutItem);
        popupMenu.add(deleteItem);
        popupMenu.add(moveUpItem);
        popupMenu.add(moveDownItem);
        popupMenu.add(cloneItem);

        // The list starts with just the sentinel, so an empty scenario shows only END.
        listModel.addElement(LAST);
        list.addMouseListener(this);
        list.setCellRenderer(this);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);

        JScrollPane scroller = new JScrollPane(list);
        scroller.setPreferredSize(new Dimension(220, 0));

        Gui gui = new Gui();

        gui.set("Instruction List", 3, 3,
        -2, 20)
        .setForeground(Color.blue.darker());

        gui.set(new JSeparator(), 1, 25,
        -2, 5);
        Font insFont = new JLabel().getFont().deriveFont(Font.ITALIC);
        JLabel hintLabel = gui.set(
        "right-click with your mouse on the ",
        2, 30, -2, 18);
        hintLabel.setFont(insFont);
        hintLabel = gui.set(
        "instruction-list to show the available options.",
        2, 46, -2, 18);
        hintLabel.setFont(insFont);
        // The header is 70 pixels tall, the same offset mousePressed adds to the list's y so the
        // popup lands under the pointer relative to this component.
        gui.panel.setPreferredSize(new Dimension(0, 70));
        JPanel lp = new JPanel(new BorderLayout());
        lp.add(gui.panel, BorderLayout.NORTH);
        lp.add(scroller, BorderLayout.CENTER);
        JSplitPane centralPanel = new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        lp, detailPanel);

        centralPanel.setBorder(null);

        JTabbedPane tabs = new JTabbedPane(
        JTabbedPane.BOTTOM);

        tabs.addTab("Sequence", centralPanel);
        tabs.addTab("Description", description);


        this.setLayout(new BorderLayout());
        this.add(tabs);

        // repaints the instruction list once a second until disposed
        new Thread("TicketBuilder:'JList repainter'")
        {
            @Override
            public void run()
            {
                while (!disposed)
                {
                    try
                    {
                        // Each pass sleeps a second and then queues the repaint on the event
                        // thread, where Swing components must be touched; an interrupt ends the
                        // thread with a RuntimeException.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        throw new RuntimeException(e);
                    }
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run()
                        {
                            list.repaint();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
    }

    @Override
    public void mouseReleased(MouseEvent evt)
    {
    }

    @Override
    public void mouseEntered(MouseEvent evt)
    {
    }

    @Override
    public void mouseExited(MouseEvent evt)
    {
    }

    /**
     * Acts only on right presses, setting each popup item's text and enabled state from the
     * current selection before showing the menu.
     */
    @Override
    public void mousePressed(MouseEvent evt)
    {
        System.out.println("popping up "+this);
        if ((!SwingUtilities.isRightMouseButton(evt))){
            return;
        }
        selectedIndex = list.getSelectedIndex();
        // The END row counts as no selection. With two entries (size 3), selecting index 2
        // disables the editing items. Index 0 enables Move Down but not Move Up, and index 1
        // enables Move Up but not Move Down; with one entry both moves stay off.
        boolean noEntrySelected = (selectedIndex == -1
        || (selectedIndex == listModel.getSize() - 1));
        insertMenu.setText(noEntrySelected ? "Add Instruction" : "Insert Instruction");
        commentOutItem.setEnabled(!noEntrySelected);
        deleteItem.setEnabled(!noEntrySelected);
        moveUpItem.setEnabled(!noEntrySelected && listModel.getSize() > 2
        && (selectedIndex != 0));
        moveDownItem.setEnabled(!noEntrySelected && listModel.getSize() > 2
        && (selectedIndex != (listModel.getSize() - 2)));
        cloneItem.setEnabled(!noEntrySelected);
        // The cast is reached only for a real entry, since the item is disabled on END or with no
        // selection; the label names what a click would do, Disable or Enable.
        commentOutItem.setText(!commentOutItem.isEnabled() ? "Enable/Disable"
        : (((ScenarioEntry) listModel.get(selectedIndex)).enabled ? "Disable"
        : "Enable"));

        // popupMenu is built in the constructor with the items configured above.
        popupMenu.show(this,evt.getX(),evt.getY()+70);
    }

    /**
     * One label instance is reused for every cell; each call overwrites its background, border,
     * foreground and text, so no state from an earlier row shows through.
     */
    @Override
    public java.awt.Component getListCellRendererComponent(
    JList list, Object value, int row,
    boolean isSelected, boolean cellHasFocus)
    {
        renderLabel.setOpaque(true);
        if (isSelected)
        {
            renderLabel.setBackground(new Color(0.9f, 0.96f, 0.96f));
            renderLabel.setBorder(javax.swing.BorderFactory
            .createMatteBorder(1, 0, 1, 0, Color.darkGray));
        }
        else
        {
            renderLabel.setBackground(list.getBackground());
            renderLabel.setBorder(null);
        }
        if (value == LAST)
        {
            renderLabel.setForeground(Color.blue);
            renderLabel.setText("  END.");
        }
        else
        {
            ScenarioEntry co = (ScenarioEntry) value;
            if (!co.enabled)
            {
                renderLabel.setFont(renderLabel.getFont().deriveFont(Font.ITALIC));
                renderLabel.setForeground(Color.gray);
                // Rows are numbered from 1 and disabled entries are shown as commented out, e.g. a
                // disabled row 0 labelled Buy reads // 1.   Buy.
                renderLabel.setText("// " + (1 + row) + ".   " + co.label);
            }
            else
            {
                renderLabel.setFont(renderLabel.getFont().deriveFont(Font.PLAIN));
                renderLabel.setForeground(Color.black);
                renderLabel.setText((1 + row) + ".   " + co.label);
            }
            // The component's name is appended in braces, with empty braces when it has none, e.g.
            // 2.   Buy {X}.
            String id = co.component.getName();
            if (id == null) id = "";
            renderLabel.setText(renderLabel.getText()+" {"+id+"}");

        }
        return renderLabel;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        // Waits for the final event of a selection change. It then replaces the detail panel's
        // content with the selected entry's component, or leaves it empty for no selection or the
        // END row; revalidate and repaint make the change show.
        if (!evt.getValueIsAdjusting())
        {
            detailPanel.removeAll();
            int idx = list.getSelectedIndex();
            if (idx != -1 && idx != listModel.getSize() - 1)
            {
                ScenarioEntry componentEntry = (ScenarioEntry) listModel.get(idx);
                detailPanel.add(componentEntry.component);
            }
            detailPanel.revalidate();
            detailPanel.repaint();
        }
    }

    /**
     * Rebuilds the list from the row set's parallel arrays. names[i] is the label, and values[i]
     * is the class name, created by reflection through its no-arg constructor. types[i] is the
     * value passed to that component's set, and flags[i] is the enabled state. A class that cannot
     * be loaded or created raises a RuntimeException.
     */
    public void setScenario(KoalaRowSet spec)
    {
        description.setNote(spec.label);
        try
        {
            listModel.clear();
            for (int i = 0; i < spec.names.length; i++)
            {
                ContextKoalaComponent component = (ContextKoalaComponent) Class.forName(spec.values[i]).newInstance();
                component.set(spec.types[i]);
                ScenarioEntry co = new ScenarioEntry(spec.names[i], component);
                co.enabled = spec.flags[i];
                listModel.addElement(co);
            }
            listModel.addElement(LAST);
        }
        catch (InstantiationException ex) 
        {
            throw new RuntimeException(ex);
        }
        catch (IllegalAccessException ex) 
        {
            throw new RuntimeException(ex);
        }
        catch (ClassNotFoundException ex) 
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Inverse of setScenario, with one array slot per entry and the END row left out: three
     * entries give a list size of 4 and arrays of length 3. values holds each component's runtime
     * class name, so setScenario can recreate it.
     */
    public KoalaRowSet getScenario()
    {
        KoalaRowSet spec = new KoalaRowSet();
        spec.label = description.getNote();
        spec.names = new String[listModel.getSize() - 1];
        spec.types = new Object[listModel.getSize() - 1];
        spec.values = new String[listModel.getSize() - 1];
        spec.flags = new boolean[listModel.getSize() - 1];
        for (int i = 0; i < listModel.getSize() - 1; i++)
        {
            ScenarioEntry co = (ScenarioEntry) listModel.get(i);
            spec.names[i] = co.label;
            spec.values[i] = co.component.getClass().getName();
            spec.types[i] = co.component.get();
            spec.flags[i] = co.enabled;
        }
        return spec;
    }

    /**
     * Sets full download on and opens a test session with a fresh context holding an empty
     * ref2order map. It calls sendOrderRequest with a new LoginParams and then runs the
     * instructions. Any exception is printed and rethrown, and the finally block stops the session
     * and disposes the context on success or failure.
     */
    @Override
    public String test() throws Exception
    {
        Utils.setFullDownload(true);
        TestSession session=new TestSession();
        context = new ScenarioContext(session);
        // the order steps keep their orders by reference in this map
        context.setValue("ref2order", new HashMap<String, Object>());
        
        LoginParams lp = new LoginParams();
        session.sendOrderRequest(lp, null);

        try
        {
            return runInstructions();
        }catch(Exception re){
            re.printStackTrace();
            throw re;
        }
        finally
        {
            session.stopSession();
            context.dispose();
        }
    }

    /**
     * Runs in two passes, so a failing test stops the scenario before any step is deployed. The
     * first pass names the 1-based row and label of the first enabled entry whose test is not
     * SUCCESS, e.g. Instruction "2. Buy"  Has Failed., followed by that step's message.
     */
    private String runInstructions() throws Exception
    {
        // test every enabled instruction first
        for (int i = 0; i < listModel.getSize() - 1; i++)
        {
            ScenarioEntry co = (ScenarioEntry) listModel.get(i);
            if (!co.enabled)
            {
                continue;
            }
            String test = co.component.test();
            if (!test.equals("SUCCESS"))
            {
                return "Instruction \""+(i+1)+". "+co.label+"\"  Has Failed.\n"+test;
            }
        }

        // collect the enabled instructions, then deploy them in order
        List<Integer> enabledRows = new ArrayList<Integer>();
        for (int i = 0; i < listModel.getSize() - 1; i++)
        {
            ScenarioEntry co = (ScenarioEntry) listModel.get(i);
            if (!co.enabled)
            {
                continue;
            }
            enabledRows.add(i);
        }
        // Steps deploy in list order into the same context, so a step can read values stored by an
        // earlier one; the printed count is the position among enabled steps, not the row number.
        for(int i=0; i<enabledRows.size(); i++)
        {
            System.out.println("================> Calling Ticket "+(i+1));
            ScenarioEntry co = (ScenarioEntry) listModel.get(enabledRows.get(i));
            if (!co.enabled) {
                continue;
            }
            KoalaComponent comp = co.component;
            if(comp instanceof ContextKoalaComponent){
                ((ContextKoalaComponent) comp).deploy(context);
            }
        }
        return "SUCCESS";
    }

    /**
     * Only stops the repaint thread, which exits after its current one-second sleep.
     */
    public void dispose()
    {
        disposed = true;
    }

    @Override
    public Object get()
    {
        return getScenario();
    }

    @Override
    public void set(Object spec)
    {
        setScenario((KoalaRowSet) spec);
    }


    /**
     * Popup action that inserts its component as a new entry at the row stored by the last
     * right-click, or before END when none was selected; the label comes from the component's
     * getLabel.
     */
    static class InsertEntryAction implements ActionListener {
    
            final ContextKoalaComponent component;
        
            final ScenarioMaker maker;
        
            InsertEntryAction(ScenarioMaker scenariomaker, ContextKoalaComponent contextkoalacomponent)
            {
                this.maker = scenariomaker;
                component = contextkoalacomponent;
            }
        
            @Override
            public void actionPerformed(ActionEvent evt) {
                int idx;
                // The selection is captured before the insert and set again afterwards, which
                // fires valueChanged; when the insert went at the selected row, that index now
                // holds the new entry, so its component is shown.
                idx = maker.list.getSelectedIndex();
                    // -1 means no row was selected at the right-click and maps to the END row's
                    // index, e.g. with two entries (size 3) the new entry goes at index 2, just
                    // before END.
                    if (maker.selectedIndex == -1) {
                        maker.selectedIndex = maker.listModel.getSize() - 1;
                    }
                    maker.listModel.add(maker.selectedIndex, new ScenarioEntry(component.getLabel(), component));
                if(idx>=0){
                    maker.list.clearSelection();
                    maker.list.setSelectedIndex(idx);
                }
            }

        }
}
