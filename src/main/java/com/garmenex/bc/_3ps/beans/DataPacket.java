package com.garmenex.bc._3ps.beans;

import java.io.Serializable;

/**
 * Common part of the 3PS sensor packets: the two type characters (header and version), the
 * transmitter id, the packet type string and the timestamp. Each subclass reads and writes its own
 * byte layout.
 */
public abstract class DataPacket implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    protected char header;
    protected char version;
    protected short txId;
    protected String packetType;
    protected long timestamp;

    public DataPacket() {}

    /**
     * Fills the fields from the raw bytes of one packet.
     */
    public abstract void parse(byte[] dataPacket);

    /**
     * Builds the raw bytes of this packet.
     */
    public abstract byte[] getNetworkPacket();

    public abstract boolean hasError();

    public char getHeader() {
        return header;
    }

    public char getVersion() {
        return version;
    }

    public short getTxId() {
        return txId;
    }

    /**
     * The two type characters as parse read them; null until a packet has been parsed, unless a
     * subclass constructor sets it.
     */
    public String getPacketType() {
        return packetType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Two upper-case hex digits per byte, in array order. Example: {0x0A, (byte) 0xFF} gives
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads a hex string, in either case, as an unsigned number. Example: "FF" gives 255. A string
     * that is not hex, or exceeds int range, throws NumberFormatException.
     */
    public static int hex2decimal(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
