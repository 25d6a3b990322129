package com.peltalor.api.japi.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.japi.server.Permissions.AccessAction;
import com.peltalor.api.japi.server.Permissions.AccessSubject;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;

import org.junit.Test;

/**
 * The gateway's permission tables, as its group and account mappings fill them, grant each user
 * what the user's own groups give.
 */
public class PermissionsTest {

	@Test
	public void aUserGetsNoGrantOfAnotherUserOnAnotherAccount() {
		Config.setProduct(ProductType.FIXGW); // the product that checks permissions
		Permissions permissions = Permissions.getInstance();
		permissions.reset();
		permissions.addUserGroup("DESK1", "trader1");
		permissions.addGroupTraderAccount("DESK1", "ACCT");
		permissions.addUserGroup("DESK2", "trader2");
		permissions.addGroupTraderAccount("DESK2", "ACCB");

		assertTrue(permissions.isPermitted("trader1", AccessSubject.TRADER_ACCOUNT, AccessAction.TRADE, "ACCT"));
		assertTrue(permissions.isPermitted("trader2", AccessSubject.TRADER_ACCOUNT, AccessAction.TRADE, "ACCB"));
		assertFalse("trader2 may trade on ACCA", permissions.isPermitted("trader2", AccessSubject.TRADER_ACCOUNT, AccessAction.TRADE, "ACCA"));
	}
}
