/*
 * Holds and converts a 32-byte binary reading packet with an error code, a battery reading, four
 * float values, a microsecond field and a timestamp, and is Serializable. parse reads a received
 * array into the fields, stopping after the error byte when that byte is nonzero. getNetworkPacket
 * emits the same fields at the same offsets. header, version, txId, packetType and timestamp live
 * in DataPacket; equals compares fields reflectively, hashCode uses txId only, and toString gives
 * a JSON-like line for logs.
 */
package com.garmenex.bc._3ps.beans;

import com.google.common.primitives.Bytes;
import com.garmenex.logger.log4j.Logger;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class XDataPacket extends DataPacket implements Serializable{
    private Logger _log = Logger.getLogger(XDataPacket.class);
    private int error;
    private int battery;
    private float value1;
    private float value2;
    private float value3;
    private float value4;
    private short usec;

    public XDataPacket() {}

    /**
     * packetType is left unset here; only parse assigns it, from bytes 0-1.
     */
    public XDataPacket(char header, char version, short txId, int error,int battery, float value1, float value2, float value3, float value4, short usec, long timestamp) {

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
     * Offsets: 0 header, 1 version, 2-3 txId as a little-endian short, 4 error, 5 battery, and
     * 6-9, 10-13, 14-17 and 18-21 value1 to value4 as little-endian floats. Then come 22-23 usec
     * in big-endian order and 24-31 timestamp as a little-endian long. At least 32 bytes are
     * needed, or only 5 when the error byte is nonzero.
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
        // Returning here leaves the remaining fields as they were, so an instance reused across
        // packets keeps the earlier packet's values alongside the new error code.
        if(this.error != 0) {
            _log.debug("Error in data apcket. Error Code - " + this.error);
            return;
        }

        // Decoding one byte through a default-charset String and taking its character code gives
        // the byte itself for ASCII input, e.g. 0x64 yields 100.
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
     * Concatenates 2+2+2+16+2+8 = 32 bytes in parse order, so a packet parsed with error 0 and
     * ASCII header and version bytes serializes back to the same bytes. Narrowing casts keep only
     * the low byte of error and battery, e.g. an error of 257 is written as 1.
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
    public int getUsec() {
        return usec;
    }

    public void setUsec(short usec) {
        this.usec = usec;
    }

    /**
     * True for any nonzero code, which are exactly the cases where parse stops at the error byte.
     */
    public boolean hasError(){
        if(error == 0)
            return false;
        else
            return true;
    }
    /**
     * Only txId feeds the hash, which keeps it consistent with the reflective equals: equal
     * packets always share a txId, while packets that differ elsewhere may collide.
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
     * Every value is quoted as a string, and error is reported as the hasError boolean, not the
     * code.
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
