// Stand-in for the DMA8Plus device, for trying and testing the setup program; not the device's firmware.
//
// Run: java stubs/DMA8PlusStub.java [port] [parameter file]   (defaults: 4000, stubs/dma8plus-parameters.txt)
// TCP, one line a request, UTF-8; in a value, '\' and newline are written "\\" and "\n".
//   LIST                -> "PARAM <id> <STRING|INTEGER> <min|-> <max|-> <value>" lines, then "END"
//   SET <id> <value>    -> "OK" or "ERR <reason>"
//   SUBSCRIBE <udp port> -> "OK"; each later change goes to that port as one datagram "<id> <value>"
// Standard input takes "<id> <value>" lines that change any value, read-only ones included,
// as the device's own signals would. Every change is printed on standard output as "<id> <value>".

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class DMA8PlusStub {

    /** One parameter of the table: its type, optional bounds and current value. */
    static final class Param {
        final String id, type, min, max;
        String value;
        Param(String id, String type, String min, String max, String value) {
            this.id = id; this.type = type; this.min = min; this.max = max; this.value = value;
        }
    }

    private final Map<String, Param> params = new LinkedHashMap<>();   // table order is kept
    private final Set<InetSocketAddress> subscribers = new LinkedHashSet<>();
    private final DatagramSocket udp;

    DMA8PlusStub(String tableFile) throws IOException {
        udp = new DatagramSocket();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(tableFile), StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = in.readLine()) != null) {
                n++;
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(" ", 5);           // id type min max default(rest, may hold spaces)
                if (f.length < 4 || !(f[1].equals("STRING") || f[1].equals("INTEGER")))
                    throw new IOException(tableFile + ":" + n + ": bad parameter line: " + line);
                params.put(f[0], new Param(f[0], f[1], f[2], f[3], f.length == 5 ? f[4] : ""));
            }
        }
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n");
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                if (d == 'n') b.append('\n');
                else if (d == '\\') b.append('\\');
                else b.append(c).append(d);               // unknown escape: kept as it is
            } else b.append(c);
        }
        return b.toString();
    }

    /** Checks and stores a change, prints it and tells the subscribers; returns null or the reason it was refused. */
    synchronized String change(String id, String value, boolean fromDevice) {
        Param p = params.get(id);
        if (p == null) return "unknown id " + id;
        if (!fromDevice && (id.contains(".state.") || id.contains(".sysinfo.")))
            return "read-only id " + id;
        if (p.type.equals("INTEGER")) {
            int v;
            try { v = Integer.parseInt(value); } catch (NumberFormatException e) { return "not an integer: " + value; }
            if ((!p.min.equals("-") && v < Integer.parseInt(p.min)) || (!p.max.equals("-") && v > Integer.parseInt(p.max)))
                return "out of range " + p.min + ".." + p.max + ": " + v;
        }
        p.value = value;
        String line = id + " " + escape(value);
        System.out.println(line);
        System.out.flush();
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        for (InetSocketAddress a : subscribers) {
            try { udp.send(new DatagramPacket(data, data.length, a)); }
            catch (IOException e) { System.err.println("cannot notify " + a + ": " + e.getMessage()); }
        }
        return null;
    }

    /** Answers one request line of a client. */
    synchronized String answer(String request, InetAddress clientAddress) {
        if (request.equals("LIST")) {
            StringBuilder b = new StringBuilder();
            for (Param p : params.values())
                b.append("PARAM ").append(p.id).append(' ').append(p.type).append(' ').append(p.min)
                 .append(' ').append(p.max).append(' ').append(escape(p.value)).append('\n');
            return b.append("END").toString();
        }
        if (request.startsWith("SET ")) {
            String rest = request.substring(4);
            int sp = rest.indexOf(' ');
            String id = sp < 0 ? rest : rest.substring(0, sp);
            String value = sp < 0 ? "" : unescape(rest.substring(sp + 1));
            String err = change(id, value, false);
            return err == null ? "OK" : "ERR " + err;
        }
        if (request.startsWith("SUBSCRIBE ")) {
            int port;
            try { port = Integer.parseInt(request.substring(10).trim()); } catch (NumberFormatException e) { port = -1; }
            if (port < 1 || port > 65535) return "ERR bad udp port";
            subscribers.add(new InetSocketAddress(clientAddress, port));
            return "OK";
        }
        return "ERR unknown request";
    }

    /** Serves one client until it closes the connection. */
    void serve(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                out.write(answer(line, socket.getInetAddress()) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("client " + s.getRemoteSocketAddress() + ": " + e.getMessage());
        }
    }

    /** Reads "<id> <value>" lines from standard input: the device's own changes. */
    void readStandardInput() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                int sp = line.indexOf(' ');
                String err = change(sp < 0 ? line : line.substring(0, sp), sp < 0 ? "" : unescape(line.substring(sp + 1)), true);
                if (err != null) synchronized (this) { System.out.println("ERR " + err); System.out.flush(); }
            }
        } catch (IOException e) {
            System.err.println("standard input: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
        String table = args.length > 1 ? args[1] : "stubs/dma8plus-parameters.txt";
        final DMA8PlusStub stub = new DMA8PlusStub(table);
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("DMA8Plus stand-in listening on port " + server.getLocalPort());
            System.out.flush();
            Thread input = new Thread(stub::readStandardInput, "stdin");
            input.setDaemon(true);
            input.start();
            while (true) {
                final Socket client = server.accept();
                new Thread(() -> stub.serve(client), "client " + client.getRemoteSocketAddress()).start();
            }
        }
    }
}
