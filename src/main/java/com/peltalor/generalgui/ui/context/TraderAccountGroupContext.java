/*
 * Keeps a switchable account list for one group, whose selected item is the group's current
 * account. It starts on the session's accounts with the default account selected. Changes fire
 * property events to listeners. Filtered views and account checks all read through that same list.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Session;
import com.peltalor.util.DelegatingListModel;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.WildcardListModel;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

public class TraderAccountGroupContext extends PropertyNotifier
{
	DelegatingListModel accountList;
	public static final String SELECTED_DEFAULT_TRADER_ACCOUNT = "SELECTED_DEFAULT_TRADER_ACCOUNT";
	public static final String SELECTED_TRADER_ACCOUNTS_CHANGED = "SELECTED_TRADER_ACCOUNTS_CHANGED";

	/**
	 * Package-private; it is created by SessionContext, which must already have its session set.
	 */
	TraderAccountGroupContext()
	{
		Session session = SessionContext.getSessionContext().getSession();
		accountList = new DelegatingListModel(session.getDataSource().getAccounts());
		accountList.setSelectedItem(session.getDataSource().getDefaultAccount());
	}

	public void updateAccounts(ListModel accountListModel, AbstractTradable2 defaultAccount)
	{
		accountList.setModel(accountListModel);

		// The new model is installed before selecting, so the default is looked up in the new
		// list.
		setSelectedAccount(defaultAccount);

		firePropertyChange(SELECTED_TRADER_ACCOUNTS_CHANGED, false, true);

	}

	public void setAccountList(ListModel model)
	{
		accountList.setModel(model);
	}

	public void setSelectedAccount(AbstractTradable2 account)
	{
		accountList.setSelectedItem(account);
	}

	public void fireDefaultAccountChanged()
	{
		// The old value is always null, and the new value is the current selection.
		firePropertyChange(SELECTED_DEFAULT_TRADER_ACCOUNT, null,accountList.getSelectedItem());

	}

	public ComboBoxModel getFilteredAccounts(String filter)
	{
		WildcardListModel rval = new WildcardListModel(accountList,filter);
		// The filtered view starts with the same selection as the full list.
		rval.setSelectedItem(accountList.getSelectedItem());
		return rval;

	}

	public AbstractTradable2 getSelectedAccount()
	{
		return (AbstractTradable2) accountList.getSelectedItem();
	}

	public  AbstractTradable2 getValidAccount(AbstractTradable2 checkAcc)
	{
		ComboBoxModel cboxModel = getFilteredAccounts(null);
		for (int i=0;i<cboxModel.getSize();i++)
		{
			AbstractTradable2 curRef = (AbstractTradable2)cboxModel.getElementAt(i);
			// A match by equals returns the argument itself; if nothing matches, the current
			// selection is returned instead.
			if (curRef.equals(checkAcc))
			{
					return checkAcc;
			}
		}
		return getSelectedAccount();
	}
}
