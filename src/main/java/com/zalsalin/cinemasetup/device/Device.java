package com.zalsalin.cinemasetup.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A device that the setup program connects to.
 */
public interface Device {

  String getName();

  String getVersion();

  /**
   * @return the UI of the connected device.
   */
  DeviceUI getDeviceUI();

  /**
   * Sends the settings read from the stream to the device.
   *
   * @return false when they could not be read or sent.
   */
  boolean readSettings(InputStream iStream);

  /**
   * Writes the device's settings to the stream.
   *
   * @return false when they could not be written.
   */
  boolean writeSettings(OutputStream oStream);

  /**
   * Connects to the device, dropping an earlier connection and its UI.
   *
   * @param connectionString host[:port]
   * @param localStatusPort the local UDP port on which the device's changes are heard, or null
   *        for any free port.
   */
  void connect(String connectionString, String localStatusPort) throws IOException;
}
