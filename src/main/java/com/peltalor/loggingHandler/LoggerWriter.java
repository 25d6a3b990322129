/*
 * Keeps per-key counts of recorded price messages and, every 30 seconds on a single scheduler
 * thread, logs each key's count and last update time at debug level, then clears the map. record
 * runs on the AsyncMessageLogger thread while logAndReset runs on the scheduler, so both share a
 * ConcurrentHashMap. start must be called before any periodic logging happens.
 */
package com.peltalor.loggingHandler;

import com.peltalor.msghandler.pricemsgs.PriceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public  class LoggerWriter {
	private static final Logger logger = Logger.getLogger(LoggerWriter.class);
	private final	Map<String , Statistics> statisticsByKey = new ConcurrentHashMap<String , Statistics>();
	private static final LoggerWriter INSTANCE = new LoggerWriter();
    private ScheduledExecutorService scheduler;
    private String periodStart;
    private SimpleDateFormat  timeFormat = new SimpleDateFormat("HH:mm:ss:SSS");
 
    /**
     * Used both as the scheduler delay and in the period header text.
     */
    private final static long DELAY_SECONDS = 30;  // 30 seconds
    
    private LoggerWriter() {

    }  
    
    public void start() {
    	scheduler = Executors.newSingleThreadScheduledExecutor();
    	 // The first run is immediate, and each later run starts 30 seconds after the previous one
    	 // ends.
    	 scheduler.scheduleWithFixedDelay(new TimedPrinter(), 0, DELAY_SECONDS, TimeUnit.SECONDS);
    }
    
    public static LoggerWriter getInstance() {
    	return INSTANCE;
    }
	
	public void record(PriceMessage priceMessage) {
 		 	if(priceMessage.getKey() != null){
 		 		 String key = priceMessage.getKey();
		 		 Statistics statistics = statisticsByKey.get(key);
		 		 // The first message for a key creates Statistics with count 1 and each later one
		 		 // increments it, so three messages give count 3.
		 		 if(statistics != null){
		 			statistics.updateStats();
		 			statisticsByKey.put(key, statistics);
		 		 }else {
		 			 statisticsByKey.put(key, new Statistics());
		 		 }
		 	}
	}
	
	public	void	logAndReset(){	
		Set<String > keys;
		Iterator<String> iterator;
		keys = statisticsByKey.keySet();
		iterator = keys.iterator();

		periodStart = timeFormat.format(new Date());
		logger.debug(" ");
		logger.debug(" ================================================================== ");
		logger.debug("Start Logging : " + periodStart + " Results for "+DELAY_SECONDS+" Seconds period");
		logger.debug(" ================================================================== ");
		while (iterator.hasNext()) {
			String key = iterator.next();
			Statistics statistics = statisticsByKey.get(key);
			// Statistics.toString appends the last update time and the count to the key.
			logger.debug(key + statistics);
		}
		// Clearing makes every key's count start again from 1 in the next period.
		statisticsByKey.clear();
	}
	
    @Override
    protected void finalize() throws Throwable {
        scheduler.shutdown();
        super.finalize();
    }
	
	class Statistics {
		private String lastLoggingTime;
		private AtomicInteger count;

		public Statistics() {
			lastLoggingTime = timeFormat.format(new Date());
			count = new   AtomicInteger(1);
		}
		public synchronized void updateStats() {
			lastLoggingTime = timeFormat.format(new Date());
			count.incrementAndGet();
		}

		@Override
		public String toString() {
			return " lastUpdate= " + lastLoggingTime   +
				" count = " +count.get();
		}
	}
	
	class TimedPrinter  implements Runnable {
		public void  run()  {			
			logAndReset();
        }
    }
}
