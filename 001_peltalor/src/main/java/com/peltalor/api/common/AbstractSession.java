/*
 * Base session behaviour shared by concrete sessions: it tracks a session state plus one state per
 * external link and reports changes to registered SessionListeners. Object events are handed to
 * the Swing event thread, which delivers each one to at most one ObjectListener, found first by
 * the event's exact key and then by user and object type. Tag-keyed list models collect fills,
 * messages, RFQs and block trades for display. Work queued through addBackgroundTask runs one task
 * at a time, in order, on a single background thread, while a Timer logs any task still running
 * after 5000 ms. Expired objects are gathered in a locked set and purged in one batch, and most
 * per-user Session methods fall back to single-user defaults.
 */
package com.peltalor.api.common;

import com.peltalor.api.Apim;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.ObjectEvent;
import com.peltalor.api.ObjectKey;
import com.peltalor.api.ObjectListener;
import com.peltalor.api.ObjectType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.SettingsItem;
import com.peltalor.api.StartupParams;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.User;
import com.peltalor.strategy.StrategyException;
import com.peltalor.strategy.StrategyManager;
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

/**
 *	Abstract API classes common to Matching and Global Trading
 *
 */
public abstract class AbstractSession implements Session {
    
    protected static final Logger logger = Logger.getLogger( AbstractSession.class );
                
    /**
     * Watchdog delay in milliseconds: a task still in progress this long after it started is
     * logged as locked, but it is not interrupted.
     */
    private static final int MAXIMUM_EXECUTION_TIME = 5000; 
    
    /**
     * Passed as the state argument of setSessionState to leave the session state as it is while
     * link states or a message are still applied.
     */
    public static final int NO_CHANGE = -1;


    public static HashMap<String,Integer>ERROR_CODE_MAP = new HashMap<String,Integer>();
    
    protected boolean loaded = false;
    
    /**
     * Created by start(), then cancelled and set to null by the background thread as it exits;
     * stop() polls for that null.
     */
    private Timer timer;
    private BackgroundThread background;

    private Monitor fillsMonitor = new Monitor();
    /**
     * Built lazily by getFillMonitor around the "FAKESTRATEGIES" model of fillsMonitor; tag
     * lookups and releases go through it.
     */
    private Monitor fillsMonitorThatFakeStrategyFills; 
    private Monitor messagesMonitor = new Monitor();
    private Monitor rfqMonitor = new Monitor();
    private Monitor blockTradeMonitor = new Monitor();

    /**
     * Created on the first addSessionListener; until then every fire method skips dispatch.
     */
    private  ListenerList listeners;
    /**
     * Holds one listener per key, so adding under a key that is already present replaces the
     * earlier listener.
     */
    private Map<ObjectKey, ObjectListener> objectTypeListenerListMap = new HashMap<ObjectKey, ObjectListener>();

    /**
     * A property appears here only while it has at least one listener, because removal drops lists
     * that become empty.
     */
    private HashMap<String, List<PropertyChangeListener>> propertyListeners = new HashMap<String, List<PropertyChangeListener>>();

    /**
     * Starts at 4, the same value given to each link and the value getLinkState reports for every
     * link unless the session state is 3.
     */
    private int sessionState = 4;
    private int[] linkStates;
    private boolean reportsRequested;

    private CoreSystemType coreSystemType = CoreSystemType.VMS;

    private StrategyManager strategyManager;

    /**
     * Loop condition of the background thread; run() sets it to true and stopTheBackgroundThread
     * sets it to false.
     */
    private boolean backgroundTaskRunning = true;

    private boolean threadHasStopped = false;
    protected String riskSessionId = "";
    /**
     * getLinkCount is called from this constructor, so a subclass override runs before that
     * subclass's own fields are initialised; the background thread also starts here.
     */
    protected AbstractSession(){
        int lc = getLinkCount();
        linkStates = new int[lc];
        for ( int i = 0; i < lc; i++ ) {
            linkStates[ i ] = 4;
        }
        start();
    }

