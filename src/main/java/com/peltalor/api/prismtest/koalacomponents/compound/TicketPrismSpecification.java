/*
 * Swing editor for a prism specification held as a KoalaStringTable, with a head panel above a
 * legs panel in a vertical split. setSpecification feeds the table's names to the head and its
 * rows to the legs. getSpecification builds a fresh table from the two panels' current values, and
 * get and set are the untyped KoalaComponent forms of these two. test checks the head first and
 * returns its message as soon as it differs from SUCCESS.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringTable;
import com.peltalor.api.prismtest.koalacomponents.single.TicketLegs;
import com.peltalor.api.prismtest.koalacomponents.single.TicketPrismHead;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JSplitPane;

public class TicketPrismSpecification extends KoalaComponent<KoalaStringTable>{

    private static final long serialVersionUID = 1L;
    private final TicketPrismHead prismHead = new TicketPrismHead();
    private final TicketLegs legs = new TicketLegs();


    public TicketPrismSpecification() {
        this.setLayout(new BorderLayout());
        // Only the height counts here: the split pane uses the 160-pixel preferred height to give
        // the head its initial share.
        prismHead.setPreferredSize(new Dimension(0,160));
        this.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, prismHead, legs));
    }

    public void setSpecification(KoalaStringTable specification) {
        prismHead.setRowValues(specification.names);
        legs.setValues(specification.rows);
    }

    /**
     * A new table is built on each call, so later edits in the panels do not change a table
     * already returned.
     */
    public KoalaStringTable getSpecification() {
        KoalaStringTable spec = new KoalaStringTable();
        spec.names = prismHead.getRowValues();
        spec.rows = legs.getValues();
        return spec;
    }

    @Override
    public String getName() {
        return prismHead.getName();
    }

    public static void main(String[] args) {
        KoalaPlayer.execute(new TicketPrismSpecification());
    }

    @Override
    public Object get() {
        return getSpecification();
    }

    @Override
    public void set(Object specification) {
        setSpecification((KoalaStringTable) specification);
    }

    @Override
    public String test() {
        String ret = prismHead.test();
        if (!"SUCCESS".equals(ret)) {
            return ret;
        }
        ret = legs.test();
        if (!"SUCCESS".equals(legs)) {
            return ret;
        }
        return "SUCCESS";
    }

}
