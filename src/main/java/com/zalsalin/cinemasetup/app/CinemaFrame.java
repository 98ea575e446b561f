/*
 * Provides the single application window: an address row whose Connect button or Enter key calls
 * connect(), a centre panel that connect() fills from the device's DeviceUI, and File, Tools and
 * Help menus that act on the current device. setDevice must run before any connect or menu action,
 * because connect, saving, loading and About all read m_device. If an address is already typed
 * when setDevice runs, it schedules connect on the event thread. connect clears the old panels
 * first, then installs the new monitor, main and optional status panels, the device menu, the icon
 * and the expert menu item.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.device.DeviceUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The setup window: a device address with a Connect button, and the connected device's monitor
 * above its main panel.
 */
public class CinemaFrame extends JFrame {
  private final static Log log = LogFactory.getLog(CinemaFrame.class);

  public final static Border ETCHED_BORDER = BorderFactory.createEtchedBorder();
  /**
   * Shared by the panels for their grid cells: 2 pixels above and below, 5 at each side.
   */
  public final static Insets STANDARD_GRID_INSETS = new Insets(2, 5, 2, 5);

  /**
   * Created lazily by getInstance, which is synchronized so two threads cannot create two windows.
   */
  private static CinemaFrame instance;

  private final JTextField m_addressField = new JTextField(20);
  private final JPanel m_devicePanel = new JPanel(new BorderLayout());
  private final JMenuBar m_menuBar = new JMenuBar();
  private final JMenuItem m_expertItem = new JMenuItem("Expert Parameters...");
  /**
   * Passed to Device.connect on every connect; null asks for any free UDP port.
   */
  private String m_statusPort;
  private Device m_device;
  /**
   * Assigned only after a connect succeeds. showExpertPanel reads it, and About shows no icon
   * while it is null.
   */
  private DeviceUI m_deviceUI;
  /**
   * Kept so the next connect can take this menu off the bar before adding the new device's menu.
   */
  private JMenu m_deviceMenu;

  public static synchronized CinemaFrame getInstance() {
    if (instance == null) {
      instance = new CinemaFrame();
    }
    return instance;
  }

