/*
 * Watches heap usage on a single named background thread that the constructor starts. Every 30
 * seconds the thread computes used heap over maximum heap. The first time that ratio reaches the
 * warning threshold, it notifies each listener with a warning and switches to the error stage. It
 * then sends one error notification when the ratio reaches the error threshold, and the thread
 * ends.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemoryWarningSystem
{
  private final Collection<Listener> listeners =
    new ArrayList<Listener>();
  private volatile double lowWarningThreshold;
  private volatile double errorThreshold;
  private ExecutorService monitorExecutor;
  /**
   * Starts true, and the monitor clears it after sending the warning. From then on, only the error
   * check runs.
   */
  private boolean warningStage = true;

  public boolean addListener(Listener listener)
  {
    return listeners.add(listener);
  }

  public void setWarningThreshold(double percentage)
  {
    if (percentage <= 0.0 || percentage > 1.0) throw new IllegalArgumentException("Percentage not in range");
    this.lowWarningThreshold = percentage;
  }

  public void setErrorThreshold(double percentage)
  {
    if (percentage <= 0.0 || percentage > 1.0) throw new IllegalArgumentException("Percentage not in range");
    this.errorThreshold = percentage;
  }


  public interface Listener
  {
    void memoryUsageLowWarning();
    void memoryUsageLowError();
  }

  public MemoryWarningSystem()
  {
    monitorExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory("MemoryWarningSystem"));
	monitorExecutor.execute(new Runnable() {
		public void run() {
			while (true) {
				try {
					long maxMemory = 0;
					long usedMemory = 0;
					long total = 0;
					boolean done = false;
					while (!done) {
						maxMemory = Runtime.getRuntime().maxMemory();
						total = Runtime.getRuntime().totalMemory();
						usedMemory = total - Runtime.getRuntime().freeMemory();
	                    // Usage is used heap over maximum heap, so 600 MB used of 1000 MB gives
	                    // 0.6. If setErrorThreshold was never called, the threshold is 0.0, which
	                    // matches any usage.
	                    if (!warningStage && errorThreshold <= (usedMemory / (double) maxMemory)) {
	                        for (Listener listener : listeners) {
	                            listener.memoryUsageLowError();
							}
	                        done = true;
						} else {
	                        // While the warning threshold is still 0.0 (never set), no warning is
	                        // sent and warningStage stays true, so the error check is never
	                        // reached.
	                        if (warningStage && lowWarningThreshold > 0.0 && lowWarningThreshold <= (usedMemory / (double) maxMemory)) {
	                            for (Listener listener : listeners) {
									listener.memoryUsageLowWarning();
								}
	                            warningStage = false;
	                        }
	                        Thread.sleep(30000);
	                    }
					}
					// This point is reached only after the error notification, so monitoring stops
					// for good.
					return;
				} catch (InterruptedException e) {
					// An interrupt during a sleep ends the monitor thread.
					return;
				} catch (Exception e) {
					// keep monitoring after an unexpected failure
					try {
						// Pauses the usual 30 seconds before polling again, for example after a
						// listener throws.
						Thread.sleep(30000);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}
	});
  }

}
