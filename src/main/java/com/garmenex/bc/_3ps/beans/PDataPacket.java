/*
 * Decodes and encodes a fixed 32-byte binary sensor packet carrying an error code, a battery
 * reading, four floats, a microsecond field and a timestamp. parse fills the fields from a
 * received byte array, together with header, version, txId, packetType and timestamp inherited
 * from DataPacket. getNetworkPacket writes them back at the same offsets, so an error-free packet
 * with ASCII header and version bytes round-trips. Equality compares fields by reflection, hashing
 * uses txId alone, and toString renders a JSON-like summary for logging.
 */
package com.garmenex.bc._3ps.beans;

import com.google.common.primitives.Bytes;
import com.garmenex.logger.log4j.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PDataPacket extends DataPacket {

    private Logger _log = Logger.getLogger(PDataPacket.class.getName());

    private int error;
    private int battery;
    private float value1;
    private float value2;
    private float value3;
    private float value4;
    private short usec;

    public PDataPacket() {}

    public PDataPacket(char header, char version, short txId, int error,int battery, float value1, float value2, float value3, float value4, short usec, long timestamp) {

        this.header=header;
        this.version=version;
        this.txId=txId;
        this.error=error;
        this.battery=battery;
        this.value1=value1;
        this.value2=value2;
        this.value3=value3;
        this.value4=value4;
        this.usec=usec;
        this.timestamp=timestamp;
    }

    /**
     * Layout: bytes 0-1 are the header and version characters, 2-3 txId, 4 error, 5 battery, 6-21
     * value1 to value4 as 32-bit floats, 22-23 usec and 24-31 timestamp. Multi-byte fields are
     * little-endian except usec, which uses ByteBuffer's default big-endian order. The array must
     * hold at least 32 bytes, or 5 when the error byte is nonzero; otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void parse(byte[] dataPacket) {

        //Parse the type, header and Version
        packetType = new String(new byte[]{dataPacket[0], dataPacket[1]}, 0, 2);
        this.header = packetType.charAt(0);
        this.version = packetType.charAt(1);
        //Parse the txId
        this.txId = ByteBuffer.wrap(new byte[]{dataPacket[2], dataPacket[3]}).order(ByteOrder.LITTLE_ENDIAN).getShort();
        //Error parsing
        this.error = hex2decimal(bytesToHex(new byte[]{dataPacket[4]}));
        // A nonzero error ends parsing early, so battery, values, usec and timestamp keep whatever
        // they held before, which is zero on a new instance.
        if(this.error != 0) {
            _log.debug("Error in data packet. Error Code - " + this.error);
            return;
        }
        // The battery byte is decoded as a one-character string in the default charset and the
        // character code is kept; for an ASCII byte this is the byte value, e.g. 0x41 gives 65.
        this.battery = (new String(new byte[]{dataPacket[5]})).charAt(0);
        //Parsing Value1
        this.value1 = ByteBuffer.wrap(new byte[]{dataPacket[6], dataPacket[7], dataPacket[8], dataPacket[9]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        //Parsing Value2
        this.value2 = ByteBuffer.wrap(new byte[]{dataPacket[10], dataPacket[11], dataPacket[12], dataPacket[13]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        //Parsing Value3
        this.value3 = ByteBuffer.wrap(new byte[]{dataPacket[14], dataPacket[15], dataPacket[16], dataPacket[17]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        //Parsing Value4
        this.value4 = ByteBuffer.wrap(new byte[]{dataPacket[18], dataPacket[19], dataPacket[20], dataPacket[21]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        //Parsing usec
        this.usec = ByteBuffer.wrap(new byte[]{dataPacket[22], dataPacket[23]}).getShort();
        //Parsing Timestamp
        this.timestamp =  ByteBuffer.wrap(new byte[]{dataPacket[24], dataPacket[25], dataPacket[26], dataPacket[27], dataPacket[28], dataPacket[29], dataPacket[30], dataPacket[31]}).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * Reassembles the parse layout by concatenating 2+2+2+16+2+8 = 32 bytes. error and battery are
     * narrowed to one byte each, so a battery of 300 is written as 44, and header and version keep
     * only their low 8 bits.
     */
    public byte[] getNetworkPacket() {

        byte[] rawDataPacket = new byte[32];

        rawDataPacket = Bytes.concat(
                new byte[]{(byte) getHeader(), (byte) getVersion()},
                ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(getTxId()).array(),
                new byte[]{(byte) getError(), (byte) getBattery()},
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getValue1()).array(),
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getValue2()).array(),
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getValue3()).array(),
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getValue4()).array(),
                ByteBuffer.allocate(2).putShort((short) getUsec()).array(),
                ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(getTimestamp()).array()
        );

        return rawDataPacket;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public float getValue1() {
        return value1;
    }

    public void setValue1(float value1) {
        this.value1 = value1;
    }

    public float getValue2() {
        return value2;
    }

    public void setValue2(float value2) {
        this.value2 = value2;
    }

    public float getValue3() {
        return value3;
    }

    public void setValue3(float value3) {
        this.value3 = value3;
    }
    public float getValue4() {
        return value4;
    }

    public void setValue4(float value4) {
        this.value4 = value4;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUsec() {
        return usec;
    }

    public void setUsec(short usec) {
        this.usec = usec;
    }

    /**
     * Any nonzero code counts as an error, matching the early return in parse.
     */
    public boolean hasError(){
        if(error == 0)
            return false;
        else
            return true;
    }

    /**
     * Hashes only txId; this stays consistent with the reflective equals, since objects equal in
     * every field share a txId.
     */
    public int hashCode(){
        return new HashCodeBuilder(17,31).
                append(getTxId()).
                toHashCode();
    }

    public boolean equals(Object obj){
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * Every value is quoted as a string, and error is shown as the boolean from hasError rather
     * than the numeric code.
     */
    public String   toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");

        builder.append("\"txId\": "      + "\"" + getTxId() + "\", ");
        builder.append("\"packetType\": " + "\"" + getPacketType() + "\", ");
        builder.append("\"header\": "    + "\"" + getHeader() + "\", ");
        builder.append("\"version\": "   + "\"" + getVersion() + "\", ");
        builder.append("\"battery\": " + "\"" + getBattery() + "\", ");
        builder.append("\"value1\": " + "\"" + getValue1() + "\", ");
        builder.append("\"value2\": " + "\"" + getValue2() + "\", ");
        builder.append("\"value3\": " + "\"" + getValue3() + "\", ");

        builder.append("\"usec\": " + "\"" + getUsec() + "\", ");
        builder.append("\"timestamp\":"+ "\"" + getTimestamp() + "\", ");
        builder.append("\"error\": " + "\"" + hasError() + "\"");

        builder.append(" }");

        return builder.toString();
    }
}
