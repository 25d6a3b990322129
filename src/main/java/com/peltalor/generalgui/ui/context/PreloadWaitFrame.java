/*
 * A modal, undecorated dialog that stays up while market data is being fetched at startup. The
 * constructor hooks the session's data source; once its state reaches 2, either right away or on
 * an "exchangesUploaded" event, waitForUploads asks markets to refresh. It does this for the
 * listed entries of the form "exchange/market@preloadKey", or for every non-synthetic market that
 * has no active or no selected tradables. Each request adds one to pendingCount, and each matching
 * upload event with value 2 takes one off. When the count is zero and the state is 2, the dialog
 * hides and disposes itself.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.util.PropertyChangeSource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class PreloadWaitFrame extends BaseDialog implements PropertyChangeListener
{
	JLabel statusLabel = new JLabel();
	String[] downloads;

	private int pendingCount;
	JLabel countLabel = new JLabel();
	Session session;

	private static Logger logger = Logger.getLogger(PreloadWaitFrame.class);

	public PreloadWaitFrame()
	{
		this(null);
	}

	public void centerFrame()
	{
		WindowUtils.center(this);
	}

	public PreloadWaitFrame( String[] listedDownloads)
	{
		try
		{
			// This must be set before watchUploads, because waitForUploads uses it to pick between
			// the listed path and the full path.
			downloads = listedDownloads;
			this.setUndecorated(true);
			initComponents();
			pack();
			this.setModal(true);
			// getSessionContext throws IllegalStateException if no session was set; the catch
			// below then logs it and the dialog is never shown.
			session = SessionContext.getSessionContext().getSession();
			watchUploads();
			centerFrame();
			// load state 2 means the exchanges have been downloaded
			if (pendingCount>0 ||session.getDataSource().getState()!= 2)
				setVisible(true);
		}
		catch (Exception ex)
		{
			// Any failure during setup only logs; the caller gets a dialog that is not visible.
			logger.error("Failed to download contracts ",ex);
		}

	}

	private void initComponents() throws Exception
	{
		statusLabel.setFont(new Font("Dialog", 1, 24));
		statusLabel.setAlignmentX((float) 0.0);
		statusLabel.setRequestFocusEnabled(true);
		statusLabel.setText("Initial download, Please wait");
		countLabel.setOpaque(false);
		countLabel.setToolTipText("");
		countLabel.setHorizontalAlignment(SwingConstants.CENTER);
		countLabel.setText("contracts");
		getContentPane().add(statusLabel, BorderLayout.CENTER);
		getContentPane().add(countLabel, BorderLayout.SOUTH);
	}

	public void propertyChange(PropertyChangeEvent ev)
	{
		// Each market whose upload has finished stops notifying this dialog, so it adds no further
		// decrements.
		if (ev.getPropertyName().equals("futureUploaded") && ev.getNewValue().equals(new Integer(2)))
		{
			((PropertyChangeSource)ev.getSource()).removePropertyChangeListener(this);
			pendingCount--;
		}
		else if (ev.getPropertyName().equals("strategiesUploaded") && ev.getNewValue().equals(new Integer(2)))
		{
			((PropertyChangeSource)ev.getSource()).removePropertyChangeListener(this);
			pendingCount--;
		}
		else if (ev.getPropertyName().equals("exchangesUploaded"))
		{
			// An exchanges event only starts queuing once the data source has reached state 2.
			if (session.getDataSource().getState()==2)
				waitForUploads();
		}


		// This is checked after every event, including unrelated ones, so the dialog closes as
		// soon as both conditions hold.
		if (pendingCount == 0 && session.getDataSource().getState()==2)
		{
			setVisible(false);
			dispose();
		}
		countLabel.setText("" + pendingCount);
	}

	private void watchUploads()
	{
		session.getDataSource().addPropertyChangeListener(this);
		if (session.getDataSource().getState()==2)
			waitForUploads();
		else
		{
			// The returned list is ignored here; queuing waits for a later exchangesUploaded
			// event.
			session.getDataSource().getExchanges();
		}
	}

	private void queueContractDownloads()
	{
		// From here on, only market events change pendingCount.
		session.getDataSource().removePropertyChangeListener(this);
		ListModel exchanges = session.getDataSource().getExchanges();

		for (int i = 0; i < exchanges.getSize(); i++)
		{
			Exchange exchange = (Exchange) exchanges.getElementAt(i);
			if (exchange instanceof SyntheticExchange)
				continue;
			ListModel commodities = exchange.getCommodities();

			for (int j = 0; j < commodities.getSize(); j++)
			{
				Market market = (Market) commodities.getElementAt(j);
				// A market with both counts at zero queues two requests: pendingCount rises by 2,
				// and this listener is registered twice on that market.
				if (market.getActiveCount() == 0)
				{
					market.addPropertyChangeListener(this);
					market.refresh();
					pendingCount++;
				}
				if (market.getSelectedCount() == 0)
				{
					market.addPropertyChangeListener(this);
					market.clearSelection();
					pendingCount++;
				}
			}
		}
		countLabel.setText("" + pendingCount);
	}

	private void waitForUploads()
	{
		session.getDataSource().addPropertyChangeListener(this);

		statusLabel.setText("Uploading Contracts. Please wait!");

		if (downloads!=null)
			queueListedDownloads();
		else
			queueContractDownloads();

		// If nothing was queued, for example because every market already had data, the dialog
		// closes at once.
		if (pendingCount == 0)
		{
			setVisible(false);
			dispose();
		}
	}

	/**
	 * For example, "X/Y@preload_futures" splits into ["X/Y", "preload_futures"] and then into
	 * exchange "X" and market "Y". Only the future and strategy keys queue any work; other preload
	 * kinds only get the listener.
	 */
	private  void queueListedDownloads()
	{
		Session session = SessionContext.getSessionContext().getSession();

		for (int i = 0; i < downloads.length; i++)
		{
			String[] requiredTradable = downloads[i].split("@");
			String[] exchangeMarketName = requiredTradable[0].split("/");
			Exchange exchange = session.getDataSource().getExchange(exchangeMarketName[0]);
			if (exchange != null && !(exchange instanceof SyntheticExchange))
			{
				Market market = exchange.getCommodity(exchangeMarketName[1]);
				if (market != null)
				{
					market.addPropertyChangeListener(this);
					if (requiredTradable[1].equals(SessionContext.FUTURE_PRELOAD) && market.getActiveCount() == 0)
					{
							market.refresh();
							pendingCount++;
					}
					else if (requiredTradable[1].equals(SessionContext.STRATEGY_PRELOAD) && market.getSelectedCount() == 0)
					{
							market.clearSelection();
							pendingCount++;
					}
				}
			}
			// This is updated after each entry, so the label tracks the count as the loop runs.
			countLabel.setText("" + pendingCount);
		}
	}
}
