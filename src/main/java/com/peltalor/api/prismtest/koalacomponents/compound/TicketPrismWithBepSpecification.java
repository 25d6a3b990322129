/*
 * Editor and scenario step for a prism specification whose legs panel is the BEP variant; editing,
 * get/set and test follow the plain prism editor. As a context component it can also be deployed
 * into a running scenario. deploy converts the current table into a PrismSpecification and stores
 * it in the context under its name. It then creates it as a tradable through exchange manager 4,
 * looks that tradable up by its Prism/ code and attaches it to the listener registry kept in the
 * context.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringTable;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.single.TicketLegsWithBep;
import com.peltalor.api.prismtest.koalacomponents.single.TicketPrismHead;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.tf.core.KoalaPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JSplitPane;

public class TicketPrismWithBepSpecification extends ContextKoalaComponent<KoalaStringTable>{

    private static final long serialVersionUID = 1L;
    private final TicketPrismHead prismHead = new TicketPrismHead();
    private final TicketLegsWithBep legsWithBep = new TicketLegsWithBep();


    public TicketPrismWithBepSpecification() {
        this.setLayout(new BorderLayout());
        prismHead.setPreferredSize(new Dimension(0,160));
        this.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, prismHead, legsWithBep));
    }

    public void setSpecification(KoalaStringTable specification) {
        prismHead.setRowValues(specification.names);
        legsWithBep.setValues(specification.rows);
    }

    public KoalaStringTable getSpecification() {
        KoalaStringTable spec = new KoalaStringTable();
        spec.names = prismHead.getRowValues();
        spec.rows = legsWithBep.getValues();
        return spec;
    }

    @Override
    public String getName() {
        return prismHead.getName();
    }

    public static void main(String[] args) {
        KoalaPlayer.execute(new TicketPrismWithBepSpecification());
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
        ret = legsWithBep.test();
        if (!"SUCCESS".equals(legsWithBep)) {
            return ret;
        }
        return "SUCCESS";
    }

    @Override
    public void deploy(ScenarioContext context) {
        // Read back from the panels at deploy time, so deploy uses the current edits rather than
        // the last table passed to set.
        KoalaStringTable t = getSpecification();
        PrismSpecification spec = Utils4Tickets.createPrismSpecificationByInstrument(t);
        context.setValue(spec.getName(), spec);
        // manager 4 handles the prism tradables
        PrismManager mgr = (PrismManager) context.session.getDataSource().getSyntheticExchangeManager(4);
        mgr.createTradable(spec);
        // The tradable is fetched by the code Prism/<name>, e.g. a spec named X is looked up as
        // Prism/X, after createTradable has registered it.
        PrismStrategy tr = mgr.getTradableFromCode("Prism/" + spec.getName());
        // Needs an earlier step to have stored a TradableListeners under PrismStrategyManager;
        // getValue returns null for an unset name, and attach would then throw a
        // NullPointerException.
        TradableListeners listeners = (TradableListeners) context.getValue("PrismStrategyManager");
        listeners.attach(tr);        
    }
    
    /**
     * InsertEntryAction uses this value as the new entry's list label, so entries built from this
     * step carry a null label.
     */
    @Override
    public String getLabel() {
        return null;
    }


}
