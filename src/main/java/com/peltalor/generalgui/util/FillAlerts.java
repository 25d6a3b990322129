/*
 * Shows queued order fills one at a time in a popup frame that is created on first use, fed by the
 * fill list model that the session's order manager hands out under MONITOR_NAME. The General
 * settings decide whether that model is attached at all and whether other users' fills are purged
 * from it. List additions, removals and setting changes all go through scheduleUpdate, which
 * queues run on the event thread unless a run is already pending. run filters the list, then shows
 * its first fill in FillPanel or hides the frame when nothing is left. The next button drops the
 * head fill and the close button clears the list, and each of these schedules another run.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Utils;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class FillAlerts extends JPanel implements Disposable, ActionListener, PropertyChangeListener, Runnable, ListDataListener
{
	private static final Logger logger = Logger.getLogger( FillAlerts.class );
	/**
	 * The same key is passed to getOrderFillMonitor and releaseOrderFillMonitor, so both calls
	 * refer to the one monitor.
	 */
	public static final String MONITOR_NAME = "OrderFillAlertsMonitor";

	private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

	/**
	 * Buy colours are used when the shown fill's side is BUY, and the sell pair is used for any
	 * other side.
	 */
	private static final Color BUY_BG = GUISettings.getDisplaySettings().getColor( 126 );
	private static final Color BUY_FG_COLOR = GUISettings.getDisplaySettings().getColor( 127 );
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private static final Color SELL_BG = GUISettings.getDisplaySettings().getColor( 128 );
	private static final Color SELL_FG_COLOR = GUISettings.getDisplaySettings().getColor( 129 );

	private static final Icon CLOSE_ICON = ImageLoader.loadImageFromBundle( bundle, "Cancel_image" );
	private static final Icon NEXT_ICON = ImageLoader.loadImageFromBundle( bundle, "RightArrow_image" );
	/**
	 * Shown while the next button is disabled, which happens when only one fill is queued.
	 */
	private static final Icon DISABLED_NEXT_ICON = ImageLoader.createDisabledIcon( NEXT_ICON );

	private static final String TITLE = bundle.getString( "FillWindowTitle" );

	private Session session;
	/**
	 * Fill list model owned by the order manager; it is non-null only while the popup setting is
	 * on, and its element 0 is the fill on screen.
	 */
	private DefaultListModel alerts;
	private boolean monitorEnabled;
	private boolean filterOwnFills;
	/**
	 * Set while a run is queued, so a burst of list events costs one run instead of one per event.
	 */
	private boolean updatePending;
	private String userId;
	private FillPanel fillPanel;
	private JButton nextButton;
	private JButton closeButton;
	private WindowAdapter closeListener;
	/**
	 * Created by the first run that finds fills, hidden rather than disposed when the list
	 * empties, and disposed only in dispose.
	 */
	private JFrame frame = null;

	public FillAlerts( Session session )
	{
		this.session = session;

		userId = SessionContext.getSessionContext().getUserContext().getUserName();
		// Registered before refreshSettings runs, so later edits to the General group reach
		// propertyChange.
		GUISettings.getSettings().addNamedChangeListener( "General", this );
		buildLayout();
		// monitorEnabled starts false, so if the popup setting is on, this call attaches the
		// monitor and schedules the first run.
		refreshSettings();
	}


	@Override
	public void intervalAdded( ListDataEvent evt )
	{
		// Newly arrived fills may need filtering and change the count in the title, so the frame
		// is refreshed.
		scheduleUpdate();
	}


	@Override
	public void intervalRemoved( ListDataEvent evt )
	{
		// This also fires for removals made by run itself; the follow-up run finds nothing more to
		// purge and only redraws.
		scheduleUpdate();
	}


	@Override
	public void contentsChanged( ListDataEvent evt )
	{
		// Do nothing
	}


	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Any change in the General group rereads both flags, and refreshSettings does nothing
		// when neither of them has moved.
		refreshSettings();
	}


	@Override
	public void dispose()
	{
		// alerts is null when the popup setting is off, so there may be no listener to remove.
		if ( alerts != null )
		{
			alerts.removeListDataListener( this );
		}

		GUISettings.getSettings().removeNamedChangeListener( "General", this );
		session.getOrderManager().releaseOrderFillMonitor( MONITOR_NAME );

		if ( frame != null )
		{
			// The close listener is detached before disposing, so the discarded frame no longer
			// calls clearFills.
			frame.removeWindowListener( closeListener );
			frame.dispose();
			frame = null;
		}

		alerts = null;
	}


	private void refreshSettings()
	{
		GUIGeneralSettings settings = GUISettings.getGeneralSettings();
		boolean displayFills = settings.isDisplayFillAlertsPopup();
		boolean filterFills = settings.isFilterFillAlertsPopup();
		boolean changed = false;

		// Only a transition acts: going from off to on attaches the monitor and listens to it, and
		// going from on to off releases it and drops the model.
		if ( displayFills != monitorEnabled )
		{
			if ( displayFills )
			{
				alerts = session.getOrderManager().getOrderFillMonitor( MONITOR_NAME );
				alerts.addListDataListener( this );
			}
			else if ( alerts != null )
			{
				session.getOrderManager().releaseOrderFillMonitor( MONITOR_NAME );
				alerts.removeListDataListener( this );
				alerts = null;
			}

			changed = true;
		}

		// Only switching the filter on needs a run, to purge other users' fills now; switching it
		// off restores nothing, because run removed those fills from the model.
		if ( filterFills != filterOwnFills && filterFills == true )
		{
			changed = true;
		}

		// Both values are stored after the comparisons, so the next call detects transitions
		// against these.
		monitorEnabled = displayFills;
		filterOwnFills = filterFills;

		if ( changed )
		{
			scheduleUpdate();
		}
	}


	private void scheduleUpdate()
	{
		// For example, three fills added one after another fire intervalAdded three times, but
		// only the first call queues run.
		if ( !updatePending )
		{
			updatePending = true;
			EventQueue.invokeLater( this );
		}
	}


	@Override
	public void run()
	{
		// Cleared first, so changes made while run works, including its own removals, queue a
		// fresh run instead of being lost.
		updatePending = false;

		if ( filterOwnFills && alerts != null )
		{
			int size = alerts.getSize();

			// Trace for own A, foreign B, own C with size 3: i=0 keeps A; i=1 removes B, then i is
			// 0 and size is 2; i=1 keeps C.
			for ( int i = 0; i < size; i++ )
			{
				Fill fill = ( Fill ) alerts.get( i );

				// A fill without an order counts as foreign and is removed whenever filtering is
				// on.
				if ( ( fill.getOrder() == null ) ||
						( !userId.equalsIgnoreCase( fill.getOrder().getOrderInfo().getUser() ) ) )
				{
					alerts.remove( i );
					i--;
					size--;
				}
			}
		}

		// With no fills, or the monitor detached, the frame is only hidden, and a later run can
		// show it again.
		if ( alerts == null || alerts.getSize() == 0 )
		{
			if ( frame != null )
			{
				frame.setVisible( false );
			}
		}
		else
		{
			// The head of the list is the fill on screen; showNextFill removes exactly this
			// element.
			Fill fill = ( Fill ) alerts.get( 0 );
			boolean bid = fill.getBuySell() == Side.BUY;
			String title;

			fillPanel.setFill( fill, bid );

			int size = alerts.getSize();

			// The queue length is given as argument 0 of the bundle's title pattern, so three
			// queued fills format it with 3.
			title = MessageFormat.format( TITLE, Utils.getCachedInteger( size ) );
			// Next is enabled only when another fill is waiting behind the one on screen.
			nextButton.setEnabled( size > 1 );

			try
			{
				if ( frame == null )
				{
					frame = new JFrame( "Alert" );
					GuiUtils.addRepaintListener( frame );

					frame.setIconImage( Branding.getIconImage().getImage() );
					// Closing from the title bar does not hide the frame directly; closeListener
					// clears the fills, and the following run hides the frame.
					frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
					frame.getContentPane().add( this );
					frame.setResizable( false );
					frame.getContentPane().add( this );
					frame.setVisible( true );
					frame.pack();

					if ( generalSettings.isNamedFlag( "fillOnTop" ) )
					{
						frame.setAlwaysOnTop( true );
					}

					// Built once and kept in the field, so dispose can remove the same listener
					// instance.
					if ( closeListener == null )
					{
						closeListener = new WindowAdapter()
							{
								@Override
								public void windowClosing( WindowEvent evt )
								{
									clearFills();
								}
							};
					}

					frame.addWindowListener( closeListener );
				}
				else
				{
					// An existing frame is laid out again after FillPanel's text changes, then
					// packed to fit the new content.
					frame.invalidate();
					frame.validate();
					frame.setTitle( title );
					frame.pack();
				}

				// An earlier run that found the list empty may have hidden the frame.
				if ( !frame.isVisible() )
				{
					frame.setVisible( true );
				}

				frame.toFront();
			}
			catch ( UnsatisfiedLinkError ule )
			{
				// Failures are logged and not rethrown; the fills stay queued for the next run.
				logger.error( new StringBuffer().append( "DualDesktop.getTopFrame(UnsatisfiedLinkError): " ).
						append( "Unable to open AlwaysOnTop window: " ).
						append( ule.getMessage() ).
						toString(), ule );
			}
			catch ( Exception e )
			{
				logger.error( new StringBuffer().append( "DualDesktop.getTopFrame(Exception): " ).
						append( "Unable to open AlwaysOnTop window: " ).
						append( e.toString() ).
						toString(), e );
			}
		}

	}


	@Override
	public void actionPerformed( ActionEvent evt )
	{
		// Only the next and close buttons register this listener, so any other source is taken to
		// be the next button.
		if ( evt.getSource() == closeButton )
		{
			clearFills();
		}
		else
		{
			showNextFill();
		}
	}


	private void showNextFill()
	{
		if ( alerts != null )
		{
			// Dropping the head exposes the following fill; the intervalRemoved this fires and
			// this call merge into one run through updatePending.
			alerts.remove( 0 );
			scheduleUpdate();
		}
	}


	private void clearFills()
	{
		if ( alerts != null )
		{
			// Emptying the list makes the next run hide the frame.
			alerts.clear();
			scheduleUpdate();
		}
	}


	private void buildLayout()
	{
		setLayout( new BorderLayout() );

		// run calls setFill on this panel, so it has to exist before any run can execute.
		fillPanel = new FillPanel();

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
		buttonPanel.setBorder( BorderFactory.createEmptyBorder( 2, 3, 2, 3 ) );

		nextButton = new JButton( bundle.getString( "FillAlertNext" ), NEXT_ICON );
		nextButton.setDisabledIcon( DISABLED_NEXT_ICON );
		buttonPanel.add( nextButton );
		buttonPanel.add( Box.createHorizontalGlue() );

		closeButton = new JButton( bundle.getString( "FillAlertClose" ), CLOSE_ICON );
		buttonPanel.add( closeButton );

		add( fillPanel, BorderLayout.CENTER );
		add( buttonPanel, BorderLayout.SOUTH );

		nextButton.addActionListener( this );
		closeButton.addActionListener( this );

		setVisible( true );
	}

	/**
	 * Displays a single fill: the side and lot count, the tradable and the price in a large font,
	 * with account, order id and counterparty underneath.
	 */
	private static class FillPanel extends JPanel
	{
		private static final long serialVersionUID = 5894766300789560155L;
		private static Font BIGFONT = FontFactory.getDefaultFont().deriveFont( Font.BOLD, FontFactory.getDefaultFontSize() + 2 );

		private Order order;

		private JLabel idLabel;
		private PriceLabel priceLabel;
		private JLabel volumeLabel;
		private JLabel tradableLabel;
		private JLabel accountLabel;
		private JLabel ctrPartyName;
		private JLabel ctrPartyValue;


		FillPanel()
		{
			super( new BorderLayout() );

			JPanel bottomPanel = new JPanel( new GridBagLayout() );

			JPanel centerPanel = new JPanel();
			centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout.Y_AXIS ) );
			centerPanel.setBorder( BorderFactory.createLoweredBevelBorder() );
			// Transparent, so the buy or sell background set in setFill shows behind the centre
			// labels.
			centerPanel.setOpaque( false );

			bottomPanel.setBorder( BorderFactory.createLoweredBevelBorder() );

			add( bottomPanel, BorderLayout.SOUTH );
			add( centerPanel, BorderLayout.CENTER );

			// Caption and value font, one point smaller than the panel's default.
			Font normal = getFont().deriveFont( ( float ) ( getFont().getSize() - 1 ) );

			volumeLabel = new JLabel();
			volumeLabel.setFont( BIGFONT );
			volumeLabel.setHorizontalAlignment( JLabel.CENTER );
			centerPanel.add( volumeLabel );

			tradableLabel = new JLabel();
			tradableLabel.setFont( BIGFONT );
			centerPanel.add( tradableLabel );

			priceLabel = new PriceLabel();
			priceLabel.setFont( BIGFONT );
			priceLabel.setHorizontalAlignment( JLabel.CENTER );
			centerPanel.add( priceLabel );

			// Grid layout: column 0 holds the captions in rows 0 to 2, and column 1 holds the
			// matching values in the same rows.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.insets = new Insets( 2, 3, 2, 3 );
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.WEST;

			JLabel label = new JLabel( bundle.getString( "FillAccount" ), JLabel.LEFT );
			label.setFont( normal );
			bottomPanel.add( label, constraints );
			JLabel label2 = new JLabel( bundle.getString( "FillOrderID" ), JLabel.LEFT );
			label2.setFont( normal );

			constraints.gridy++;
			bottomPanel.add( label2, constraints );
			constraints.gridy++;

			ctrPartyName = new JLabel( bundle.getString( "FillCounterParty" ), JLabel.LEFT );
			ctrPartyName.setFont( normal );
			bottomPanel.add( ctrPartyName, constraints );
			constraints.gridy++;
			// Only the value column takes extra width, so the captions keep their preferred size.
			constraints.weightx = 1.0;
			constraints.gridx++;
			constraints.gridy = 0;
			accountLabel = new JLabel();
			accountLabel.setFont( normal );
			bottomPanel.add( accountLabel, constraints );
			accountLabel.setForeground( Color.black );
			constraints.gridy++;

			idLabel = new JLabel();
			idLabel.setFont( normal );
			bottomPanel.add( idLabel, constraints );
			idLabel.setForeground( Color.black );
			constraints.gridy++;

			ctrPartyValue = new JLabel();
			ctrPartyValue.setFont( normal );
			bottomPanel.add( ctrPartyValue, constraints );
			ctrPartyValue.setForeground( Color.black );
		}


		void setFill( Fill fill, boolean buying )
		{
			// Kept for getOrder; this can be null, and the order-dependent labels then show empty
			// text.
			order = fill.getOrder();

			OrderInfo details = order == null ? null : order.getOrderInfo();
			Tradable tradable = fill.getTradable();

			setBackground( buying ? BUY_BG : SELL_BG );

			idLabel.setText( details == null ? "" : details.getShortId() );

			priceLabel.setForeground( buying ? BUY_FG_COLOR : SELL_FG_COLOR );
			volumeLabel.setForeground( buying ? BUY_FG_COLOR : SELL_FG_COLOR );
			tradableLabel.setForeground( buying ? BUY_FG_COLOR : SELL_FG_COLOR );

			// Without a price, an error text from the bundle is shown; without a tradable, the
			// price is shown with 0 decimals.
			if ( fill.getPrice() != null )
			{
				int decimals = tradable == null ? 0 : tradable.getPriceDecimals();
				priceLabel.setPrice( fill.getPrice().copy(), decimals );
			}
			else
			{
				priceLabel.setText( bundle.getString( "FillAlertError0" ) );
			}

			int volume = fill.getLots();
			String action = buying ? bundle.getString( "FillAlertBought" ) : bundle.getString( "FillAlertSold" );

			volumeLabel.setText( action + " " + Utils.getCachedInteger( volume ) );
			tradableLabel.setText( tradable == null ? "" : tradable.getFullDisplayName() );

			accountLabel.setText( details == null ? "" : details.getTraderAccount().getFullDisplayName() );

			String counterParty = fill.getCounterParty();
			// An empty counterparty hides both the caption and the value row.
			boolean hasCounterParty = counterParty.length() > 0;

			ctrPartyName.setVisible( hasCounterParty );
			ctrPartyValue.setVisible( hasCounterParty );
			ctrPartyValue.setText( counterParty );
		}


		Order getOrder()
		{
			return order;
		}

	}
}
