package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Tradable;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The GUITradingSettings class gives access to settings relating to the trading:
 * such as what mouse button is associated with what function,
 * failure notifications, ticket defaults and sound alarm
 * flags for firing audio alerts.
 *
 * <br><br>You should not use this class directly, instead use {@link GUISettings}'s
 * getTradingSettings() method.
 */
public final class GUITradingSettings
{
	/** Mouse button indices */
	public static final int MOUSE_CENTER_BUTTON = 0;
	public static final int MOUSE_YES_BUTTON = 1;
	public static final int MOUSE_NO_BUTTON = 2;
	/**
	 * MOUSE_NO_MOVE is the value returned when a dialog has no stored mouse button.
	 */
	public static final int MOUSE_NO_MOVE = 3;

	/* DIALOG INDEX CONSTANTS */
	/** Dialog indices */
	public static final int ADD_ORDER_INDEX = 0;
	public static final int AMEND_ORDER_INDEX = 1;
	public static final int PULL_ORDER_INDEX = 3;
	public static final int PULL_ALL_ORDERS_INDEX = 4;
	public static final int TRADE_TICKET_INDEX = 5;

	/**
	 * Dialog indices run 0 to 5 with GOTO_MARKET_INDEX filling slot 2; NUMBER_DIALOGS must stay
	 * one above the highest index because it sizes the cached arrays.
	 */
	public static final int GOTO_MARKET_INDEX = 2;
	public static final int NUMBER_DIALOGS = 6;
	/* DIALOG MOUSE BUTTON DISPLAY FLAGS CONSTANTS */
	/** Dialog base key */
	private static final String DIALOG_BASE_NODE = "dialog";
	/** Dialog mouse button key */
	private static final String DIALOG_MOUSE_KEY = "mouse";
	/** Dialog mouse button display flag */
	private static final String DIALOG_DISPLAY_KEY = "display";

	/* FAILURE NOTIFICATION AND ACTION ON PRESS CONSTANTS */
	private static final String FAILURE_NOTIFICATION_KEY = "failureNotification";
	private static final int DEFAULT_FAILURE_NOTIFICATION = 5;
	private static final String FAILURE_NOTIFICATION_CP_KEY = "failureNotificationcp";
	private static final String FAILURE_NOTIFICATION_QUEUED_KEY = "failureNotificationqueued";
	private static final String IMMEDIATE_TRADING_KEY = "immediateTrading";
	private static final String ROUND_STYLE_KEY = "roundStyle";
	private static final String SINGLE_CLICK_DISABLED_KEY = "singleClickDisabled";
	private static final String TICKER_SPACING_KEY = "tickerSpacing";
	private static final int DEFAULT_TICKER_SPACING = 2;
	private static final String FAILURE_NOTIFICATION_SENT_KEY = "failureNotificationsent";
	private static final String FAILURE_NOTIFICATION_SELECTED = "failureNotificationselected";
	private static final boolean DEFAULT_FAILURE_NOTIFICATION_SELECTED = false;
	private static final String ACTION_ON_PRESS_KEY = "actionOnPress";
	private static final boolean DEFAULT_ACTION_ON_PRESS = false;

	/* FAT FINGER LIMITS CONSTANTS */
	/** Fat finger limit indices */
	public static final int LOW_LIMIT_INDEX = 0;
	public static final int MEDIUM_LIMIT_INDEX = 1;
	public static final int HIGH_LIMIT_INDEX = 2;
	private static final int NUMBER_FAT_FINGER_LIMITS = 3;

	/* AUDIO ALERT FLAGS CONSTANTS */
	/** Sound type indices */
	public static final int ACCOUNT_LIMIT_BREACHED_SOUND = 0;
	public static final int FILL_RECEIVED_SOUND = 1;
	public static final int ORDER_RECEIVED_SOUND = 2;
	public static final int ORDER_REJECTED_SOUND = 3;
	public static final int FAT_FINGER_LOWER_SOUND = 4;
	public static final int FAT_FINGER_UPPER_SOUND = 5;
	public static final int OTHER_SOUND = 6;
	public static final int TAG_FILL_RECEIVED_SOUND = 7;
	public static final int PRICE_ALERT_SOUND = 8;
	public static final int VOLUME_ALERT_SOUND = 9;
	public static final int PRISM_ORDER_HUNG_SOUND = 10;
	/**
	 * Sound indices must stay below NUMBER_SOUNDS and match the positions in DEFAULT_SOUNDS.
	 */
	public static final int MARKET_STATUS_CHANGE_SOUND = 11;

