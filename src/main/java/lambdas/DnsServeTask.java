/*
 * Reads raw IPv4 packets from the VPN tunnel, keeps only well-formed UDP datagrams to port 53, and
 * hands each to the service's dnsExecutor, so the read loop never waits on a lookup. parse checks
 * every header field against the read length before copying, so a short or malformed packet yields
 * null rather than an exception.
 */
package lambdas;

import ai.raltanor.filter.FilterVpnService;

import android.os.ParcelFileDescriptor;

import app.worker.core.TaskRunnable;

import filter.policy.UdpPacket;

import workmodel.Helpers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

/**
 * The tunnel's read loop: each read gives one IPv4 packet; UDP packets to port 53 are answered by
 * TaskRunnable kind 5 on the service's dnsExecutor, which writes the reply back into the tunnel.
 * Ends when the thread is interrupted, the stream ends or the descriptor is closed.
 */
public final class DnsServeTask implements Runnable {
    public final FilterVpnService service;
    /** The lambda's kind; the service starts this loop with 6. */
    public final int kind;
    public final ParcelFileDescriptor tunnel;

    public DnsServeTask(FilterVpnService service, int kind, ParcelFileDescriptor tunnel) {
        this.service = service;
        this.kind = kind;
        this.tunnel = tunnel;
    }

    @Override
    public void run() {
        // Both streams share the tunnel's descriptor: reads give packets the device sends, writes
        // to out are delivered back to it.
        FileInputStream in = new FileInputStream(tunnel.getFileDescriptor());
        FileOutputStream out = new FileOutputStream(tunnel.getFileDescriptor());
        // One buffer serves every read, so parse copies the fields it keeps before the next read
        // overwrites them.
        byte[] buffer = new byte[32767];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int length = in.read(buffer);
                if (length < 0) {
                    return;
                }
                UdpPacket packet = parse(buffer, length);
                // Non-UDP, malformed and non-DNS packets are dropped without a reply.
                if (packet != null && packet.dstPort == 53) {
                    service.dnsExecutor.execute(new TaskRunnable(service, packet, out, 5));
                }
            }
        } catch (IOException | RejectedExecutionException e) {
            // The descriptor was closed or the executor shut down: the tunnel was rebuilt or torn down.
        }
    }

    /** The UDP datagram in an IPv4 packet, or null for anything else or a truncated packet. */
    public static UdpPacket parse(byte[] buffer, int length) {
        if (length < 20 || (buffer[0] & 0xF0) != 0x40 || buffer[9] != 17) {
            return null;
        }
        // The low nibble counts 32-bit words: a first byte of 0x45 gives 5 * 4 = 20 bytes.
        int headerLength = (buffer[0] & 0x0F) * 4;
        if (headerLength < 20 || headerLength + 8 > length) {
            return null;
        }
        // UDP length includes its 8-byte header: 40 after a 20-byte IP header keeps payload bytes
        // 28 to 60.
        int udpLength = Helpers.readUnsignedShort(headerLength + 4, buffer);
        if (udpLength < 8 || headerLength + udpLength > length) {
            return null;
        }
        return new UdpPacket(Arrays.copyOfRange(buffer, 12, 16), Arrays.copyOfRange(buffer, 16, 20),
                Helpers.readUnsignedShort(headerLength, buffer), Helpers.readUnsignedShort(headerLength + 2, buffer),
                Arrays.copyOfRange(buffer, headerLength + 8, headerLength + udpLength));
    }
}