  private CinemaFrame() {
    super("Cinema Setup");
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    ActionListener connectAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect();
      }
    };
    JButton connectButton = new JButton("Connect");
    connectButton.addActionListener(connectAction);
    // Pressing Enter in the address field connects, just as the button does.
    m_addressField.addActionListener(connectAction);
    JPanel addressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    addressPanel.add(new JLabel("Device address (host[:port])"));
    addressPanel.add(m_addressField);
    addressPanel.add(connectButton);
    getContentPane().add(addressPanel, BorderLayout.NORTH);
    getContentPane().add(m_devicePanel, BorderLayout.CENTER);

    JMenu fileMenu = new JMenu("File");
    fileMenu.add(new JMenuItem("Save Settings...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSettings();
      }
    });
    fileMenu.add(new JMenuItem("Load Settings...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loadSettings();
      }
    });
    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.add(m_expertItem).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showExpertPanel();
      }
    });
    // Stays disabled until a connect returns a DeviceUI that has an expert panel.
    m_expertItem.setEnabled(false);
    JMenu helpMenu = new JMenu("Help");
    helpMenu.add(new JMenuItem("About...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Reads the name and version from m_device, so setDevice must have run before About is
        // chosen.
        JOptionPane.showMessageDialog(CinemaFrame.this,
            m_device.getName() + "\nVersion " + m_device.getVersion(), "About",
            JOptionPane.INFORMATION_MESSAGE,
            (m_deviceUI != null) ? m_deviceUI.getBigIcon() : null);
      }
    });
    m_menuBar.add(fileMenu);
    m_menuBar.add(toolsMenu);
    m_menuBar.add(helpMenu);
    setJMenuBar(m_menuBar);
    // Sizes the window to the address row and menus; connect packs again whenever the panels
    // change.
    pack();
  }

  /**
   * @param connectionString host[:port] of the device, or null to wait for the user's.
   */
  public void setInitialConnectionString(String connectionString) {
    m_addressField.setText(connectionString);
  }

  /**
   * @param statusPort the local UDP port on which the device's changes are heard, or null for
   *        any free port.
   */
  public void setInitialStatusPort(String statusPort) {
    m_statusPort = statusPort;
  }

  /**
   * Sets the device to connect to, and connects once the window shows when an address is given.
   */
  public void setDevice(Device device) {
    m_device = device;
    setTitle(device.getName() + " Setup");
    // An empty field waits for the user to type an address. A given address connects after events
    // already queued, such as showing the window.
    if (m_addressField.getText().length() > 0) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          connect();
        }
      });
    }
  }

  private void connect() {
    // trim() drops surrounding spaces, so " host:4000 " connects as "host:4000".
    String address = m_addressField.getText().trim();
    // The previous connection closes, so its panels go even when the new one fails.
    m_devicePanel.removeAll();
    // Turned off before trying, so a failed connect leaves it disabled.
    m_expertItem.setEnabled(false);
    DeviceUI deviceUI;
    try {
      m_device.connect(address, m_statusPort);
      deviceUI = m_device.getDeviceUI();
    } catch (Exception e) {
      log.error("Unable to connect to " + address, e);
      // Repacks so the window shrinks back to the address row once the old panels are removed.
      pack();
      showError("Connect", "Unable to connect to \"" + address + "\":\n" + e);
      return;
    }
    // The monitor sits above the main panel; a status panel goes below only when the device
    // supplies one.
    m_devicePanel.add(deviceUI.getMonitorPanel(), BorderLayout.NORTH);
    m_devicePanel.add(deviceUI.getMainPanel(), BorderLayout.CENTER);
    if (deviceUI.getStatusSubPanel() != null) {
      m_devicePanel.add(deviceUI.getStatusSubPanel(), BorderLayout.SOUTH);
    }
    // The previous device's menu is removed first so menus do not pile up across connects.
    if (m_deviceMenu != null) {
      m_menuBar.remove(m_deviceMenu);
    }
    m_deviceMenu = deviceUI.getDeviceMenu();
    if (m_deviceMenu != null) {
      m_menuBar.add(m_deviceMenu);
    }
    // setIconImage needs an Image, which only an ImageIcon supplies here; any other Icon leaves
    // the window icon unchanged.
    if (deviceUI.getSmallIcon() instanceof ImageIcon) {
      setIconImage(((ImageIcon) deviceUI.getSmallIcon()).getImage());
    }
    m_expertItem.setEnabled(deviceUI.getExpertPanel() != null);
    // Assigned only once everything is installed; when connect fails, this keeps its previous
    // value.
    m_deviceUI = deviceUI;
    pack();
  }

  private void showExpertPanel() {
    // The dialog is modal, so setVisible blocks until it closes; the panel is requested from the
    // current DeviceUI each time the dialog opens.
    JDialog dialog = new JDialog(this, "Expert Parameters", true);
    dialog.add(m_deviceUI.getExpertPanel());
    dialog.setSize(700, 600);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  private void saveSettings() {
    JFileChooser chooser = new JFileChooser();
    // Cancelling the chooser returns without touching any file.
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    // Stays false both when the file cannot be opened and when writeSettings reports failure, so
    // either case shows the same error dialog; an IOException is also logged.
    boolean saved = false;
    // Try-with-resources closes the stream even if writeSettings throws, and a failure on close
    // also reaches the catch.
    try (OutputStream out = new FileOutputStream(file)) {
      saved = m_device.writeSettings(out);
    } catch (IOException e) {
      log.error("Unable to save settings to " + file, e);
    }
    if (!saved) {
      showError("Save Settings", "Unable to save the settings to " + file);
    }
  }

  private void loadSettings() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    // Stays false both when the file cannot be opened and when readSettings reports failure, so
    // either case shows the same error dialog.
    boolean loaded = false;
    try (InputStream in = new FileInputStream(file)) {
      loaded = m_device.readSettings(in);
    } catch (IOException e) {
      log.error("Unable to load settings from " + file, e);
    }
    if (!loaded) {
      showError("Load Settings", "Unable to load the settings from " + file);
    }
  }

  /**
   * Shows a modal error dialog centred on this window, titled after the action that failed.
   */
  private void showError(String title, String message) {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
