/*
 * Runs FilterVpnService against a local DnsStandIn server. Each query is wrapped in a hand-built
 * IPv4/UDP packet and written to a temporary file that serves as the tunnel descriptor. The test
 * then checks that the reply appended to that file is blocked, forwarded or rewritten according to
 * the policy JSON stored in shared preferences.
 */
package ai.raltanor.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import filter.policy.UdpPacket;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import lambdas.DnsServeTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;
import standin.dns.DnsStandIn;

/** DNS queries written into the tunnel come back answered by the policy in prefs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FilterVpnServiceTest.ShadowBuilder.class, FilterVpnServiceTest.ShadowProtect.class})
public class FilterVpnServiceTest {
    /** The builder parses addresses with libcore calls the JVM lacks; no system VPN here, so establish gives null. */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        /**
         * Each stubbed builder call returns this same builder, so the service's chained calls keep
         * working.
         */
        @RealObject VpnService.Builder builder;

        @Implementation protected VpnService.Builder addAddress(String address, int prefix) { return builder; }

        @Implementation protected VpnService.Builder addRoute(String address, int prefix) { return builder; }

        @Implementation protected VpnService.Builder addDnsServer(String address) { return builder; }

        @Implementation protected ParcelFileDescriptor establish() { return null; }
    }

    /** protect(DatagramSocket) reads a libcore descriptor the JVM lacks. */
    @Implements(VpnService.class)
    public static class ShadowProtect extends ShadowVpnService {
        /**
         * Reports success without touching a socket descriptor.
         */
        @Implementation protected boolean protect(DatagramSocket socket) { return true; }
    }

    private DnsStandIn dns;
    private FilterVpnService service;

    @Before
    public void setUp() throws Exception {
        // The server answers google.com and forcesafesearch.google.com with different addresses,
        // so the test can tell whether safe search rewrote a query. The server's actual port is
        // read back through dns.port().
        dns = new DnsStandIn(0, Map.of("example.com", "192.0.2.1", "google.com", "192.0.2.2",
                "forcesafesearch.google.com", "192.0.2.3")).start();
        // Points upstream DNS at the local server. It is set before the service is created and
        // cleared in tearDown so other tests see no leftover value.
        System.setProperty("raltanor.dns.server", "127.0.0.1:" + dns.port());
        setPolicy("{\"listMode\":\"blocklist\",\"blockDomains\":[\"bad.example\"],\"safeSearch\":true}");
        // Started as the system starts it: each start command reloads the policy.
        service = Robolectric.buildService(FilterVpnService.class).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        System.clearProperty("raltanor.dns.server");
        dns.stop();
    }

    private static void setPolicy(String json) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("raltanor", 0);
        // commit writes synchronously, unlike apply, so the new policy is stored before the next
        // query is sent.
        prefs.edit().putString("policy_json", json).commit();
    }

    /** Writes one query packet into a tunnel file, serves it, and returns the reply's DNS payload. */
    private UdpPacket ask(String name) throws Exception {
        // DNS header: ID 0x1234, flags 0x0100 (recursion desired), one question, and zero answer,
        // authority and additional records.
        ByteBuffer dnsQuery = ByteBuffer.allocate(512).putShort((short) 0x1234).putShort((short) 0x0100)
                .putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // The name is written as length-prefixed labels, e.g. "example.com" becomes 7 "example" 3
        // "com".
        for (String label : name.split("\\.")) {
            dnsQuery.put((byte) label.length()).put(label.getBytes());
        }
        // A zero root label ends the name, followed by QTYPE 1 (A) and QCLASS 1 (IN).
        dnsQuery.put((byte) 0).putShort((short) 1).putShort((short) 1);
        // 28 is a 20-byte IPv4 header without options plus the 8-byte UDP header. For example.com
        // the DNS part is 12 + 13 + 4 = 29 bytes, giving 57.
        int length = 28 + dnsQuery.position();
        ByteBuffer ip = ByteBuffer.allocate(length).put((byte) 0x45).put((byte) 0).putShort((short) length)
                .putInt(0).put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(new byte[] {10, 111, (byte) 222, 1}).put(new byte[] {10, 111, (byte) 222, 2})
                .putShort((short) 40000).putShort((short) 53).putShort((short) (length - 20)).putShort((short) 0)
                .put(dnsQuery.array(), 0, dnsQuery.position());
        File tunnel = File.createTempFile("tun", ".bin");
        Files.write(tunnel.toPath(), ip.array());
        tunnel.deleteOnExit();
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
        // The task reads the query from the start of the file through the descriptor and writes
        // its reply into the same file.
        new DnsServeTask(service, 6, fd).run();
        // Polls every 50 ms for up to 200 rounds (10 s) until the file grows past the query, which
        // shows the reply has been written.
        for (int i = 0; i < 200 && tunnel.length() == length; i++) {
            Thread.sleep(50);
        }
        try {
            fd.close();
        } catch (RuntimeException e) {
            // The file is closed first; Robolectric's later descriptor release needs java.io opened on this JVM.
        }
        byte[] written = Files.readAllBytes(tunnel.toPath());
        // The reply packet begins right after the query, so only the bytes from offset length
        // onward are parsed.
        UdpPacket reply = DnsServeTask.parse(Arrays.copyOfRange(written, length, written.length), written.length - length);
        // The reply's ports are the query's ports swapped.
        assertEquals(40000, reply.dstPort);
        assertEquals(53, reply.srcPort);
        // The reply must echo the query's transaction ID.
        assertEquals(0x1234, ByteBuffer.wrap(reply.payload).getShort());
        return reply;
    }

    private static byte[] lastAddress(UdpPacket reply) {
        // Header offset 6 is the answer count, which must be 1. The single A record then ends the
        // payload, so its 4-byte address is the payload's last four bytes.
        assertEquals(1, ByteBuffer.wrap(reply.payload).getShort(6));
        return Arrays.copyOfRange(reply.payload, reply.payload.length - 4, reply.payload.length);
    }

    @Test
    public void answersQueriesByPolicy() throws Exception {
        UdpPacket blocked = ask("ads.bad.example");
        // The low nibble of byte 3 is the RCODE; 3 is NXDOMAIN. A blocked reply has no answers and
        // is 12 header bytes + 17 name bytes for "ads.bad.example" + 4 type/class bytes, so 33 in
        // total.
        assertEquals(3, blocked.payload[3] & 0x0F);
        assertEquals(0, ByteBuffer.wrap(blocked.payload).getShort(6));
        assertEquals(12 + 17 + 4, blocked.payload.length);

        assertArrayEquals(new byte[] {(byte) 192, 0, 2, 1}, lastAddress(ask("example.com")));
        // With safeSearch on, google.com is answered with the forcesafesearch.google.com address,
        // 192.0.2.3.
        assertArrayEquals(new byte[] {(byte) 192, 0, 2, 3}, lastAddress(ask("google.com")));

        // Editing policy_json reloads the filter through the prefs listener.
        setPolicy("{\"blockDomains\":[\"example.com\"],\"safeSearch\":false}");
        // The new policy blocks example.com and turns safe search off, so google.com now gets its
        // own address, 192.0.2.2.
        assertEquals(3, ask("example.com").payload[3] & 0x0F);
        assertArrayEquals(new byte[] {(byte) 192, 0, 2, 2}, lastAddress(ask("google.com")));
    }
}
