/*
 * Lays out a spinner: a title over the up button, a subclass-made spinner field and the down
 * button. Subclasses supply the field and four step methods, and OnUp and OnDown route button
 * presses to those methods. init must run before use, since it creates the field and builds the
 * layout.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class EESpinnerPanel extends JPanel
{
    JPanel contentPanel = new JPanel();
    ArrowButton upButton = new ArrowButton(1);
    SpinnerField spinnerField;

    ArrowButton downButton = new ArrowButton(2);

    BorderLayout contentLayout = new BorderLayout();
    BorderLayout panelLayout = new BorderLayout();

    JLabel titleLabel = new JLabel();

    private boolean enabled = true;

    boolean ready = false;
    /**
     * If addPropertyChangeListener runs from the JPanel constructor, before this initializer, it
     * has already created a support object, and this initializer keeps it rather than replacing
     * it.
     */
    protected PropertyChangeSupport changeSupport =
        this.changeSupport != null ? this.changeSupport : new PropertyChangeSupport(this);


    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        downButton.setEnabled(this.enabled);
        upButton.setEnabled(this.enabled);
        // Requires spinnerField to exist, so init or addPropertyChangeListener must have run
        // first.
        spinnerField.setEnabled(this.enabled);
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }



    protected abstract SpinnerField createSpinnerField();


    protected void init() throws Exception
    {
        this.setOpaque(false);
        this.setLayout(panelLayout);
        // Clearing the children first lets init be called again without adding the parts twice.
        this.removeAll();

        spinnerField = createSpinnerField();

        upButton.addArrowButtonListener(new OnUp(this));
        upButton.setPreferredSize(new Dimension(70, 40));


        spinnerField.setFont(new Font("Dialog", 1, 24));

        downButton.addArrowButtonListener(new OnDown(this));
        downButton.setPreferredSize(new Dimension(70, 40));


        contentPanel.setLayout(contentLayout);
        contentPanel.setOpaque(false);

        titleLabel.setFont(new Font("Dialog", 1, 16));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Price");

        add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(downButton, BorderLayout.SOUTH);
        contentPanel.add(spinnerField, BorderLayout.CENTER);
        contentPanel.add(upButton, BorderLayout.NORTH);
        add(titleLabel, BorderLayout.NORTH);

        // Unfocusable buttons leave keyboard focus with the field, which OnUp and OnDown also
        // request again.
        upButton.setFocusable(false);
        downButton.setFocusable(false);

    }


    /**
     * The name is shown only as the title text; the component name itself is not set.
     */
    @Override
    public void setName(String name)
    {
        titleLabel.setText(name);
    }


    public abstract void decreaseSlow();
    public abstract void decreaseFast();
    public abstract void increaseSlow();
    public abstract void increaseFast();


    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if(spinnerField == null)
        {
            spinnerField = createSpinnerField();
        }
        if(pcl != null)
        {
            if(changeSupport == null)
            {
                changeSupport = new PropertyChangeSupport(this);
            }
            // A listener thus hears events fired by both the panel and the field, and it is not
            // added to the component's built-in listener list.
            changeSupport.addPropertyChangeListener(pcl);
            spinnerField.addPropertyChangeListener(pcl);
        }
    }


    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {

        if(pcl != null)
        {
            changeSupport.removePropertyChangeListener(pcl);
            spinnerField.removePropertyChangeListener(pcl);
        }
    }


}
