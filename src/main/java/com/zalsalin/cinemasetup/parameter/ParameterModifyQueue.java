package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.ParameterException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends parameter writes to the device in order, on one worker thread, so the event thread never
 * waits for the device.
 */
public class ParameterModifyQueue {
  private final static Log log = LogFactory.getLog(ParameterModifyQueue.class);
  private static ParameterModifyQueue instance;

  private final ExecutorService m_worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "ParameterModifyQueue");
      thread.setDaemon(true);
      return thread;
    }
  });

  public static synchronized ParameterModifyQueue getInstance() {
    if (instance == null) {
      instance = new ParameterModifyQueue();
    }
    return instance;
  }

  /**
   * Queues the write. A write the device refuses is logged, and the parameter reports the
   * device's value again, so its widgets show what the device holds.
   */
  public void setValueAsync(final Parameter parameter, final Value value) {
    m_worker.execute(new Runnable() {
      public void run() {
        try {
          parameter.setValue(value);
        } catch (ParameterException pe) {
          log.error("Unable to set " + parameter.getId() + " to " + value + ": " + pe.getMessage());
          parameter.valueReported(parameter.getValue());
        }
      }
    });
  }
}