	/** The number of sounds */
	private static final int NUMBER_SOUNDS = 12;
	/** The node key for the fat finger limits */
	private static final String FFL_NODE_KEY = "ffl";

	/**
	 * The keys of the fat finger limits.
	 */
	private static final String LOW_FAT_FINGER_KEY = "low";
	private static final String MEDIUM_FAT_FINGER_KEY = "medium";
	private static final String HIGH_FAT_FINGER_KEY = "high";

	/** Default values for our fat finger limits */
	private static final int DEFAULT_LOW_FAT_FINGER = 0;
	private static final int DEFAULT_MEDIUM_FAT_FINGER = 0;
	private static final int DEFAULT_HIGH_FAT_FINGER = 0;

	/**
	 * Custom sound URLs are stored in this node, keyed by the decimal sound index.
	 */
	private static final String SOUND_NODE = "sounds";

	/** The default values for the sound URLs - resource paths of our current sounds */
	private static final String DEFAULT_SOUNDS[] =
			{
				"com/peltalor/generalgui/sounds/limitbreach.wav",
				"com/peltalor/generalgui/sounds/fill.wav",
				"com/peltalor/generalgui/sounds/order.wav",
				"com/peltalor/generalgui/sounds/reject.wav",
				"com/peltalor/generalgui/sounds/fatfinger1.wav",
				"com/peltalor/generalgui/sounds/fatfinger2.wav",
				null,
				"com/peltalor/generalgui/sounds/tagfill.wav",
				"com/peltalor/generalgui/sounds/pricealert.wav",
				"com/peltalor/generalgui/sounds/volumealert.wav",
				"com/peltalor/generalgui/sounds/hungprism.wav",
				"com/peltalor/generalgui/sounds/marketstatuschange.wav"
			};

	/** The node holding the sound enabled flags */
	private static final String SOUND_ENABLED_NODE = "sound_enabled";

	/** The settings reference */
	private GUISettings settings;
	/** The list of sound urls - array */
	private URL soundUrls[];
	/** The list of dialog mouse buttons - array */
	private int mouseButtons[];
	/** The list of dialog display flags - array */
	private boolean displayFlags[];

	/**
	 * Creates a new instance of GUITradingSettings
	 * using the given {@link GUISettings}.
	 * It is package private, ensuring only GUISettings may create
	 * this class.
	 * @param settings the settings
	 */
	GUITradingSettings(GUISettings settings)
	{
		this.settings = settings;
	}

	/**
	 * Gets the mouse button associated with the given index
	 * @param index the index to get the mouse button for
	 * @return the mouse button
	 */
	public int getMouseButton(int index)
	{
		if(mouseButtons == null)
		{
			// All dialog buttons are read once and cached; later changes in the backing store are
			// not seen until this object is recreated.
			mouseButtons = new int[NUMBER_DIALOGS];
			for(int i = 0; i < NUMBER_DIALOGS; i++)
			{
				// The node path repeats the key, e.g. index 2 gives node "dialog.2.mouse" with key
				// "mouse".
				mouseButtons[i] = settings.getNodeInt(DIALOG_BASE_NODE + "." + i + "." + DIALOG_MOUSE_KEY, DIALOG_MOUSE_KEY, MOUSE_NO_MOVE);
			}
		}
		return mouseButtons[index];
	}

	public int loadMouseButton(int index)
	{
		// Reads the default node "dialog.<index>", which differs from the "dialog.<index>.mouse"
		// path read and written by getMouseButton and setMouseButton.
		return settings.getDefaultNodeInt(DIALOG_BASE_NODE + "." + index, DIALOG_MOUSE_KEY, MOUSE_NO_MOVE);
	}

	/**
	 * Gets the display flag associated with the given index
	 * @param index the index to get the display flag for
	 * @return the display flag
	 */
	public boolean getDialogDisplay(int index)
	{
		if(displayFlags == null)
		{
			displayFlags = new boolean[NUMBER_DIALOGS];
			for(int i = 0; i < NUMBER_DIALOGS; i++)
			{
				displayFlags[i] = settings.getNodeBoolean(DIALOG_BASE_NODE + "." + i + "." + DIALOG_DISPLAY_KEY, DIALOG_DISPLAY_KEY, true);
			}
		}
		return displayFlags[index];
	}

