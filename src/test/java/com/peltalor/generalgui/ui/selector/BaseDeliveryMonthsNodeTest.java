/*
 * Builds selector tree nodes over stubbed markets whose options lists are live DefaultListModel
 * instances, loads the nodes with getChildCount, and then edits those lists to check that the
 * nodes follow. The first test adds a daily option to a month after loading and then removes the
 * month node that resulted. The second loads three months and drops the first from the list. Each
 * test logs in first, because the SelectorTreeModel is built on the session.
 */
package com.peltalor.generalgui.ui.selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The options node of a commodity: a daily options node made when a daily option arrives for a
 * month that had none sits below the options node, and goes from it once its last month goes; a
 * month that goes takes only its own options group with it.
 */
public class BaseDeliveryMonthsNodeTest {

	@Test(timeout = 60000)
	public void dailyNodeMadeForAnArrivingOptionSitsBelowTheOptionsNode() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		// The commodity node is a stub that answers null to every call, so it has no parent, which
		// is why the expected path starts with it.
		SelectorTreeModel model = new SelectorTreeModel(new HashSet<Object>(), session, SelectorTreeModel.SelectorType.ALL);
		PatsTreeNode commodityNode = DemoSessionSupport.stub(PatsTreeNode.class, (name, args) -> null);

		final DefaultListModel<Object> monthOptions = new DefaultListModel<Object>();
		// The month's options list starts empty, so the load at getChildCount finds no daily
		// options for it.
		final Contract month = DemoSessionSupport.stub(Contract.class, (name, args) -> name.equals("getContractMonths") ? monthOptions : null);
		final DefaultListModel<Object> months = new DefaultListModel<Object>();
		months.addElement(month);
		Market market = DemoSessionSupport.stub(Market.class, (name, args) -> name.equals("getOptionsModel") ? months : null);
		// The option is tied to the only month through getContract and is typed daily through
		// getOptionType2, and these two answers are all the node can learn of it.
		Option daily = DemoSessionSupport.stub(Option.class, (name, args) -> name.equals("getContract") ? month
				: name.equals("getOptionType2") ? Option.OptionType.DAILY_OPTION : null);

		final DeliveryMonthsNode options = new DeliveryMonthsNode(commodityNode, market, "Options", model);
		options.getChildCount(); // loads: the month has no options yet
		// The option is added after the load, so it reaches the node as a list change and not as
		// part of the first load.
		monthOptions.addElement(daily);

		final DailyOptionsNode dailyNode = (DailyOptionsNode) options.getChildren().get(0);
		assertArrayEquals(new TreeNode[] { commodityNode, options, dailyNode }, dailyNode.getPath());

		final TreeNode monthNode = dailyNode.getChildAt(0);
		// The removal runs on the event thread, and the test waits for it to finish, so the
		// assertion below sees the children as they are afterwards.
		SwingUtilities.invokeAndWait(() -> ((AbstractPatsTreeNode) monthNode).removeFromParent());
		assertFalse("the emptied daily options node is still shown", options.getChildren().contains(dailyNode));
	}

	@Test(timeout = 60000)
	public void removedMonthTakesOnlyItsOwnOptionsGroup() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		SelectorTreeModel model = new SelectorTreeModel(new HashSet<Object>(), session, SelectorTreeModel.SelectorType.ALL);
		final DefaultListModel<Object> months = new DefaultListModel<Object>();
		// There are three months with lot sizes 1, 2 and 3, each holding one standard option, and
		// lots keeps a fixed copy of the loop counter for the lambda.
		for (int lotSize = 1; lotSize <= 3; lotSize++) {
			final DefaultListModel<Object> monthOptions = new DefaultListModel<Object>();
			final int lots = lotSize;
			months.addElement(DemoSessionSupport.stub(Contract.class, (name, args) -> name.equals("getContractMonths") ? monthOptions
					: name.equals("getLotSize") ? lots : null));
			monthOptions.addElement(DemoSessionSupport.stub(Option.class,
					(name, args) -> name.equals("getOptionType2") ? Option.OptionType.STANDARD_OPTION : null));
		}
		Market market = DemoSessionSupport.stub(Market.class, (name, args) -> name.equals("getOptionsModel") ? months : null);

		DeliveryMonthsNode options = new DeliveryMonthsNode(DemoSessionSupport.stub(PatsTreeNode.class, (name, args) -> null), market, "Options", model);
		options.getChildCount(); // loads a group for each month
		// Dropping the first month from the list must cost exactly one of the three loaded groups.
		months.remove(0);
		assertEquals("options groups left for the two remaining months", 2, options.getChildren().size());
	}
}
