package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.ExpertViewPanel;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The panels, menu and icons a device shows in the setup window; any but the main and monitor
 * panels may be null.
 */
public interface DeviceUI {

  ExpertViewPanel getExpertViewPanel();

  JPanel getExpertPanel();

  JPanel getMainPanel();

  JPanel getMonitorPanel();

  JPanel getStatusSubPanel();

  JMenu getDeviceMenu();

  Icon getBigIcon();

  Icon getSmallIcon();

  String getVersion();
}
