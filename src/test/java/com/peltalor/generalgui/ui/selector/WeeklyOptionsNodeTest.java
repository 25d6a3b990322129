/*
 * Loads a weekly options node over two stubbed weekly contracts, each holding one option, and then
 * removes the first contract from the market's list. It checks that one group is left and that
 * this group belongs to the second contract.
 */
package com.peltalor.generalgui.ui.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peltalor.api.Contract;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.HashSet;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The weekly options node of a commodity: a weekly contract that goes takes its own group with it.
 */
public class WeeklyOptionsNodeTest {

	@Test(timeout = 60000)
	public void removedWeeklyContractTakesItsOwnGroup() throws Exception {
		SelectorTreeModel model = new SelectorTreeModel(new HashSet<Object>(), DemoSessionSupport.loggedInSession(),
				SelectorTreeModel.SelectorType.ALL);
		final DefaultListModel<Object> weeklies = new DefaultListModel<Object>();
		// The two contracts have lot sizes 1 and 2, and lots keeps a fixed copy of the loop
		// counter for the lambda.
		for (int lotSize = 1; lotSize <= 2; lotSize++) {
			final DefaultListModel<Object> weekOptions = new DefaultListModel<Object>();
			weekOptions.addElement(DemoSessionSupport.stub(Option.class, (name, args) -> null));
			final int lots = lotSize;
			weeklies.addElement(DemoSessionSupport.stub(ExtendedContract.class,
					(name, args) -> name.equals("getContractMonths") ? weekOptions : name.equals("getLotSize") ? lots : null));
		}
		// The second contract is kept so that the group left over can be matched to it by
		// identity.
		Contract second = (Contract) weeklies.get(1);
		Market market = DemoSessionSupport.stub(Market.class, (name, args) -> name.equals("getOptionsModel") ? weeklies : null);

		WeeklyOptionsNode weekly = new WeeklyOptionsNode(DemoSessionSupport.stub(PatsTreeNode.class, (name, args) -> null), market, model);
		weekly.getChildCount(); // loads a group for each weekly contract
		// The list is changed after getChildCount has loaded the groups, so the node has to react
		// to the removal.
		weeklies.remove(0);
		assertEquals(1, weekly.getChildren().size());
		assertSame("the group left", second, ((OptionsCollectionNode) weekly.getChildren().get(0)).getMonth());
	}
}
