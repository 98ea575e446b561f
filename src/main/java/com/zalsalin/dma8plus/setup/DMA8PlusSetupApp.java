/*
 * Starts the setup application: main loads log4j settings from log4j.xml, tries the system look
 * and feel, then builds the application on the Swing event thread. The constructor sets up the
 * shared CinemaFrame with an optional connection string and status port, attaches a new
 * DMA8PlusDevice and shows the frame.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.app.CinemaFrame;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

public class DMA8PlusSetupApp {

  private final static Log log = LogFactory.getLog(DMA8PlusSetupApp.class);

  public DMA8PlusSetupApp() {
    this(null, null);
  }

  public DMA8PlusSetupApp(String remoteAddress) {
    this(remoteAddress, null);
  }

  public DMA8PlusSetupApp(String remoteAddress, String localStatusPort) {
    CinemaFrame frame;

    frame = CinemaFrame.getInstance();
    frame.setInitialConnectionString(remoteAddress);
    frame.setInitialStatusPort(localStatusPort);
    frame.setDevice(new DMA8PlusDevice());
    frame.setVisible(true);
  }

  public static void main(final String[] args) {
    DOMConfigurator.configure("log4j.xml");

    try {
      // A failure is only logged as a warning and the default look and feel stays in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      log.warn("Unable to set system look and feel", e);
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The first argument is the remote address and the second the local status port; missing
        // ones are passed as null, and anything past two is ignored.
        if (args.length == 1) {
          new DMA8PlusSetupApp(args[0]);
        } else if (args.length > 1) {
          new DMA8PlusSetupApp(args[0], args[1]);
        } else {
          new DMA8PlusSetupApp();
        }
      }
    });
  }
}
