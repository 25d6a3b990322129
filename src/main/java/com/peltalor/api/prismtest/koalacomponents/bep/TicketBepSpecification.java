/*
 * The BEP definition ticket: a TicketBepHead above a TicketBepLegs in a vertical split pane. get()
 * and set() pass a DOBepSpecification whose params come from the head and whose legs come from the
 * legs table. test() runs the head check and then the legs check, returning the first result that
 * is not "SUCCESS". deploy() builds a BEPSpec through the session, creates its tradable with the
 * session's BEP manager, and stores that tradable in the context under the spec's name.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.tf.core.KoalaPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JSplitPane;

public class TicketBepSpecification extends ContextKoalaComponent<DOBepSpecification> {
	private static final long serialVersionUID = 1L;
	private final TicketBepHead head;
	private final TicketBepLegs legs;

	public TicketBepSpecification() {
		head = new TicketBepHead();
		legs = new TicketBepLegs();

		setLayout(new BorderLayout());
		// A zero width with a height of 160 asks the split pane to give the head about that
		// height.
		head.setPreferredSize(new Dimension(0, 160));
		
		JSplitPane bepTicket = new JSplitPane(JSplitPane.VERTICAL_SPLIT, head, legs);
		bepTicket.setDividerLocation(.3);
		add(bepTicket);
	}

	public void setSpecification(DOBepSpecification spec) {
		// The params go to the head row and the legs fill the table from row 0; a legs array from
		// an earlier getSpecification() is already compacted.
		head.setValues(spec.params);
		legs.setValues(spec.legs);
	}

	public DOBepSpecification getSpecification() {
		DOBepSpecification figure = new DOBepSpecification();
		figure.params = head.getValues();
		figure.legs = legs.getValues();
		return figure;
	}

	@Override
	public String getName() {
		return head.getName();
	}

	@Override
	public String test() {
		// The head is checked first, so the legs check, which opens a TestSession, runs only when
		// the head is valid.
		String headTest = head.test();
		if (!"SUCCESS".equals(headTest))
			return headTest;
		String legsTest = legs.test();
		if (!"SUCCESS".equals(legsTest))
			return legsTest;
		return "SUCCESS";
	}

	public static void main(String[] a) {
		KoalaPlayer.execute(new TicketBepSpecification());
	}

	@Override
	public void deploy(ScenarioContext context) {
		Session session = context.session;
		// The cast below means deploy() works only when the scenario session is a TestSession.
		BEPSpec spec = getSpecification().createSpec(session);
		Tradable tradable = ((TestSession) session).getBepManager().createTradable(spec);
		// The key is the name reported by the built spec, and a second BEP with the same name
		// replaces the first in the context.
		context.setValue(spec.getName(), tradable);		
	}
	
	@Override
	public String getLabel() {
		return "Create BEP";
	}

	@Override
	public Object get() {
		return getSpecification();
	}

	@Override
	public void set(Object figure) {
		setSpecification((DOBepSpecification) figure);
	}
}