    /**
     *	Get the API connection status
     *	@return The session state. one of Session.STATE_ static variables
     */
    public int getSessionState() {
        return sessionState;
    }
    
    /**
     *	Returns the number of external links
     *	@return The number of external links. 
     */
    abstract public int getLinkCount();
    
    abstract public String getLinkName( int i );

    /**
     * Index i must be below the stored array length; the stored value is returned only while the
     * session state is 3.
     */
    public int getLinkState( int i ) {
        return sessionState == 3 ? linkStates[ i ] : 4;
    }

    /** 
     *	Adds a Session state listener
     *	@param l Session listener instance
     */
    public synchronized void addSessionListener( SessionListener l ) {
        if ( listeners == null ) {
            listeners = new ListenerList();
        }
        listeners.addListener( l ); 
    }

    /** 
     *	Removes a Session state listener
     *	@param l Session listener instance
     */
    public synchronized void removeSessionListener( SessionListener l ) {
        if ( listeners != null ){
            listeners.removeListener( l );
        }
    }

    /**
     * Adds a listener for a particular type of object.
     * @param objectKey     
     * @param l listener.
     */
    public  void addObjectListener( ObjectKey objectKey, ObjectListener l ) {
        // Replaces any listener already registered under an equal key.
        objectTypeListenerListMap.put( objectKey, l );
    }
    
    public ObjectListener getObjectListener( ObjectKey objectKey ) {
        return objectTypeListenerListMap.get( objectKey );
    }
    
    /**
     * Removes a listener for a particular type of object. 
     * @param objectKey     
     * @param l listener.
     */
    public void removeObjectListener( ObjectKey objectKey, ObjectListener l ) {
    	// Removal is by key alone; the listener argument is not compared.
    	objectTypeListenerListMap.remove( objectKey );
    }

    /**
     * Adds listeners for a particular property 
     * @param property string.
     * @param listener.
     */   
    public synchronized void addPropertyChangeListener( String property, PropertyChangeListener listener )
    {
    	List<PropertyChangeListener> pcl = propertyListeners.get( property );
    	if ( pcl == null )
    	{
    		pcl = new ArrayList<PropertyChangeListener>();
    		propertyListeners.put( property, pcl );
    	}
    	
    	// Uses a plain list, so a listener added twice for one property is called twice per
    	// change.
    	pcl.add( listener );
    }
    
    /**
     * Removes listeners for a particular property 
     * @param property string.
     * @param listener.
     */   
    public synchronized void removePropertyChangeListener( String property, PropertyChangeListener listener )
    {
       	List<PropertyChangeListener> pcl = propertyListeners.get( property );
    	if ( pcl != null )
    	{
    		pcl.remove( listener );
    		if ( pcl.isEmpty() )
    		{
    			propertyListeners.remove( property );
    		}
    	}
    }    
    
    
    /**
     * Applies a new session state and link states, then fires a single event if anything changed
     * or a message was given. For example, NO_CHANGE with identical link states and message "x"
     * still fires, while the same call with a null message fires nothing.
     */
    protected void setSessionState( int c, int[] linkStatus, String message, int errorCode )
    {
    	boolean fire = false;
    	
    	if ( c != NO_CHANGE )
    	{
    		if (c != sessionState )
    		{
    			sessionState = c;
    			fire = true;
    		}    		
    	}

		if ( linkStatus != null )
		{
            // A longer incoming array takes the place of the stored one, so a stored length of 2
            // and an incoming length of 3 leave linkStates pointing at the caller's array; the
            // loop that follows then finds no differences.
            if ( ( linkStates == null ) || ( linkStatus.length > linkStates.length ) )
            {
            	linkStates = linkStatus;
            	fire = true;
            }
            
            // Bounded by getLinkCount rather than by the array lengths, so linkStatus needs at
            // least that many entries.
            for ( int i = 0; i < getLinkCount(); i++ )
            {
                if ( linkStatus[ i ] != linkStates[ i ] )
                {
                	linkStates[ i ] = linkStatus[ i ];
                	fire = true;
                }
            }

		}		
		if ( fire || message != null )
		{
            fireSessionEvent( message , errorCode );
		}
    }

    
	protected void checkConnected() throws IllegalStateException{
		// Only states 3 and 5 count as connected; any other state throws IllegalArgumentException.
		if(sessionState != 3 && sessionState != 5 ){ 
			throw new IllegalArgumentException("Method invoked when session not connected");
	    } 
	}
    
