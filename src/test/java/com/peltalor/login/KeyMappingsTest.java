/*
 * Checks KeyMappings.parseKeyMapping on one stored "alias=code" entry and on an entry that has no
 * code part.
 */
package com.peltalor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The stored function key settings the login migrates: "alias=code" pairs.
 */
public class KeyMappingsTest {

	@Test
	public void aliasAndCodeGiveTheFunctionAndItsKeyStroke() {
		Map.Entry<String, KeyStroke> entry = KeyMappings.parseKeyMapping("client.keyAction12=7");
		assertEquals("BuyTrade.tool", entry.getKey());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_MASK), entry.getValue());
	}

	@Test
	public void aValueWithoutCodeGivesNoMapping() {
		// Without an "=" there is no code, and the parser then returns null instead of an entry.
		assertNull(KeyMappings.parseKeyMapping("client.keyAction12"));
	}
}
