package com.zalsalin.cinemasetup.device;

import java.io.IOException;

/**
 * The connection shared by all devices; a device adds its name, version, UI and settings.
 */
public abstract class Device_impl implements Device {
  protected short m_usbID;
  protected DeviceUI m_deviceUI;
  /**
   * The connection to the device, null until connected.
   */
  protected TecsClient m_tecsClient;

  public void connect(String connectionString, String localStatusPort) throws IOException {
    if (m_tecsClient != null) {
      // Frees a fixed status port before the new connection binds it.
      m_tecsClient.close();
      m_tecsClient = null;
    }
    m_deviceUI = null;
    m_tecsClient = new TecsClient(connectionString, localStatusPort);
  }
}