	public boolean loadDialogDisplay(int index)
	{
		// Reads the default node "dialog.<index>", not the "dialog.<index>.display" path that
		// getDialogDisplay uses.
		return settings.getDefaultNodeBoolean(DIALOG_BASE_NODE + "." + index, DIALOG_DISPLAY_KEY, true);
	}

	public int getFailureNotification()
	{
		// The get methods read the user value and fall back to the default; the load methods read
		// only the default store. All four failure notification values share the same default of
		// 5.
		return settings.getInt(FAILURE_NOTIFICATION_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int getFailureNotificationCp()
	{
		return settings.getInt(FAILURE_NOTIFICATION_CP_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int getFailureNotificationQueued()
	{
		return settings.getInt(FAILURE_NOTIFICATION_QUEUED_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int getFailureNotificationSent()
	{
		return settings.getInt(FAILURE_NOTIFICATION_SENT_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int loadFailureNotification()
	{
		return settings.getDefaultInt(FAILURE_NOTIFICATION_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int loadFailureNotificationCp()
	{
		return settings.getDefaultInt(FAILURE_NOTIFICATION_CP_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int loadFailureNotificationQueued()
	{
		return settings.getDefaultInt(FAILURE_NOTIFICATION_QUEUED_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	public int loadFailureNotificationSent()
	{
		return settings.getDefaultInt(FAILURE_NOTIFICATION_SENT_KEY, DEFAULT_FAILURE_NOTIFICATION);
	}

	/**
	 * Whether trade buttons trade at once when pressed, without waiting for their release.
	 */
	public boolean isImmediateTrading()
	{
		return settings.getBoolean(IMMEDIATE_TRADING_KEY, false);
	}

	/**
	 * Whether trade buttons are drawn round.
	 */
	public boolean isRoundStyle()
	{
		return settings.getBoolean(ROUND_STYLE_KEY, false);
	}

	/**
	 * Whether single clicks on grid cells are ignored (only double clicks trade).
	 */
	public boolean isSingleClickDisabled()
	{
		return settings.getBoolean(SINGLE_CLICK_DISABLED_KEY, false);
	}

	/**
	 * The space, in pixels, between the values of a ticker.
	 */
	public int getTickerSpacing()
	{
		return settings.getInt(TICKER_SPACING_KEY, DEFAULT_TICKER_SPACING);
	}

	public boolean isActionOnPress()
	{
		return settings.getBoolean(ACTION_ON_PRESS_KEY, DEFAULT_ACTION_ON_PRESS);
	}

	public boolean loadActionOnPress()
	{
		return settings.getDefaultBoolean(ACTION_ON_PRESS_KEY, DEFAULT_ACTION_ON_PRESS);
	}

	/**
	 * Gets the low, medium and high fat finger limits of the given tradable
	 * from the contract settings.
	 *
	 * @return the fat finger limits, indexed by the limit indices
	 */
	public int[] getFatFingerLimits(Tradable tradable)
	{
		// Each limit is read freshly from the contract settings on every call; nothing is cached
		// here.
		int [] limits = new int[NUMBER_FAT_FINGER_LIMITS];

        limits[LOW_LIMIT_INDEX] = GUISettings.getContractSettings().getLowFatFingerLimit(tradable, true);
        limits[MEDIUM_LIMIT_INDEX] = GUISettings.getContractSettings().getMediumFatFingerLimit(tradable, true);
        limits[HIGH_LIMIT_INDEX] = GUISettings.getContractSettings().getHighFatFingerLimit(tradable, true);

		return limits;
	}

    /**
	 * Gets the specified sound, based on index, from the settings, returning the (cached) sound URL.
	 *
	 * @param soundIndex the index of the sound
	 * @return the sound associated with <code>soundIndex</code>
	 */
	public URL getSound(int soundIndex)
	{

		// Stored URLs are parsed once; an empty or malformed entry leaves that slot null, so the
		// bundled default is used.
		if(soundUrls == null)
		{
			soundUrls = new URL[NUMBER_SOUNDS];
			for(int i = 0; i < NUMBER_SOUNDS; ++i)
			{
				// by default this is null
				final String sound = settings.getNodeString(SOUND_NODE, String.valueOf(i), null);
				if (sound != null && sound.length() > 0)
				{
					try
					{
						soundUrls[i] = new URL(sound);
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// if there is a custom URL for this sound and it can be played
		if (soundUrls[soundIndex] != null && Utils.canPlaySound(soundUrls[soundIndex]))
		{
			// A playable custom URL is resolved and written back through setSound, which also
			// reloads it into PlaySoundsManager and persists it.
			URL url = Utils.resolveJarUrl(soundUrls[soundIndex]);
			this.setSound(soundIndex, url);
			return url;
		}

		// otherwise use the default sound
		if (DEFAULT_SOUNDS[soundIndex] != null)
		{
			URL url = GuiUtils.findResource(DEFAULT_SOUNDS[soundIndex]);
			// A custom URL that is set but cannot be played is replaced in the cache and the store
			// by the default sound URL.
			if(soundUrls[soundIndex] != null)
			{
				this.setSound(soundIndex, url);
			}
			return url;
		}

		return null;
	}

	public URL getDefaultSound(int soundIndex)
	{
		if(DEFAULT_SOUNDS[soundIndex] != null)
		{
			return GuiUtils.findResource(DEFAULT_SOUNDS[soundIndex]);
		}
		return null;
	}

	/**
	 * Sets the mouse button associated with the given index
	 * @param index the index to set the mouse button for
	 * @param mouseButton mouse button the mouse button
	 */
	public void setMouseButton(int index, int mouseButton)
	{
		if(mouseButtons == null)
		{
			// Fills the cache first so that the write below updates an existing array instead of
			// hitting a null.
			getMouseButton(index);
		}
		mouseButtons[index] = mouseButton;
		// Writes to the same "dialog.<index>.mouse" node that getMouseButton reads.
		settings.putIntInNode(DIALOG_BASE_NODE + "." + index + "." + DIALOG_MOUSE_KEY, DIALOG_MOUSE_KEY, GUISettings.TRADING_GROUP, mouseButton);
	}

	/**
	 * Sets the display flag associated with the given index
	 * @param index the index to set the display flag for
	 * @param display the display flag
	 */
	public void setDialogDisplay(int index, boolean display)
	{
		if (displayFlags == null)
		{
			getDialogDisplay(index);
		}
		displayFlags[index] = display;
		settings.putBooleanInNode(DIALOG_BASE_NODE + "." + index + "." + DIALOG_DISPLAY_KEY, DIALOG_DISPLAY_KEY, GUISettings.TRADING_GROUP, display);
	}

	public void setFailureNotificationSelected(boolean selected)
	{
		settings.putBoolean(FAILURE_NOTIFICATION_SELECTED, GUISettings.TRADING_GROUP, selected);
	}

	public boolean isFailureNotificationSelected()
	{
		return settings.getBoolean(FAILURE_NOTIFICATION_SELECTED, DEFAULT_FAILURE_NOTIFICATION_SELECTED);
	}

	public boolean loadFailureNotificationSelected()
	{
		return settings.getDefaultBoolean(FAILURE_NOTIFICATION_SELECTED, DEFAULT_FAILURE_NOTIFICATION_SELECTED);
	}

	public void setFailureNotification(int time)
	{
		settings.putInt(FAILURE_NOTIFICATION_KEY, GUISettings.TRADING_GROUP, time);
	}

	public void setFailureNotificationCp(int time)
	{
		settings.putInt(FAILURE_NOTIFICATION_CP_KEY, GUISettings.TRADING_GROUP, time);
	}

	public void setFailureNotificationQueued(int time)
	{
		settings.putInt(FAILURE_NOTIFICATION_QUEUED_KEY, GUISettings.TRADING_GROUP, time);
	}

	public void setFailureNotificationSent(int time)
	{
		settings.putInt(FAILURE_NOTIFICATION_SENT_KEY, GUISettings.TRADING_GROUP, time);
	}

	public void setActionOnPress(boolean actionOnPress)
	{
		settings.putBoolean(ACTION_ON_PRESS_KEY, GUISettings.TRADING_GROUP, actionOnPress);
	}



	public static final String SIZE_ACTION_NODE_KEY = "sizeAction";
	public static final String SIZE_ACTION_KEY = "action";
	public static final int LOTS_AT_MARKET = 1;
	public static final int LOTS_AT_LIMIT = 2;
	public static final int BEST_AT_MARKET = 3;
	public static final int BEST_AT_LIMIT = 4;
	/**
	 * Size action constants start at 1; the sizeAction field is initialised here and not read or
	 * written by any shown method.
	 */
	public static final int DEFAULT_SIZE_ACTION = LOTS_AT_MARKET;

	private int sizeAction = DEFAULT_SIZE_ACTION;


	public static final String BUY_DEFAULTS_NODE_KEY = "buydefaults";
	public static final String SELL_DEFAULTS_NODE_KEY = "selldefaults";
	public static final String BUY_FLOATING_CONFIRMATION_KEY = "buyfloatconf";
	public static final String SELL_FLOATING_CONFIRMATION_KEY = "sellfloatconf";
	public static final String SHARED_TICKET = "sharedticket";
	public static final String TRADE_ON_ENTER_KEY = "tradeOnEnterKey";
	public static final String REMOTE_INACTIVE = "remoteInactive";
	public static final String DISPLAY_REMOTE = "displayRemote";
	public static final String LOTS_TAB_KEY = "lots";
	public static final String PRICE_TAB_KEY = "price";
	public static final String ACCOUNT_TAB_KEY = "account";
	public static final String DEFAULT_PRICE_KEY = "defaultPrice";

	public static final int LOTS_TAB_INDEX = 0;
	public static final int PRICE_TAB_INDEX = 1;
	public static final int ACCOUNT_TAB_INDEX = 2;

	/**
	 * Only sell tabs use this value as a third default; buy tabs keep the third slot at 0.
	 */
	public static final int DEFAULT_TAB_VALUE = 3;
	public static final int DEFAULT_PRICE_OFFER_VALUE = 0;
	public static final int DEFAULT_PRICE_BID_VALUE = 1;
	public static final int DEFAULT_PRICE_LAST_VALUE = 2;
	public static final int DEFAULT_PRICE_DEFAULT_VALUE = DEFAULT_PRICE_OFFER_VALUE;

	private int[] buyDefaultTabs;
	private int[] sellDefaultTabs;
	private int defaultBuyPrice = DEFAULT_PRICE_DEFAULT_VALUE;
	private int defaultSellPrice = DEFAULT_PRICE_DEFAULT_VALUE;

	/**
 	 * Sets the default tab ordering for the Buy trading tickets.
	 *
	 * @param tabs - a 3 element integer array where 1,2,3 represent the tabs
	 * in order and 0 holds the same value as that of the last remaining tab.
	 * e.g. {1,2,0};
	 */
	public void setBuyDefaultTabs(int[] tabs)
	{
		if (tabs.length != 3)
		{
			throw new IllegalArgumentException("Incorrect number of tab order entries.  Should be 3, there was " + tabs.length);
		}
		// Copies the input so later changes by the caller do not alter the cache.
		buyDefaultTabs = tabs.clone();

		// Only the first two entries are persisted for buy tabs; the third entry survives only in
		// the cache until reload.
		settings.putIntInNode(BUY_DEFAULTS_NODE_KEY, LOTS_TAB_KEY, GUISettings.TRADING_GROUP, buyDefaultTabs[0]);
		settings.putIntInNode(BUY_DEFAULTS_NODE_KEY, PRICE_TAB_KEY, GUISettings.TRADING_GROUP, buyDefaultTabs[1]);
	}

	public int[] getBuyDefaultTabs()
	{
		if(buyDefaultTabs == null)
		{
			buyDefaultTabs = new int[3];
			buyDefaultTabs[0] = settings.getNodeInt(BUY_DEFAULTS_NODE_KEY, LOTS_TAB_KEY, ACCOUNT_TAB_INDEX);
			buyDefaultTabs[1] = settings.getNodeInt(BUY_DEFAULTS_NODE_KEY, PRICE_TAB_KEY, PRICE_TAB_INDEX);
		}
		// Buy defaults are {ACCOUNT, PRICE, 0}, so the third entry is always 0 after a reload.
		return buyDefaultTabs.clone();
	}

	/**
	 * Sets the default tab ordering for the Sell trading tickets.
	 *
	 * @param tabs - a 3 element integer array where 1,2,3 represent the tabs
	 * in order and 0 holds the same value as that of the last remaining tab.
	 * e.g. {1,2,0};
	 */
	public void setSellDefaultTabs(int[] tabs)
	{
		if (tabs.length != 3)
		{
			throw new IllegalArgumentException("Incorrect number of tab order entries.  Should be 3, there was " + tabs.length);
		}
		sellDefaultTabs = tabs.clone();
		settings.putIntInNode(SELL_DEFAULTS_NODE_KEY, LOTS_TAB_KEY, GUISettings.TRADING_GROUP, sellDefaultTabs[0]);
		settings.putIntInNode(SELL_DEFAULTS_NODE_KEY, PRICE_TAB_KEY, GUISettings.TRADING_GROUP, sellDefaultTabs[1]);
		settings.putIntInNode(SELL_DEFAULTS_NODE_KEY, ACCOUNT_TAB_KEY, GUISettings.TRADING_GROUP, sellDefaultTabs[2]);
	}

	public int[] getSellDefaultTabs()
	{
		if(sellDefaultTabs == null)
		{
			sellDefaultTabs = new int[3];
			// Sell defaults are {PRICE, ACCOUNT, DEFAULT_TAB_VALUE}, i.e. {1, 2, 3}.
			sellDefaultTabs[0] = settings.getNodeInt(SELL_DEFAULTS_NODE_KEY, LOTS_TAB_KEY, PRICE_TAB_INDEX);
			sellDefaultTabs[1] = settings.getNodeInt(SELL_DEFAULTS_NODE_KEY, PRICE_TAB_KEY, ACCOUNT_TAB_INDEX);
			sellDefaultTabs[2] = settings.getNodeInt(SELL_DEFAULTS_NODE_KEY, ACCOUNT_TAB_KEY, DEFAULT_TAB_VALUE);
		}
		// Returns a copy so callers cannot change the cached order.
		return sellDefaultTabs.clone();
	}

    public void setSound(int soundId, URL url)
    {
        if (soundUrls == null)
    	{
    		// Fills the URL cache before it is indexed; this may itself call setSound again for a
    		// playable custom sound.
    		getSound(soundId);
		}
		// A null URL is ignored, so this method cannot clear a stored sound.
		if(url != null)
		{
			soundUrls[soundId] = url;

			PlaySoundsManager.getInstance().loadSound(Integer.valueOf(soundId), url);
			settings.putStringInNode(SOUND_NODE, String.valueOf(soundId), GUISettings.TRADING_GROUP, url == null ? null : url.toString());
		}
	}

    public void setSoundEnabled(int soundId, boolean soundEnabled)
    {
		if(soundUrls == null)
		{
			getSound(soundId);
		}
		// Only the enabled flag is stored; the cache fill above does not affect it.
		settings.putBooleanInNode(SOUND_ENABLED_NODE, String.valueOf(soundId), GUISettings.TRADING_GROUP, soundEnabled);
	}

    public URL[] getSounds()
	{
		for(int i=0; i < NUMBER_SOUNDS; i++)
		{
			getSound(i);
		}
		// Returns the internal array itself, so callers' writes change the cache.
		return soundUrls;
	}

    public boolean isSoundEnabled(int soundId)
    {
        // Sounds are disabled unless a flag has been stored for that index.
        return settings.getNodeBoolean(SOUND_ENABLED_NODE, String.valueOf(soundId), false);
    }

	public boolean loadSoundEnabled(int index)
	{
		return settings.getDefaultNodeBoolean(SOUND_ENABLED_NODE, String.valueOf(index), false);
	}

	public void setBuyFloatingConfirmation(boolean buy)
	{
		settings.putBoolean(BUY_FLOATING_CONFIRMATION_KEY, GUISettings.TRADING_GROUP, buy);
	}

	public void setSellFloatingConfirmation(boolean sell)
	{
		settings.putBoolean(SELL_FLOATING_CONFIRMATION_KEY, GUISettings.TRADING_GROUP, sell);
	}

	public void setSharedTicket(boolean sharedTicket)
	{
		settings.putBoolean(SHARED_TICKET, GUISettings.TRADING_GROUP, sharedTicket);
	}

	public void setRemoteInactive(boolean remoteInactive)
	{
		settings.putBoolean(REMOTE_INACTIVE, GUISettings.TRADING_GROUP, remoteInactive);
	}

	public boolean isBuyFloatingConfirmation()
	{
		return settings.getBoolean(BUY_FLOATING_CONFIRMATION_KEY, true);
	}

	public boolean isSellFloatingConfirmation()
	{
		return settings.getBoolean(SELL_FLOATING_CONFIRMATION_KEY, true);
	}

	public boolean isSharedTicket()
	{
		return settings.getBoolean(SHARED_TICKET, false);
	}

	public boolean isRemoteInactive()
	{
		return settings.getBoolean(REMOTE_INACTIVE, true);
	}

}
