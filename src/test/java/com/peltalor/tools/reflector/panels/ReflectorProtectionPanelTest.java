package com.peltalor.tools.reflector.panels;

import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.RflrModel;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The reflector's protection panel: its Enabled box sets the protection flag that the ladder and
 * the saved window read, so the box stays ticked when the panel reloads from the model.
 */
public class ReflectorProtectionPanelTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("reflectorProtection");

	@Test(timeout = 60000)
	public void enabledBoxKeepsItsTickWhenThePanelReloads() throws Exception {
		DemoSessionSupport.loggedInSession(); // the model reads the session's settings
		DemoSessionSupport.userNode();
		final boolean[] ticked = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			RflrModel model = new RflrModel(new DefaultOrderHandler(), new RflrTool());
			ReflectorProtectionPanel panel = new ReflectorProtectionPanel(model, null);
			JCheckBox enabled = DemoSessionSupport.find(panel, JCheckBox.class, b -> b.getText().isEmpty());
			enabled.doClick();
			ticked[0] = model.isQuantityVisible(); // what the ladder and the saved "protect" read
			panel.updateFromModel(); // as a saved window reloads it
			ticked[1] = enabled.isSelected();
		});
		assertTrue("protection not enabled by the box", ticked[0]);
		assertTrue("the box unticked on reload", ticked[1]);
	}
}
