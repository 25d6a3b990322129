/*
 * Logs into the demo session, builds a SelectorTreeModel over every contract type, and looks up
 * the node of one known demo contract. The node's text must be the contract's short display name.
 * Its path must run from the model's root through a node for the same Exchange object and then a
 * node for the same commodity object. Both checks compare by identity with the session's own
 * objects.
 */
package com.peltalor.generalgui.ui.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.HashSet;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The contract selector tree on the demo session: its root lists the demo exchange, and a demo
 * contract is found below its exchange and commodity.
 */
public class SelectorTreeModelTest {

	@Test(timeout = 60000)
	public void demoContractIsShownBelowItsExchangeAndCommodity() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		assertNotNull("demo contract CME/ES/MAR27 not listed", future);

		SelectorTreeModel model = new SelectorTreeModel(new HashSet<Object>(), session, SelectorTreeModel.SelectorType.ALL);
		TreeNode root = (TreeNode) model.getRoot();
		// The root must have at least one child before any contract lookup counts.
		assertTrue("no exchange below the root", root.getChildCount() > 0);

		TreeNode node = model.getNodeFor(future);
		assertNotNull("the demo contract has no node", node);
		assertEquals(future.getShortDisplayName(), node.toString());

		// Index 0 must be the root, index 1 the exchange node and index 2 the commodity node, in
		// that order.
		TreeNode[] path = ((AbstractPatsTreeNode) node).getPath();
		assertSame(root, path[0]);
		assertTrue(path[1] instanceof AbstractExchangeNode);
		assertSame(future.getExchange(), ((AbstractExchangeNode) path[1]).getExchange());
		assertSame(future.getCommodity2(), ((PatsTreeNode) path[2]).getCommodity());
	}
}