	protected void fireSessionEvent(String message , int errorCode ) {
        SessionEvent evt = new SessionEvent( this , sessionState, linkStates, message, errorCode );
        fireSessionEvent( evt );
	}


	/**
	 * Holds the same lock as add and removeSessionListener, so the listener list cannot change
	 * during dispatch; listeners run on the caller's thread.
	 */
	private synchronized void fireSessionEvent(SessionEvent evt ) {

        if (listeners != null) {
            EventListener[] list = listeners.getListenerList();
            int n = list.length;
            if (n > 0 ) {
                for ( int i = 0; i < n; i++ ) {
                    ((SessionListener)list[ i ]).stateChanged( evt );
                }
            }
        }		
	}

	/**
	 * The exact key takes priority, so a listener registered for one specific key overrides one
	 * registered for the user and object type.
	 */
	private ObjectListener getObjectListener( final String userName, final ObjectEvent evt ) {
        ObjectKey objectKey = evt.getObjectKey();
	    ObjectListener listener;
	    listener = getObjectListener( objectKey );
	    if ( listener == null ) {
	        listener = getObjectListener( new ObjectKey( userName , objectKey.getObjectType() ) );
	    }
	    return listener;
    }

	@Deprecated 
	public void fireObjectEvent( final ObjectEvent evt ) { 
		postObjectEvent( evt );
	}
		
