// Stand-in for a DNS resolver, which can't be had here (no network).
// A tiny UDP DNS server on 127.0.0.1 that answers A queries (class IN) from the name -> IPv4 table
// it was started with (names case-insensitive, no trailing dot): one answer record with TTL 60.
// A name not in the table gets NXDOMAIN; a name in the table asked for another type gets an empty
// NOERROR answer. Usage: DnsStandIn <port> name=ip [name=ip...]
package standin.dns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DnsStandIn {
    private final int requestedPort;
    private final Map<String, byte[]> table = new HashMap<>();
    private final AtomicInteger queries = new AtomicInteger();
    private DatagramSocket socket;

    /** table maps a name (e.g. "example.com") to an IPv4 literal (e.g. "127.0.0.1"); port 0 picks a free port. */
    public DnsStandIn(int port, Map<String, String> table) throws IOException {
        this.requestedPort = port;
        for (Map.Entry<String, String> e : table.entrySet()) {
            if (!e.getValue().matches("\\d{1,3}(\\.\\d{1,3}){3}")) // a literal, so no lookup below
                throw new IllegalArgumentException("not an IPv4 address: " + e.getValue());
            InetAddress address = InetAddress.getByName(e.getValue());
            this.table.put(normalize(e.getKey()), address.getAddress());
        }
    }

    public synchronized DnsStandIn start() throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", requestedPort));
        DatagramSocket s = socket;
        Thread loop = new Thread(() -> serve(s), "dns-stand-in");
        loop.setDaemon(true);
        loop.start();
        return this;
    }

    public synchronized void stop() {
        if (socket != null) { socket.close(); }
    }

    public synchronized int port() { return socket.getLocalPort(); }

    /** Number of datagrams received. */
    public int queries() { return queries.get(); }

    private void serve(DatagramSocket s) {
        byte[] buffer = new byte[512];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return; // closed by stop()
            }
            queries.incrementAndGet();
            byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
            if (reply == null) continue; // not a query we can parse: drop it
            try {
                s.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (s.isClosed()) return;
            }
        }
    }

    /** The reply to a query, or null if the packet is not a well-formed query with a question. */
    private byte[] answer(byte[] query) {
        if (query.length < 12 || (query[2] & 0x80) != 0 || ((query[4] & 0xff) << 8 | (query[5] & 0xff)) < 1) return null;
        StringBuilder name = new StringBuilder();
        int i = 12;
        while (true) {
            if (i >= query.length) return null;
            int len = query[i++] & 0xff;
            if (len == 0) break;
            if (len > 63 || i + len > query.length) return null; // no compression in questions
            if (name.length() > 0) name.append('.');
            name.append(new String(query, i, len, StandardCharsets.US_ASCII));
            i += len;
        }
        if (i + 4 > query.length) return null;
        int type = (query[i] & 0xff) << 8 | (query[i + 1] & 0xff);
        int klass = (query[i + 2] & 0xff) << 8 | (query[i + 3] & 0xff);
        int questionEnd = i + 4;

        byte[] address = table.get(normalize(name.toString()));
        boolean answered = address != null && type == 1 && klass == 1;
        ByteBuffer out = ByteBuffer.allocate(questionEnd + 16);
        out.put(query, 0, 2);                                   // id
        out.putShort((short) (address == null ? 0x8183 : 0x8180)); // flags: NXDOMAIN or NOERROR
        out.putShort((short) 1).putShort((short) (answered ? 1 : 0)).putShort((short) 0).putShort((short) 0);
        out.put(query, 12, questionEnd - 12);                   // the question, copied
        if (answered) {
            out.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4).put(address);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    private static String normalize(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".") ? n.substring(0, n.length() - 1) : n;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DnsStandIn <port> name=ip [name=ip...]");
            System.exit(2);
        }
        Map<String, String> table = new HashMap<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            int eq = arg.indexOf('=');
            if (eq < 1) throw new IllegalArgumentException("expected name=ip: " + arg);
            table.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        DnsStandIn dns = new DnsStandIn(Integer.parseInt(args[0]), table).start();
        System.out.println("listening on udp://127.0.0.1:" + dns.port());
        Thread.currentThread().join(); // the receive loop is a daemon thread
    }
}
