/*
 * Shows a non-modal dialog of check boxes, one per supplied Action, through which the user toggles
 * filter values on a Grid. Each box writes its state into its BasicAction and repaints the grid.
 * The clear button resets every action to false, resynchronises the boxes and repaints. Ok and the
 * window close both re-enable the launching component and call grid.filterPopupEvent. The
 * constructor shows the dialog itself, and every action must be a BasicAction because each
 * listener casts to it.
 */
package com.peltalor.tools.bulkOrders.filter.options;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.Grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class FilterOptionsDialog extends JDialog {
    public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";
    private static Logger logger = Logger.getLogger(FilterOptionsDialog.class);
    /**
     * Boxes in creation order, so the clear button and updateCheckBoxes can reach each box's
     * action after construction.
     */
    private ArrayList<JCheckBox> checkBoxes;

    public FilterOptionsDialog(final Grid grid, final Frame parent,
                               Action[] actions, Action completedAction, String title,
                               JComponent launchingComponent) {
        super(parent, title, false);
        checkBoxes = new ArrayList<JCheckBox>();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Closing from the frame repeats the Ok button's steps, so the launching component is
        // re-enabled whichever way the dialog ends.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                launchingComponent.setEnabled(true);
                grid.filterPopupEvent();
            }
        });

        setLocationRelativeTo(grid);

        // GridLayout with 0 columns adds columns as needed. For example, 12 actions give 5 rows
        // and 3 columns, and 150 actions give 10 rows and 15 columns. The vertical scroll bar is
        // disabled, so growth is horizontal only.
        int rows = (actions.length <= 100) ? 5 : 10;

        JPanel content = new JPanel(new GridLayout(rows, 0));
        JScrollPane scroll = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel container = new JPanel(new BorderLayout());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton okButton = new JButton("Ok", ImageLoader.getOkIcon());
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Hides the dialog first, then notifies the launcher and the grid, and only then
                // disposes it.
                setVisible(false);
                launchingComponent.setEnabled(true);
                grid.filterPopupEvent();
                dispose();
            }
        });

        // The button takes its text and behaviour from completedAction, and the listener added
        // below runs as well on each click.
        JButton clearButton = new JButton(completedAction);

        buttons.add(okButton);
        buttons.add(clearButton);
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes false into every action first; updateCheckBoxes then copies those values
                // back into the boxes.
                for (JCheckBox cb : checkBoxes) {
                    ((BasicAction) cb.getAction()).setBooleanValue(false);
                }
                updateCheckBoxes();
                grid.repaint();
            }
        });

        content.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createEmptyBorder(10, 10, 10, 10),
                        BorderFactory.createBevelBorder(BevelBorder.RAISED)));

        JCheckBox checkBox;
        for (Action action : actions) {
            checkBox = new JCheckBox(action);
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the state of the box that fired, so this one listener instance works
                    // for any box.
                    JCheckBox cb = (JCheckBox) e.getSource();
                    ((BasicAction) cb.getAction()).setBooleanValue(cb.isSelected());
                    grid.repaint();
                }
            });

            content.add(checkBox);
            checkBoxes.add(checkBox);
        }

        getContentPane().add(container);
        container.add(scroll, BorderLayout.CENTER);
        container.add(buttons, BorderLayout.SOUTH);

        // The first pack fixes the button panel's preferred width. The dialog is then set to twice
        // that width and 20 px taller, and the second pack applies it. For example, a 150 px panel
        // and a 300 px dialog height give 300 x 320.
        pack();
        setPreferredSize(new Dimension((int) buttons.getPreferredSize().getWidth() * 2,
                (int) getPreferredSize().getHeight() + 20));
        pack();

        // Sets each box from its action's current value before the dialog appears.
        updateCheckBoxes();

        setVisible(true);
    }


    /**
     * Runs later on the event thread and copies each action's boolean into its box. setSelected
     * fires no ActionEvent, so this does not loop back through the box listeners.
     */
    private void updateCheckBoxes() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (JCheckBox cb : checkBoxes) {
                    cb.setSelected(((BasicAction) cb.getAction()).getBooleanValue());
                }
            }
        });
    }


}
