/*
 * Holds one datagram's source and destination addresses and its payload as byte arrays, and both
 * ports as ints. The constructor stores the arrays as passed, without copying, so later changes to
 * them show through this object. hashCode and toString read the array contents.
 */
package filter.policy;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import util.StringConcat;

public final class UdpPacket {
    public final byte[] srcAddr;
    public final byte[] dstAddr;
    public final int srcPort;
    public final int dstPort;
    public final byte[] payload;

    public UdpPacket(byte[] srcAddr, byte[] dstAddr, int srcPort, int dstPort, byte[] payload) {
        this.srcAddr = srcAddr;
        this.dstAddr = dstAddr;
        this.srcPort = srcPort;
        this.dstPort = dstPort;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UdpPacket)) {
            return false;
        }
        UdpPacket udpPacket = (UdpPacket) other;
        return Intrinsics.areEqual(this.srcAddr, udpPacket.srcAddr) && Intrinsics.areEqual(this.dstAddr, udpPacket.dstAddr) && this.srcPort == udpPacket.srcPort && this.dstPort == udpPacket.dstPort && Intrinsics.areEqual(this.payload, udpPacket.payload);
    }

    @Override
    public final int hashCode() {
        // Worked example: with all three arrays null, each hashing to 0, srcPort 1 and dstPort 2,
        // the steps give 0, 0, 31 and (2+31)*31 = 1023, so the result is 1023.
        int hash = Arrays.hashCode(this.srcAddr) * 31;
        int hash2 = (Arrays.hashCode(this.dstAddr) + hash) * 31;
        int hash3 = (Integer.hashCode(this.srcPort) + hash2) * 31;
        int hash4 = (Integer.hashCode(this.dstPort) + hash3) * 31;
        return Arrays.hashCode(this.payload) + hash4;
    }

    @Override
    public final String toString() {
        // Arrays print element by element as signed bytes, so an address byte of 0xC0 shows as
        // -64.
        String arrays = Arrays.toString(this.srcAddr);
        String arrays2 = Arrays.toString(this.dstAddr);
        String arrays3 = Arrays.toString(this.payload);
        StringBuilder sb = new StringBuilder("Udp(srcAddr=");
        sb.append(arrays);
        sb.append(", dstAddr=");
        sb.append(arrays2);
        sb.append(", srcPort=");
        sb.append(this.srcPort);
        sb.append(", dstPort=");
        sb.append(this.dstPort);
        sb.append(", payload=");
        return StringConcat.concat(sb, arrays3, ")");
    }
}
