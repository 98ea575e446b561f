package com.zalsalin.cinemasetup.device;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.ParameterException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The connection to a device over TCP, in UTF-8 lines, with '\' and newline in a value written
 * "\\" and "\n": LIST answers "PARAM &lt;id&gt; &lt;type&gt; &lt;min|-&gt; &lt;max|-&gt;
 * &lt;value&gt;" lines and "END"; "SET &lt;id&gt; &lt;value&gt;" answers "OK" or "ERR
 * &lt;reason&gt;"; "SUBSCRIBE &lt;udp port&gt;" has the device send each change to that local port
 * as a datagram "&lt;id&gt; &lt;value&gt;".
 */
public class TecsClient implements ParameterSet {
  private final static Log log = LogFactory.getLog(TecsClient.class);
  private final static int DEFAULT_PORT = 4000;
  private final static int TIMEOUT_MS = 5000;

  private final Map<Id, Parameter> m_parameters = new LinkedHashMap<Id, Parameter>();
  private final Socket m_socket = new Socket();
  private DatagramSocket m_statusSocket;
  private Thread m_listener;
  private BufferedReader m_in;
  private Writer m_out;

  /**
   * Connects, reads the device's parameters and subscribes to its changes.
   *
   * @param connectionString host[:port]
   * @param localStatusPort the local UDP port on which changes are heard, or null for any free
   *        port.
   */
  public TecsClient(String connectionString, String localStatusPort) throws IOException {
    int colon = connectionString.lastIndexOf(':');
    String host = (colon < 0) ? connectionString : connectionString.substring(0, colon);
    int port = (colon < 0) ? DEFAULT_PORT : Integer.parseInt(connectionString.substring(colon + 1));
    try {
      m_statusSocket = new DatagramSocket(
          (localStatusPort == null) ? 0 : Integer.parseInt(localStatusPort));
      m_socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
      // A peer that is not the device must not keep the caller waiting for an answer.
      m_socket.setSoTimeout(TIMEOUT_MS);
      m_in = new BufferedReader(
          new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
      m_out = new OutputStreamWriter(m_socket.getOutputStream(), StandardCharsets.UTF_8);
      for (String line = request("LIST"); !line.equals("END"); line = readLine()) {
        String[] fields = line.split(" ", 6);
        Id id = new Id(fields[1]);
        ValueType type = ValueType.valueOf(fields[2]);
        m_parameters.put(id, new DeviceParameter(id,
            ValueFactory.getValue(unescape(fields[5]), type), bound(fields[3]), bound(fields[4])));
      }
      String reply = request("SUBSCRIBE " + m_statusSocket.getLocalPort());
      if (!reply.equals("OK")) {
        throw new IOException("The device refused to report its changes: " + reply);
      }
    } catch (IOException e) {
      close();
      throw e;
    }
    m_listener = new Thread("TecsClient status listener") {
      public void run() {
        listen();
      }
    };
    m_listener.setDaemon(true);
    m_listener.start();
  }

  public ParameterSet getParameterSet() {
    return this;
  }

  public Parameter getSingleParameter(Id id) throws ParameterException {
    Parameter parameter = m_parameters.get(id);
    if (parameter == null) {
      throw new ParameterException("Unknown parameter " + id);
    }
    return parameter;
  }

  public boolean contains(Id id) {
    return m_parameters.containsKey(id);
  }

  public List<Id> getIds() {
    return new ArrayList<Id>(m_parameters.keySet());
  }

  public void close() {
    try {
      m_socket.close();
    } catch (IOException e) {
      log.warn("Unable to close the connection", e);
    }
    if (m_statusSocket != null) {
      m_statusSocket.close();
    }
    // The status port stays bound until the listener has left receive().
    if (m_listener != null) {
      try {
        m_listener.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private synchronized String request(String request) throws IOException {
    m_out.write(request + "\n");
    m_out.flush();
    return readLine();
  }

  private String readLine() throws IOException {
    String line = m_in.readLine();
    if (line == null) {
      throw new EOFException("The device closed the connection");
    }
    return line;
  }

  /**
   * Hands each change the device reports to its parameter, until the connection is closed.
   */
  private void listen() {
    byte[] buffer = new byte[65536];
    while (!m_statusSocket.isClosed()) {
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      try {
        m_statusSocket.receive(packet);
      } catch (IOException e) {
        log.debug("Status listener stopped", e);
        return;
      }
      String[] change = new String(packet.getData(), 0, packet.getLength(),
          StandardCharsets.UTF_8).split(" ", 2);
      Parameter parameter = m_parameters.get(new Id(change[0]));
      if (parameter != null && change.length == 2) {
        parameter.valueReported(
            ValueFactory.getValue(unescape(change[1]), parameter.getValue().getType()));
      }
    }
  }

  private static Integer bound(String text) {
    return text.equals("-") ? null : Integer.valueOf(text);
  }

  private static String escape(String text) {
    return text.replace("\\", "\\\\").replace("\n", "\\n");
  }

  private static String unescape(String text) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length()) {
        c = text.charAt(++i);
        if (c == 'n') {
          c = '\n';
        }
      }
      result.append(c);
    }
    return result.toString();
  }

  /**
   * A parameter whose writes go to the device.
   */
  private class DeviceParameter extends Parameter {

    DeviceParameter(Id id, Value value, Integer min, Integer max) {
      super(id, value, min, max);
    }

    public void setValue(Value value) throws ParameterException {
      String reply;
      try {
        reply = request("SET " + getId() + " " + escape(value.stringValue()));
      } catch (IOException e) {
        throw new ParameterException(e.toString());
      }
      if (!reply.equals("OK")) {
        throw new ParameterException(reply);
      }
    }
  }
}