	/**
	 * Returns at once; sendObjectEvent runs later on the Swing event dispatch thread, in posting
	 * order.
	 */
	public void postObjectEvent( final ObjectEvent evt ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				sendObjectEvent( evt );
			}	
		});		
	}
	
	/**
	 * Walks the users returned for the event's trader account and delivers the event to the first
	 * user with a matching listener, then stops, so at most one listener receives it. Null users
	 * are skipped. The base getTAGUsers returns an empty list, so nothing is delivered unless a
	 * subclass overrides it.
	 */
	public void sendObjectEvent( final ObjectEvent evt ) { 
		
		synchronized ( AbstractSession.this) {
        	
        	List<User> tagUsers = getTAGUsers( evt );
        	for( User user : tagUsers ) {
        		
        		if( user == null ) {
        			continue;
        		}
        		
	            ObjectListener listener = getObjectListener( user.getUserId(), evt );

	            //If a listener has been found for the user and object type
	            //fire the objectEvent to that listener;
	            if(listener != null) {

                    listener.newObjectReceived( evt );

	                break;
	            }
	        }
		}
	}

	/**
	 * Given the evt from core extracts the tg accs from the same
	 * and gives those when the user name is sent to this method.
	 * @param evt : ObjectEvent - the event from core
	 * @return - the users to whom the message may be delivered
	 */
	private List<User> getTAGUsers( final ObjectEvent evt ) {
		TraderAccount traderAccount = getTraderAccount( evt );
		// The account may be null for object types outside the switch; it is passed on to the
		// overridable getTAGUsers together with the user name taken from the event key.
		return getTAGUsers( traderAccount, evt.getObjectKey().getUserName() );		
	}

	private TraderAccount getTraderAccount( final ObjectEvent evt ) {

		TraderAccount traderAccount;
		
        ObjectType type = evt.getObjectKey().getObjectType();
        // The casts assume the event object matches its declared type: OrderInfo for ORDER_INFO,
        // and PositionAdjustment for position updates, position deletes and fills.
        switch( type ) {
        
		case ORDER_INFO:
		{		        	
			OrderInfo orderInfo = (OrderInfo) evt.getObject();
			traderAccount = orderInfo.getTraderAccount();
			break;
		}
		case POSITION_UPDATE:
		case POSITION_DELETE:
		case FILL:
		{		        	
			PositionAdjustment adjustment = (PositionAdjustment) evt.getObject();
			traderAccount = adjustment.getTraderAccount();
			break;
		}		
		default:
			traderAccount = null;
			break;
        }
        
        return traderAccount;
		
	}	
	
	/**
	 * This method and the three fire methods after it differ only in the message and the final
	 * kind code they pass (2, 3, 4 and 1); each uses error code 0 and the current states.
	 */
	protected void fireProgressEvent( String message ) {
        SessionEvent evt = new SessionEvent( this , sessionState, linkStates, message, 0, 2 );
        fireSessionEvent( evt );
	}

	protected void fireSessionWarning( String message ) {
        SessionEvent evt = new SessionEvent( this , sessionState, linkStates, message, 0, 3 );
        fireSessionEvent( evt );
	}

	protected void fireLoginFailedEvent( String message ) {
        SessionEvent evt = new SessionEvent( this , sessionState, linkStates, message, 0, 4 );
        fireSessionEvent( evt );
	}

	/**
	 * Fired after each task is queued and after each task finishes, so listeners can follow
	 * getBackgroundTaskCount.
	 */
	protected void fireBackgroundThreadSessionEvent() {
        SessionEvent evt = new SessionEvent( this , sessionState, linkStates, "", 0, 1 );
        fireSessionEvent( evt );
	}

	/**
	 * Unlike fireSessionEvent, this dispatch does not take the session lock.
	 */
	protected void fireForcedLogout(String message ) {

        if (listeners != null) {
            EventListener[] list = listeners.getListenerList();
            int n = list.length;
            if (n > 0 ) {
                for ( int i = 0; i < n; i++ ) {
                    ((SessionListener)list[ i ]).forcedLogout( message );
                }
            }
        }		
	}

    /**
     * Listeners are looked up under the given property, but each event carries the name
     * "ExpiryStatus" with null old and new values; the expiry methods below call this form.
     */
    protected void firePropertyChanged( String property )
    {
    	List<PropertyChangeListener> pcl = propertyListeners.get( property );

    	if ( pcl != null )
    	{
        	for( int i = 0; i < pcl.size(); i++)
        	{
        		pcl.get( i ).propertyChange( new PropertyChangeEvent( this, "ExpiryStatus" , null, null ) );
        	}
    	}
    }
    
    /**
     * Sends the new value with a null old value, so listeners always receive a change event even
     * when the value is unchanged.
     */
    protected void firePropertyChanged( String property, Object newval )
    {
    	List<PropertyChangeListener> pcl = propertyListeners.get( property );

    	if ( pcl != null )
    	{
        	for( int i = 0; i < pcl.size(); i++)
        	{
        		pcl.get( i ).propertyChange( new PropertyChangeEvent(this, property , null, newval));
        	}
    	}
    }
    
	/**
     * The fill models are simple Lists.
     * Use DefaultListModels to enable table display
	 * @param tag
	 * @return the fill list model for the tag
	 */
	@Override
	public DefaultListModel getFillsMonitor( String tag ) {		
		 return getFillMonitor().getMonitor( tag );
	}
	
     /**
      * Built on first use; each later tag lookup and release reuses the same wrapper.
      */
     private Monitor getFillMonitor(){
         if ( fillsMonitorThatFakeStrategyFills == null ){
             fillsMonitorThatFakeStrategyFills = new FillMonitorThatFakesStrategyFills( fillsMonitor.getMonitor( "FAKESTRATEGIES" ), this);
         }
	     return fillsMonitorThatFakeStrategyFills;
	 }
	/**
     * Releases the fill list model for the tag
	 * @param tag
	 */
	public void releaseFillsMonitor( String tag ) {
		getFillMonitor().release( tag );
	}
	
	/**
	 * Update all subscribers to the fills with a new fill
	 * @param fill
	 */
	public void notifyFillMonitors( Fill fill ) {		
		// Adds to the underlying fillsMonitor directly, not to the wrapper returned by
		// getFillMonitor.
		fillsMonitor.add( fill );	
	}
	
	@Override
	public DefaultListModel getMessagesMonitor( String tag ) {		
		return messagesMonitor.getMonitor( tag );
	}

	public void releaseMessagesMonitor( String tag ) {		
		messagesMonitor.release( tag );	
	}
	
	public void notifyMessageMonitors( Message message ) {		
		messagesMonitor.add( message );	
	}
	
    /**
     * Reaches only the listeners registered under the property "stasStrategyMessage".
     */
    public void notifyStrategyCreation( Object message ) {
    	firePropertyChanged( "stasStrategyMessage" , message );
    }
        
    public void notifyReportDownloadComplete(Object message)
    {
    	firePropertyChanged( "reportsDownloadComplete" , message );    	
    }
    
	public DefaultListModel getRfqMonitor( String tag ){
		return rfqMonitor.getMonitor( tag );
	}

	public void releaseRfqMonitor( String tag ){
		rfqMonitor.release( tag );
	}

	public DefaultListModel getBlockTradeMonitor( String tag ){
		return blockTradeMonitor.getMonitor( tag );
	}
	
	public void releaseBlockTradeMonitor( String tag ){
		blockTradeMonitor.release( tag );
	}

	public void notifyRfqMonitors( RFQ rfq ) {		
		rfqMonitor.add( rfq );	
	}

	public void notifyBlockTradeMonitors( BlockTradeVolume bt ) {		
		blockTradeMonitor.add( bt );	
	}

	public boolean arePreferencesSet() {
		// Stays false unless code outside this class sets preferecesSet.
		return preferecesSet;
	}

	public void saveState( Preferences node ) throws BackingStoreException {
	}

	public void loadState( Preferences node ) throws BackingStoreException {
	}  
	
	protected boolean preferecesSet = false;
	
    /**
     * Clears the loop flag, then queues an empty task so that a thread blocked in tasks.wait()
     * wakes up, runs it, and sees the flag at the next loop test.
     */
    private void stopTheBackgroundThread(){
        backgroundTaskRunning = false;
        // empty task wakes the background thread so it sees the stop flag
        addBackgroundTask(new BackgroundTask() {
            public void runInBackground() {
            }
        });
    }


    /**
     * Add an operation to execute in the background thread.
     * When all the preceeding tasks have been executed, this task will be executed. 
     * @param b The task
     */
    public void addBackgroundTask( final BackgroundTask b )
    {
        // Depends on start() having created the background thread, which the constructor does.
        background.addTask( b );
        fireBackgroundThreadSessionEvent();
    }
    
    public int getBackgroundTaskCount()
    {
    	return background.getTaskCount();
    }    

    /**
     * Creates a fresh thread and timer only when none exists yet or the previous loop was told to
     * stop; otherwise it does nothing, so repeated calls while running start no second thread.
     */
    public void start(){
    	
    	if (( background == null ) || ( backgroundTaskRunning == false )){
    		
	        background = new BackgroundThread();
	        // The timer is used to watchdog the background tasks
	        timer = new Timer();
	        background.start();
        
    	}
    }
    
    /**
     * Blocks until the background thread has exited and cleared the timer, re-queuing a stop
     * request every 50 ms. It must not be called from the background thread itself, because that
     * thread clears the timer only after its loop ends. An interrupt while sleeping is rethrown as
     * a RuntimeException.
     */
    public void stop(){
    	
    	logger.warn( "Stopping session..." );
    	
    	while ( timer != null ) {
    		
    		stopTheBackgroundThread();
    		
    		try {
    			
    			Thread.sleep( 50 );
    			
    		} catch ( InterruptedException ie ) {
    			
    			throw new RuntimeException( ie );
    			
    		}
    		
    	}
    	
    	logger.warn( "Stopped" );
    }

    /**
     * One watchdog is scheduled per task, carrying that task's id. For example, if task 7 starts
     * and its watchdog fires 5 s later, an error is logged only when task 7 is still in progress;
     * if task 8 is running or nothing is, no error is logged.
     */
    private class ThreadWatchdog extends TimerTask
    {
        private int id;
        public ThreadWatchdog( int id )
        {
            this.id = id;
        }

        public void run()
        {
            try
            {
                if ( ( background.inProgress != null ) && ( id == background.inProgress.getId() ) )
                {
                    logger.error( "Background thread has locked.  " + background.getTaskCount() + " tasks outstanding" );
                }
            }
            catch( Exception ex )
            {
                logger.error( "Error in Background thread Watch Dog" , ex  );
            }
        }
    }    

    /**
     * Runs queued tasks first in, first out; the queue list is also the monitor that adders notify
     * and the loop waits on.
     */
    class BackgroundThread extends Thread {

        private int taskId = 0;
        public TaskContainer inProgress;
        private final LinkedList<TaskContainer> tasks = new LinkedList<TaskContainer>();

        /**
         * Creates a new background thread
         */
        BackgroundThread() {
            super("API Background Thread");
        }

        /**
         * Add a task to be executed in the background thread
         * When all the preceeding tasks have been executed, this task will be executed. .
         */
        public int addTask(BackgroundTask task) {
            // Ids start at 1 and increase by one per task; the watchdog matches on them.
            taskId++;
            synchronized (tasks) {
                tasks.addLast(new TaskContainer(taskId, task));
                tasks.notify();
            }
            return taskId;
        }
        
        /**
         * The count excludes the running task, which is taken off the queue before it runs.
         */
        public int getTaskCount(){
            return tasks.size();
        }
        
        /**
         *  Implementation of Runnable interface.
         *  for the thread.
         */
        public void run() {

            // Reset on every thread start so that a session restarted after stop() runs its loop
            // again.
            backgroundTaskRunning = true;
            threadHasStopped = false;
            
            while ( backgroundTaskRunning ) {
                try
                {
                    synchronized( tasks )
                    {
                        if ( tasks.size() == 0 )
                        {
                            tasks.wait(); // block until notified
                            // A wake-up that finds the queue empty goes back to the loop test,
                            // which is where a stop request takes effect.
                            if ( tasks.size() == 0 )
                            {
                               continue;
                            }
                        }
                        // The head is taken under the lock but run outside it, so addTask is never
                        // blocked by a long task.
                        inProgress = tasks.removeFirst();
                    }

                    timer.schedule( new ThreadWatchdog(inProgress.getId())  , MAXIMUM_EXECUTION_TIME );

                    inProgress.runInBackground();

                    // Cleared after a normal return so the pending watchdog for this id finds no
                    // match.
                    inProgress = null;

                    fireBackgroundThreadSessionEvent();

                } catch( InterruptedException e ) {
                } catch( Exception ex ) {
                    // A failing task is logged and the loop goes on with the next one; an
                    // InterruptedException is ignored in the same way.
                    logger.error( "Error running background task." , ex  );
                }
            }

            threadHasStopped = true;
         
            // Cancelling and clearing the timer is the signal that stop() waits for.
            timer.cancel();
            timer = null;
        }

        /**
         * Pairs a task with its queue id so the watchdog can tell whether the same task is still
         * running.
         */
        private class TaskContainer implements BackgroundTask {

            private int id = 0;
            private BackgroundTask task;

            public TaskContainer( int id , BackgroundTask task )
            {
                this.id = id;
                this.task = task;
            }

            public int getId(){
                return id;
            }

            public void runInBackground() {
                task.runInBackground();
            }
        }

    }

    public boolean isCurrentThreadTheBackgroundThread()
    {
        return Thread.currentThread() == background;
    }    

    

    public boolean isReportsRequested() {
		return reportsRequested;
    }

    public void setReportsRequested(boolean reportsRequested) {
    	this.reportsRequested = reportsRequested;
    }

    public boolean isGlobalTrading(){
    	// True for both the GT and TURKDEX core types, and false for VMS.
    	return coreSystemType == CoreSystemType.GT || coreSystemType == CoreSystemType.TURKDEX;
    }

    public CoreSystemType getCoreSystemType(){
    	return coreSystemType;
    }
    
    public void setCoreSystemType(String type){
    	// A null, empty or VMS string selects VMS; a string that matches none of the three types
    	// leaves the current value unchanged.
    	if(type == null || type.isEmpty() || type.equals(CoreSystemType.VMS.getType())){
    		this.coreSystemType = CoreSystemType.VMS;
    		
    	} else if(type.equals(CoreSystemType.GT.getType())){
    		this.coreSystemType = CoreSystemType.GT;
    		
    	} else if(type.equals(CoreSystemType.TURKDEX.getType())){
    		this.coreSystemType = CoreSystemType.TURKDEX;
    	}
    }
    
    /**
     * Guarded by expiryLock; being a set, it ignores a second registration of the same object.
     */
    private Set<ExpiryDelegate> expiredObjects = new HashSet<ExpiryDelegate>();
    private Object expiryLock = new Object();
    /**
     * Wall-clock milliseconds of the most recent removeExpiredObjects call.
     */
    protected long lastPurgedTime;	
	
    static{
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
    public void registerExpired(ExpiryDelegate o) {
        // Property listeners are notified while expiryLock is still held.
        synchronized (expiryLock) {
            expiredObjects.add( o );
            firePropertyChanged( "ExpiryStatus" );
            logger.warn("Registered expired object " + o + " (" + o.getClass().getCanonicalName()+")");
        }
    }

    @Override
    public void unregisterExpired(ExpiryDelegate o) {
        // The instanceof test is false for null, so a null argument is ignored.
        if (o instanceof ExpiryDelegate) {
            synchronized (expiryLock) {
                expiredObjects.remove( o );
                firePropertyChanged( "ExpiryStatus" );                
                logger.warn("Unregistered expired object " + o + " (" + o.getClass().getCanonicalName()+")");
            }
        }
    }

    public List<ExpiryDelegate> getExpiredObjects()
    {
        // Returns a copy, so changes made by the caller do not affect the registered set.
        return new ArrayList<ExpiryDelegate>(expiredObjects);
    }

    @Override
    public void removeExpiredObjects() {
        // Takes the set and clears it under the lock, then purges outside the lock, so objects
        // registered during a purge wait for the next call. Each step is caught and logged on its
        // own, so one failing object does not stop the rest.
        ExpiryDelegate[] toPurge = null;
        synchronized (expiryLock) {
            toPurge = expiredObjects.toArray(new ExpiryDelegate[0]);
            lastPurgedTime = new Date().getTime();
            expiredObjects.clear();
        }

        if ( toPurge != null ){
            for( ExpiryDelegate p : toPurge ) {

                // Only objects whose status is EXPIRED or PURGED are purged and posted on the Bus;
                // any other object is just dropped from the set, and listeners are notified once
                // for every object either way.
                if ( p.getExpiryStatus() == ExpiryStatus.EXPIRED || p.getExpiryStatus() == ExpiryStatus.PURGED ) {
                    try {
                        p.setExpiryStatus( ExpiryStatus.PURGED );
                        p.setZombie( new SessionZombie() );
                        p.removeExpired();
                        logger.warn("Removed expired object " + p + " (" + p.getClass().getCanonicalName()+")");
                    }
                    catch( Throwable t ) {
                        logger.error("Failed to remove expired object " + p, t);
                    }

                    try {
                        Bus.getTypedAccessor().post( p );
                    }
                    catch( Throwable t ) {
                        logger.error("Failed to fire a post event " + p, t);
                    }
                }

                firePropertyChanged( "ExpiryStatus" );

            }

            toPurge = null;
        }
    }

    @Override
    public boolean hasExpiredObjects() {
        boolean result;
        // Read under expiryLock so it sees the set as left by the last register or purge.
        synchronized (expiryLock) {
            result = expiredObjects.size() > 0;
        }
        return result;
    }

    /**
     * Overridden if required
     */
	@Override
	public void disableFeature( int featureId ) 
	{
	}	
	
    @Override
    public List<SettingsItem> getSettingItems()
    {
        return new ArrayList<SettingsItem>();
    }

	@Override
	public StrategyManager getStrategyManager() {
		// Created lazily; if construction throws StrategyException the error is logged, null is
		// returned, and the next call tries again.
		if (strategyManager == null){
			try {
				strategyManager = new StrategyManager();
			} catch (StrategyException e) {
				logger.error("Unable to load strategy manager", e);
			}
		}
		return strategyManager;
	}

	@Override
	public boolean isPrismServerEnabled() {
		return false;
	}
	
	/**
	 * Empty marker object attached to each purged object through setZombie.
	 */
	private static class SessionZombie implements ExpiryDelegate.Zombie {

	}

    /**
     * Per-exchange end-of-session stage; ConcurrentHashMap rejects null keys and values, so a null
     * exchange or stage throws in put.
     */
    private Map<String, EndOfSession> endOfSessionMap = new ConcurrentHashMap<String, EndOfSession>();

    @Override
    public boolean isEndOfSessionStarted( String exchange ) {
        // False when no entry exists or when the entry is END; for example, an exchange never set
        // returns false.
        final EndOfSession eos = endOfSessionMap.get( exchange );
        return eos != null && eos != EndOfSession.END;
    }

    public void setEndOfSessionStarted( final EndOfSession endOfSessionStarted, String exchange ) {
        endOfSessionMap.put( exchange, endOfSessionStarted );
    }

    @Override
    public User getUser() {
        // Returning null makes isFeatureSupported(userName, id) fall back to the session-wide
        // check.
        return null;
    }

	@Override
	public boolean isFeatureSupported(String userName, int featureId) {
		// Asks the user's own feature set when a user is found, and otherwise falls back to the
		// session-level isFeatureSupported(featureId).
		User user = getUser( userName );
		if ( user != null ){
			return user.isFeatureSupported( featureId );
		} else {
			return isFeatureSupported( featureId );
		}
	}

	/**
	 * The single-user default ignores userName; the next two methods follow the same pattern.
	 */
	public User getUser(String userName) {
		return getUser(); 
	}
	
	@Override
	public String getSenderLocationID(String userName) {
		return getSenderLocationID(); 
	}

    @Override
    public Apim getAPIM(String userName) {
        return getAPIM();
    }
    
    @Override
    public StartupParams getStartupParams( ){
    	return null;
    }
    
    @Override
	public List<User> getTAGUsers( TraderAccount account, String userName ) {
		return new ArrayList<User>();
	}
	
	public List<String> getTAGUserNames( TraderAccount account, String userName ) {
		return new ArrayList<String>();
	}
	
	@Override
	public Set<String> getTraderAccounts( String userName ) {
		return new HashSet<String>();
	}	
	
    @Override
    public void createUser( String userName ) {
    	
    }
	
    @Override
	public void sendLogonRequest( StartupParams startupParams ) {
	}	
	
	@Override
	public void sendLogOffRequest( String userName ) {
	}

	@Override
	public void closeUserSession( String userName ) {
	}

	@Override
	public boolean isUserLoggedIn() {
		return false; 
	}

	@Override
	public boolean isUserLoggedIn( String userName ) {
		return isUserLoggedIn();
	}

	public void processEndOfEOS( String exchange ) {
		// Removing the entry makes isEndOfSessionStarted return false for that exchange.
		endOfSessionMap.remove( exchange );
	}

	public String getRiskSessionId() {
		return riskSessionId;
	}

	public void setRiskSessionId(String riskSessionId) {
		this.riskSessionId = riskSessionId;
	}
	private String baseCurrency;

	public String getBaseCurrency() {
		return baseCurrency;
	}
	
	public void setBaseCurrency(String baseCurrency) {
		// A null or blank value keeps the current currency: "  " leaves it unchanged, while "USD"
		// replaces it.
		this.baseCurrency = (baseCurrency == null || baseCurrency.trim().length() == 0)?this.baseCurrency:baseCurrency;
	}
    
}
