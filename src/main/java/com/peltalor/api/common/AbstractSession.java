/*
 * Base for a trading session that keeps a connection mode and a per-feature level array, and
 * reports changes to session listeners as ConnectionStateEvents through updateState, notifyState
 * and the fireType methods. postEvent hands session events to the Swing event thread, and
 * dispatchEvent matches them to an EventEntry by key or by market code. One background thread runs
 * queued BackgroundTasks one at a time, and a Timer watchdog logs any task still running after
 * five seconds. stopSession keeps queueing shutdown tasks until that thread clears the timer.
 * refreshSettings purges the registered expiry delegates, and several Monitor instances supply the
 * list models.
 */
package com.peltalor.api.common;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.CodeLookup;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.EventData;
import com.peltalor.api.EventEntry;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.SettingsComponent;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.strategy.StrategyException;
import com.peltalor.strategy.StrategyRegistry;
import com.peltalor.util.Message;
import com.peltalor.util.interconnect.Bus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class AbstractSession implements Session {
    protected static final Logger logger = Logger.getLogger(AbstractSession.class);
    /**
     * Delay in milliseconds before a ThreadWatchdog checks whether the task it was scheduled for
     * is still the one in progress.
     */
    private static final int MAXIMUM_EXECUTION_TIME = 5000;
    /**
     * Passed as overallStatus to updateState to leave connectionMode as it is.
     */
    public static final int NO_CHANGE = -1;
    /**
     * Filled by the static block further down with error names mapped to codes 0 to 7, and shared
     * by all sessions.
     */
    public static HashMap<String, Integer> ERROR_CODE_MAP = new HashMap<String, Integer>();


    protected boolean connected = false;
    private Timer taskTimer;
    private BackgroundThread backgroundThread;
    /**
     * Its "FAKESTRATEGIES" model is handed to the fake-strategy monitor, and addMainListener feeds
     * fills into this monitor.
     */
    private Monitor mainMonitor = new Monitor();
    /**
     * Created lazily by getStrategyMonitor.
     */
    private Monitor fakeStrategyMonitor;
    private Monitor messageMonitor = new Monitor();
    private Monitor rfqMonitor = new Monitor();
    private Monitor blockTradeMonitor = new Monitor();
    /**
     * Created on the first addOrderListener; null means no listener was ever added, which the
     * dispatch methods check for.
     */
    private ListenerList stateListeners;
    /**
     * Looked up by exact EventData key in getEntryFor.
     */
    private Map<EventData, EventEntry> entriesByKey = new HashMap<EventData, EventEntry>();
    private HashMap<String, List<PropertyChangeListener>> propertyListeners = new HashMap<String, List<PropertyChangeListener>>();
    /**
     * Mode reported by getState; 3 is the only value for which getFeatureLevel reads levelValues.
     */
    private int connectionMode = 4;
    /**
     * One level per feature index, sized from getLastError() in the constructor and replaced or
     * updated by updateState.
     */
    private int[] levelValues;
    private boolean ready;
    private Session.CoreSystemType coreSystemType = CoreSystemType.VMS;
    private StrategyRegistry strategyManager;
    /**
     * Loop flag of the background thread: shutdownBackground clears it, and the thread sets it
     * again when it starts running.
     */
    private boolean running = true;
    private boolean stopped = false;
    protected String sessionName = "";
    /**
     * Concurrent map, so setEndOfSession, clearEndOfSession and hasActiveSession need no lock.
     */
    private Map<String, EndOfSession> endOfSessions = new java.util.concurrent.ConcurrentHashMap<String, EndOfSession>();
    /**
     * Kept by setLastValue, which ignores null or blank input.
     */
    private String lastValue;
    
    /**
     * Calls the abstract getLastError() before any subclass constructor body has run, so the
     * subclass must answer without relying on its own fields. Each feature starts at level 4, and
     * the background thread is started here.
     */
    protected AbstractSession() {
        int lastError = getLastError();
        levelValues = new int[lastError];
        for (int i = 0; i < lastError; i++) {
        	levelValues[i] =  4;
		}
        startBackground();
    }

    @Override
    public int getState() {
        return connectionMode;
    }

    @Override
    abstract public int getLastError();

    @Override
    public int getFeatureLevel(int featureIndex) {
        // Outside mode 3 every feature reports 4, the value the constructor seeds; with
        // connectionMode 2, for example, getFeatureLevel(0) is 4 whatever levelValues holds.
        if (connectionMode == 3) {
            return levelValues[featureIndex];
        }

		return 4;
    }

    @Override
    public synchronized void addOrderListener(SessionListener l) {
        // Created lazily under the instance lock, so concurrent first registrations share one
        // list.
        if (stateListeners == null) {
            stateListeners = new ListenerList();
        }

        stateListeners.addListener(l);
    }

    @Override
    public synchronized void removeOrderListener(SessionListener l) {
        if (stateListeners != null) {
            stateListeners.removeListener(l);
        }
    }

    public EventEntry getEntryFor(EventData rd) {
        return entriesByKey.get(rd);
    }

    @Override
    public synchronized void addPropertyListener(String propName, PropertyChangeListener l) {
        // Listeners are grouped by property name; firePropertyChange and fireExpiryStatus reach
        // only listeners registered under the exact name they are given.
        List<PropertyChangeListener> list = propertyListeners.get(propName);
        if (list == null) {
            list = new ArrayList<PropertyChangeListener>();
            propertyListeners.put(propName, list);
        }
        list.add(l);
    }

    @Override
    public synchronized void removePropertyListener(String propName, PropertyChangeListener l) {
        List<PropertyChangeListener> list = propertyListeners.get(propName);
        if (list != null) {
            list.remove(l);
            // Empty lists are dropped, so the map holds only names that still have listeners.
            if (list.isEmpty()) {
                propertyListeners.remove(propName);
            }
        }
    }

    /**
     * Merges a new overall status and feature array into the stored state and notifies listeners
     * if anything changed. NO_CHANGE keeps the current mode, and a null features array keeps the
     * levels. For example, with mode 2 and levels {4,4}, updateState(3, {4,1}, null, 0) sets mode
     * 3, writes level 1 at index 1 and fires one event.
     */
    protected void updateState(int overallStatus, int[] features, String message, int code) {
        boolean changed = false;

        if (overallStatus != NO_CHANGE && overallStatus != connectionMode) {
            connectionMode = overallStatus;
            changed = true;
        }

        if (features != null) {
            // An absent or shorter level array is replaced by the caller's array itself, so later
            // updates write into that array.
            if (levelValues == null) {
                levelValues = features;
                changed = true;
            }
            else if (features.length > levelValues.length)
            {//there is a new added level
                levelValues = features;
                changed = true;
            }

            // Compares index by index up to getLastError(), so features must hold at least that
            // many entries.
            for (int i = 0; i < getLastError(); i++) {
                if (features[i] != levelValues[i]) {
                    levelValues[i] = features[i];
                    changed = true;
                }
            }
        } 

        // A non-null message forces an event even when nothing changed, so callers can send status
        // text on its own.
        if (changed || message != null)
		{
			notifyState(message, code);
		}
    }

    protected void notifyState(String msg, int code) {
        // The event carries the current mode and the live level array, not a copy.
        ConnectionStateEvent e = new ConnectionStateEvent(this, connectionMode, levelValues, msg, code);
        dispatchState(e);
    }

    /**
     * Calls every SessionListener while holding the instance lock, so listeners run one at a time
     * and addOrderListener and dispatchEvent wait until they return.
     */
    private void dispatchState(ConnectionStateEvent event) {
        EventListener[] listeners;

        synchronized(this) {
            if (stateListeners != null) {
                listeners = stateListeners.getListeners();
                int n = listeners.length;
                if (n > 0) {
                    for (int i = 0; i < n; i++) {
                        SessionListener l = (SessionListener) listeners[i];
                        l.stateChanged(event);
                    }
                }
            }
        }
    }

    /**
     * Tries the event's own key first, then a key built from the given market code and the event
     * type; returns null when neither is registered.
     */
    private EventEntry resolveEntry(String marketId, SessionEvent se) {
		final EventData ed = se.getKey();
		EventEntry entry = getEntryFor(ed);
		if (entry == null) {
			entry = getEntryFor(new EventData(marketId, ed.getType()));
		}
		return entry;
	}

    /**
     * Defers dispatch to the Swing event thread, so events are dispatched there in posting order.
     */
    public void postEvent(final SessionEvent evt) {
        Runnable r = new Runnable() {
          @Override
          public void run() {
              dispatchEvent(evt);
          }};
        SwingUtilities.invokeLater(r);
    }

    /**
     * Dispatch a SessionEvent to appropriate listeners
     * 
     * @param sessionEvent
     *            The SessionEvent to dispatch to appropriate listeners
     */
    public void dispatchEvent(SessionEvent sessionEvent) {
        // Only the first candidate code that resolves to an entry processes the event: null codes
        // are passed over, and the break skips the remaining codes.
        synchronized (this) {
			final List<CodeLookup> list = findRecipients(sessionEvent);
			for (CodeLookup codeLookup : list) {
				if (codeLookup == null) {
					continue;
				}
				final EventEntry entry = resolveEntry(codeLookup.getCode(), sessionEvent);
				if (entry != null) {
					entry.process(sessionEvent);
					break;
				}
			}
        }
    }

	/**
	 * Candidates come from findAccountTargets with the event's trader account and key name; in
	 * this class that list is empty, so dispatchEvent does nothing unless findAccountTargets is
	 * overridden.
	 */
	private List<CodeLookup> findRecipients(SessionEvent sessionEvent) {
		final AbstractTradable2 trader = extractTraderAccount(sessionEvent);
		return findAccountTargets(trader, sessionEvent.getKey().getName());
	}

	private AbstractTradable2 extractTraderAccount(SessionEvent sessionEvent) {
		AbstractTradable2 trader;
		// Order info, position update, position delete and fill events carry a trader account, and
		// any other type yields null. Each case casts the event value, so a value of another class
		// throws ClassCastException.
		switch (sessionEvent.getKey().getType()) {
		case ORDER_INFO: 		trader = (AbstractTradable2) ((OrderInfo)sessionEvent.getValue()).getTraderAccount(); break;
		case POSITION_UPDATE:
		case POSITION_DELETE:
		case FILL:  			trader = ((Fill2)sessionEvent.getValue()).getTraderAccount(); break;
		default:				trader = null; break;
		}
		return trader;
	}

    /**
     * fireType2, fireType3 and fireType4 send the current state with a zero code and a trailing
     * type value equal to their number.
     */
    protected void fireType2(String message) {
        ConnectionStateEvent e = new ConnectionStateEvent( this, connectionMode, levelValues, message, 0, 2);
        dispatchState(e);
    }

    protected void fireType3(String message) {
        ConnectionStateEvent e = new ConnectionStateEvent( this, connectionMode, levelValues, message, 0, 3);
        dispatchState(e);
    }

    protected void fireType4(String message) {
        ConnectionStateEvent e = new ConnectionStateEvent(this, connectionMode, levelValues, message, 0, 4);
        dispatchState(e);
    }

    /**
     * Sends type 1 with an empty message; scheduleTask and the background thread raise it each
     * time a task is queued or finishes.
     */
    protected void fireType1() {
        ConnectionStateEvent e = new ConnectionStateEvent(this, connectionMode, levelValues, "", 0, 1);
        dispatchState(e);
    }

    /**
     * Calls forcedLogout on each registered SessionListener, and does nothing when none was ever
     * added.
     */
    protected void notifyForcedLogout(String msg) {
        EventListener[] listeners;

        if (stateListeners != null) {
            listeners = stateListeners.getListeners();
            int n = listeners.length;
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    SessionListener l = (SessionListener) listeners[i];
                    l.forcedLogout(msg);
                }
            }
        }
    }

    /**
     * Old and new values are both null and the event name is always "ExpiryStatus", so listeners
     * must re-read expiry state themselves.
     */
    protected void fireExpiryStatus(String propName) {
        List<PropertyChangeListener> list = propertyListeners.get(propName);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PropertyChangeListener xpl = list.get(i);
                xpl.propertyChange(new PropertyChangeEvent(this, "ExpiryStatus", null, null));
            }
        }
    }

    /**
     * Delivers obj as the new value, with a null old value, to listeners under propName on the
     * calling thread.
     */
    protected void firePropertyChange(String propName, Object obj) {
        List<PropertyChangeListener> list = propertyListeners.get(propName);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PropertyChangeListener xpl = list.get(i);
                xpl.propertyChange(new PropertyChangeEvent(this, propName, null, obj));
            }
        }
    }

    @Override
    public DefaultListModel getQuoteModel(String strategyName) {
        return getStrategyMonitor().getModel(strategyName);
    }

    /**
     * Created once, on first use, from mainMonitor's "FAKESTRATEGIES" model and this session.
     */
    private Monitor getStrategyMonitor() {
        if (fakeStrategyMonitor == null) {
            fakeStrategyMonitor = new FillMonitorThatFakesStrategyFills(mainMonitor.getModel("FAKESTRATEGIES"), this);
        }
        return fakeStrategyMonitor;
    }

    @Override
    public void setServerName(String serverName) {
        // Removes the strategy monitor's model stored under the given name.
        getStrategyMonitor().removeModel(serverName);
    }

    public void addMainListener(Fill fill) {
        mainMonitor.addItem(fill);
    }

    @Override
    public DefaultListModel getOrderModel(String type) {
        return messageMonitor.getModel(type);
    }

    public void addMessage(Message order) {
        messageMonitor.addItem(order);
    }

    public void fireStasStrategyMessage(Object obj) {
        firePropertyChange("stasStrategyMessage", obj);
    }

    public void fireReportsDownloadComplete(Object obj) {
        firePropertyChange("reportsDownloadComplete", obj);
    }

    @Override
    public DefaultListModel getFillModel(final String marketId) {
        // Served by rfqMonitor, the monitor that addRfq feeds.
        return rfqMonitor.getModel(marketId);
    }

    @Override
    public void setLoginUser(String user) {
        // Drops the rfqMonitor model kept under the given user name.
        rfqMonitor.removeModel(user);
    }

    @Override
    public DefaultListModel getPositionModel(String exchange) {
        // Served by blockTradeMonitor, which addBlockTradeVolume feeds.
        return blockTradeMonitor.getModel(exchange);
    }

    public void addRfq(RFQ rfq) {
        rfqMonitor.addItem(rfq);
    }

    public void addBlockTradeVolume(BlockTradeVolume volume) {
        blockTradeMonitor.addItem(volume);
    }

    @Override
    public void saveState(Preferences preferences) throws BackingStoreException {
    }

    @Override
    public void loadState(Preferences preferences) throws BackingStoreException {
    }

    protected boolean closing = false;

    /**
     * Clearing running alone would not wake a worker parked in tasks.wait(), so an empty task is
     * queued to notify it. The worker runs that task, finds running false and exits.
     */
    private void shutdownBackground() {
        running = false;
        scheduleTask(new BackgroundTask()
        {

            @Override
            public void runInBackground() {
            }
        });
    }

    /**
     * Queues the task and notifies state listeners at once; the task itself runs later, in queue
     * order.
     */
    public void scheduleTask(BackgroundTask bt) {
        backgroundThread.addTask(bt);
        fireType1();
    }

    /**
     * Returns the number of tasks still waiting in the queue; a task already in progress has been
     * removed and is not counted.
     */
    @Override
    public int getHeartbeatInterval() {
        return backgroundThread.getTaskCount();
    }

    public void startBackground() {
        // A new thread and timer are made only when none exists or the loop flag is cleared.
        if (backgroundThread == null || !running) {
            backgroundThread = new BackgroundThread();
            taskTimer = new Timer();
            backgroundThread.start();
        }
    }

    /**
     * Polls every 50 ms and queues another shutdown task each time, until the background thread
     * exits and sets taskTimer to null. An interrupt while sleeping is rethrown as
     * RuntimeException.
     */
    public void stopSession() {
        logger.warn("Stopping session...");
        while (taskTimer != null) {
            shutdownBackground();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        logger.warn("Stopped");

    }

    /**
     * Scheduled once per task; after the delay it logs an error only if that same task id is still
     * in progress, so a finished task leaves no trace.
     */
    private class ThreadWatchdog extends TimerTask {
        private int id;

        public ThreadWatchdog(int taskId) {
            this.id = taskId;
        }

        @Override
        public void run() {
             // Catching Exception keeps a failed check from reaching the Timer, whose thread would
             // end on an uncaught exception.
             try{
                 if (backgroundThread.inProgress != null){
                     if (id == backgroundThread.inProgress.getId()) {
                         logger.error("Background thread has locked.  " + backgroundThread.getTaskCount() + " tasks outstanding");
                     }
                 }
             }catch (Exception e) {
                 logger.error("Error in Background thread Watch Dog", e);
             }
        }
    }

    /**
     * Single worker that takes tasks from a FIFO list guarded by the list's own monitor, so tasks
     * never run concurrently with each other.
     */
    class BackgroundThread extends Thread {
        private int taskId = 0;
        public TaskContainer inProgress;
        final private LinkedList<TaskContainer> tasks = new LinkedList<TaskContainer>();

        BackgroundThread() {
            super("API Background Thread");
        }

        public int addTask(BackgroundTask bt) {
            // Ids count up from 1 and let a watchdog match the task it was scheduled for.
            ++taskId;
            synchronized (tasks) {
                tasks.addLast(new TaskContainer(taskId, bt));
                tasks.notify();
            }
            return taskId;
        }

        public int getTaskCount() {
            return tasks.size();
        }

        @Override
        public void run() {
            // Resets the outer session's flags, so a restarted thread keeps running after an
            // earlier shutdown.
            running = true;
            stopped = false;
            while (running) {
                try {
                    synchronized (tasks) {
                        if (tasks.size() == 0) {
                            // wait() releases the lock so addTask can queue and notify. A wake-up
                            // that still finds the list empty goes back round the loop to check
                            // running.
                            tasks.wait();
                            if (tasks.size() == 0) {
                                continue;
                            }
                        }
                        inProgress = tasks.removeFirst();
                    }
                    // The watchdog is armed before the task runs; it fires once after
                    // MAXIMUM_EXECUTION_TIME and only logs, without stopping the task.
                    taskTimer.schedule(new ThreadWatchdog(inProgress.getId()), MAXIMUM_EXECUTION_TIME);
                    inProgress.runInBackground();
                    inProgress = null;
                    fireType1();
                } catch (InterruptedException e) {
                } catch (Exception e) {
                    // A task's exception is logged and the loop carries on, so later tasks still
                    // run.
                    logger.error("Error running background task.", e);
                }
            }

            // Cancelling and clearing taskTimer is the signal stopSession waits for.
            stopped = true;
            taskTimer.cancel();
            taskTimer = null;
        }

        /**
         * Pairs a queued task with its id so the watchdog can recognise it.
         */
        private class TaskContainer implements BackgroundTask {
            private int id = 0;
            private BackgroundTask task;

            public TaskContainer(int idx, BackgroundTask delegate) {
                this.id = idx;
                task = delegate;
            }

            public int getId() {
                return id;
            }

            @Override
            public void runInBackground() {
                task.runInBackground();
            }
        }
    }

    @Override
    public boolean isReconnecting() {
        return ready;
    }

    @Override
    public boolean isSecure() {
        // Only GT and TURKDEX count as secure; VMS, the default, does not.
        return coreSystemType == CoreSystemType.GT || coreSystemType == CoreSystemType.TURKDEX;
    }

    @Override
    public CoreSystemType getCoreSystemType() {
        return coreSystemType;
    }

    public void setCoreSystemType(String coreSystemTypeString) {
        // Null, empty or the VMS type string selects VMS, and any other unrecognised string leaves
        // the current type unchanged.
        if (coreSystemTypeString == null || coreSystemTypeString.isEmpty() ||
            coreSystemTypeString.equals(CoreSystemType.VMS.getType())) {
            coreSystemType = CoreSystemType.VMS;
        }
        else if (coreSystemTypeString.equals(CoreSystemType.GT.getType())) {
            coreSystemType = CoreSystemType.GT;
        }
        else if (coreSystemTypeString.equals(CoreSystemType.TURKDEX.getType())) {
            coreSystemType = CoreSystemType.TURKDEX;
        }
    }

    /**
     * Guarded by expiryLock; as a HashSet, it keeps one entry when the same delegate registers
     * twice.
     */
    private Set<ExpiryDelegate> expiryDelegates = new HashSet<ExpiryDelegate>();
    private Object expiryLock = new Object();
    /**
     * Wall-clock time in milliseconds of the last refreshSettings call.
     */
    protected long lastExpiryTime;

    static {
        ERROR_CODE_MAP.put("NO_ERROR", 0);
        ERROR_CODE_MAP.put("ERROR_UNKNOWN", 1);
        ERROR_CODE_MAP.put("INTERNAL_ERROR", 2);
        ERROR_CODE_MAP.put("ERROR_SERVER_NOT_FOUND", 3);
        ERROR_CODE_MAP.put("ERROR_WRONG_PASSWORD", 4);
        ERROR_CODE_MAP.put("ERROR_NO_SUCH_USER", 5);
        ERROR_CODE_MAP.put("UNPRIVILIGED_USER", 6);
        ERROR_CODE_MAP.put("USER_CREDENTIAL_MISSING", 7);
    }

    @Override
    public void addExpiryListener(ExpiryDelegate delegate) {
        // Listeners under "ExpiryStatus" are told while the lock is still held.
        synchronized (expiryLock) {
            expiryDelegates.add(delegate);
            fireExpiryStatus("ExpiryStatus");
            logger.warn("Registered expired object " + delegate + " (" + delegate.getClass().getCanonicalName() + ")");
        }
    }

    public java.util.List<ExpiryDelegate> getExpiryDelegates() {
        // Returns a new list, so callers can't change the registered set through it.
        return new ArrayList<ExpiryDelegate>(expiryDelegates);
    }

    /**
     * Copies and clears all registered delegates under the lock, then works on the copy outside
     * it. Delegates found EXPIRED or PURGED are marked PURGED, given a SessionZombie, told to
     * remove themselves and posted on the Bus. The rest leave the set without being re-added.
     * Expiry listeners are notified once per delegate, whatever its status.
     */
    @Override
    public void refreshSettings() {
        ExpiryDelegate[] obs = null;
        synchronized (expiryLock) {
            obs = expiryDelegates.toArray(new ExpiryDelegate[0]);
            lastExpiryTime = new Date().getTime();
            expiryDelegates.clear();
        }

        if (obs != null) {
            for (ExpiryDelegate pobj : obs) {
                if (pobj.getExpiryStatus() == ExpiryStatus.EXPIRED || pobj.getExpiryStatus() == ExpiryStatus.PURGED) {
                    // The two try blocks are separate, so a failed removal still posts the
                    // delegate to the Bus and no failure stops the loop.
                    try {
                        pobj.setExpiryStatus(ExpiryStatus.PURGED);
                        pobj.setZombie(new SessionZombie());
                        pobj.removeExpired();
                        logger.warn("Removed expired object " + pobj + " (" + pobj.getClass().getCanonicalName() + ")");
                    } catch (Throwable e) {
                        logger.error("Failed to remove expired object " + pobj, e);
                    }
                    try {
                        Bus.getInstance().post(pobj);
                    } catch (Throwable e) {
                        logger.error("Failed to fire a post event " + pobj, e);
                    }
                }
                fireExpiryStatus("ExpiryStatus");
            }

            obs = null;
        }
    }

    @Override
    public boolean isTradingEnabled() {
        // Trading counts as enabled while at least one expiry delegate is registered, so it turns
        // off after refreshSettings until a delegate registers again.
        synchronized (expiryLock) {
            return expiryDelegates.size() > 0;
        }
    }

    public void onModeChanged(final int newMode) {

	}

	@Override
	public List<SettingsComponent> getExchanges(){
        return new ArrayList<SettingsComponent>();
    }

    private static class SessionZombie implements ExpiryDelegate.Zombie {
    }

    @Override
    public boolean isRecovering() {
        return false;
    }

    @Override
    public StrategyRegistry getStrategyRegistry() {
        // Created on the first call; a StrategyException is logged and null is returned, and the
        // next call tries again.
        if (strategyManager == null) {
            try {
                strategyManager = new StrategyRegistry();
            } catch (StrategyException e) {
                logger.error("Unable to load strategy manager", e);
            }
        }
        return strategyManager;
    }

    public boolean hasActiveSession(String market) {
        EndOfSession endOfSession = endOfSessions.get(market);
        // A market with no recorded state, or with END, counts as inactive.
        return endOfSession != null && endOfSession != EndOfSession.END;
    }

    public void setEndOfSession(EndOfSession session, String market) {
        endOfSessions.put(market, session);
    }

    public CodeLookup getDefaultTarget() {
    	return null;
    }

	/**
	 * Asks the market's target first and falls back to hasFeature only when none is found; with
	 * the findTarget defined here, which returns null, the fallback is used.
	 */
	public boolean checkLimit(String market, int featureId) {
		final CodeLookup target = findTarget(market);
		if (target != null) {
			return target.supports(featureId);
		} else {
			return hasFeature(featureId);
		}
	}

	public CodeLookup findTarget(final String market) {
		return getDefaultTarget();
	}

	/**
	 * Returns an empty list here, which leaves dispatchEvent with no recipients.
	 */
	public List<CodeLookup> findAccountTargets(AbstractTradable2 account, String market) {
		return new ArrayList<CodeLookup>();
	}

    public void onSessionEvent(String eventType) {
    }

    public void clearEndOfSession(String eventType)
    {
        // The argument is used as the market key, so hasActiveSession then reports false for it.
        endOfSessions.remove(eventType);
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName)
    {
        this.sessionName = sessionName;
    }

    public void setLastValue(String lastValue)
    {
        // Null or blank input keeps the previous value: "  " leaves lastValue as it was, while "X"
        // replaces it.
        this.lastValue = (lastValue != null && lastValue.trim().length() != 0 ? lastValue : this.lastValue);
    }

}
