/*
 * Starts DMA8PlusStub as a child JVM on a free port, connects a DMA8PlusDevice to it, and records
 * every line the child prints so tests can wait for the UI's writes. change feeds the child's
 * standard input, which the child applies as device-side changes. clearPrinted and awaitPrinted
 * let a test read only the lines printed after a known point. The static helpers find Swing
 * components by type or text and run or poll code on the event thread. await treats failed lookups
 * as retries until a ten-second limit.
 */
package com.zalsalin.dma8plus.setup;

import static org.junit.Assert.fail;

import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.Value;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The stand-in device of stubs/, started for a test on a free port, with what it prints; and the
 * helpers that find and drive the panels' components.
 */
class StandIn {
  /**
   * Limit for each await, which also bounds clearPrinted and awaitPrinted.
   */
  private static final long TIMEOUT_MS = 10000;

  private final Process m_process;
  private final Writer m_input;
  /**
   * Filled by the reader thread and read from the event thread inside await; every access
   * synchronizes on the list.
   */
  private final List<String> m_printed = new ArrayList<String>();
  final String address;

  StandIn(String table) throws Exception {
    int port = freePort();
    address = "localhost:" + port;
    // Runs the single source file with the JDK running the tests. Standard error is merged in, so
    // the child's error messages also land in the log.
    m_process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
        + File.separator + "java", "stubs/DMA8PlusStub.java", String.valueOf(port), table)
        .redirectErrorStream(true).start();
    m_input = new OutputStreamWriter(m_process.getOutputStream(), StandardCharsets.UTF_8);
    final BufferedReader output = new BufferedReader(
        new InputStreamReader(m_process.getInputStream(), StandardCharsets.UTF_8));
    // The banner is read before the reader thread starts, so it is never logged. A failed start,
    // such as a bad table line, reports the line it printed.
    String line = output.readLine();
    if (line == null || !line.startsWith("DMA8Plus stand-in listening")) {
      m_process.destroy();
      throw new IllegalStateException("The stand-in did not start: " + line);
    }
    Thread reader = new Thread() {
      public void run() {
        try {
          // Collects until the child's output closes. As a daemon, the thread does not keep the
          // test JVM alive.
          for (String line = output.readLine(); line != null; line = output.readLine()) {
            synchronized (m_printed) {
              m_printed.add(line);
            }
          }
        } catch (Exception e) {
          // the stand-in stopped
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  static int freePort() throws Exception {
    // Port 0 lets the system choose. The socket is closed before the child binds the same port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  DMA8PlusDevice connect() throws Exception {
    DMA8PlusDevice device = new DMA8PlusDevice();
    device.connect(address, null);
    return device;
  }

  /** Changes a value as the device's own signals would, through the stand-in's input. */
  void change(String id, String value) throws Exception {
    // The child applies this line as a device change, so read-only .state. ids can be changed this
    // way.
    m_input.write(id + " " + value + "\n");
    m_input.flush();
  }

  /**
   * Forgets what the stand-in printed, once the writes queued so far have reached it and it has
   * printed them.
   */
  void clearPrinted() throws Exception {
    final CountDownLatch queued = new CountDownLatch(1);
    // The latch opens when ParameterModifyQueue reaches this dummy parameter, queued behind the
    // writes already waiting.
    ParameterModifyQueue.getInstance().setValueAsync(new Parameter(new Id("drain"), null, null,
        null) {
      public void setValue(Value value) {
        queued.countDown();
      }
    }, null);
    queued.await();
    // The table has no id "drain", so the child answers with this error on its output, serialized
    // with its printed changes. Seeing the line marks the point to clear from. A table holding
    // "drain" would make this time out.
    change("drain", "");
    await(new Callable<Boolean>() {
      public Boolean call() {
        synchronized (m_printed) {
          return m_printed.contains("ERR unknown id drain");
        }
      }
    });
    synchronized (m_printed) {
      m_printed.clear();
    }
  }

  /** The first value the stand-in printed for the id since clearPrinted, waiting for it. */
  String awaitPrinted(final String id) throws Exception {
    final String[] value = new String[1];
    await(new Callable<Boolean>() {
      public Boolean call() {
        synchronized (m_printed) {
          for (String line : m_printed) {
            // Matching the id plus a space keeps the id from matching a longer id that begins with
            // it. The value comes back as printed, with escapes kept.
            if (line.startsWith(id + " ")) {
              value[0] = line.substring(id.length() + 1);
              return true;
            }
          }
        }
        return false;
      }
    });
    return value[0];
  }

  List<String> printed() {
    synchronized (m_printed) {
      // A copy taken under the lock, so the caller's list stays fixed while the reader keeps
      // adding.
      return new ArrayList<String>(m_printed);
    }
  }

  void stop() {
    m_process.destroy();
  }

  /** Runs on the event thread and waits for it. */
  static void onEdt(Runnable runnable) throws Exception {
    SwingUtilities.invokeAndWait(runnable);
  }

  /** Waits until the condition, checked on the event thread, holds. */
  static void await(final Callable<Boolean> condition) throws Exception {
    final boolean[] held = new boolean[1];
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      onEdt(new Runnable() {
        public void run() {
          try {
            held[0] = condition.call();
          } catch (Exception | AssertionError notYet) {
            held[0] = false;
          }
        }
      });
      if (held[0]) {
        return;
      }
      // About 500 checks fit in the ten-second limit.
      Thread.sleep(20);
    }
    fail("Condition not met in time");
  }

  /** All components of the type under root, depth first. */
  static <T extends Component> List<T> all(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // Pre-order: the root comes before its children, and each child subtree comes in component
    // order.
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        found.addAll(all(child, type));
      }
    }
    return found;
  }

  static AbstractButton button(Component root, String text) {
    // The first button in depth-first order whose text matches exactly. An AssertionError is
    // thrown otherwise, which await treats as not yet.
    for (AbstractButton button : all(root, AbstractButton.class)) {
      if (text.equals(button.getText())) {
        return button;
      }
    }
    throw new AssertionError("No button " + text);
  }

  static JLabel label(Component root, String text) {
    for (JLabel label : all(root, JLabel.class)) {
      if (text.equals(label.getText())) {
        return label;
      }
    }
    throw new AssertionError("No label " + text);
  }

  /** The components with a titled border of this title. */
  static List<JComponent> titled(Component root, String title) {
    // Matches only a TitledBorder set directly on the component, not one nested in a compound
    // border.
    List<JComponent> found = new ArrayList<JComponent>();
    for (JComponent component : all(root, JComponent.class)) {
      if (component.getBorder() instanceof TitledBorder
          && title.equals(((TitledBorder) component.getBorder()).getTitle())) {
        found.add(component);
      }
    }
    return found;
  }
}
