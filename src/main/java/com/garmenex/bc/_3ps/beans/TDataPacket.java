/*
 * Decodes and encodes a short binary packet carrying a one-byte sensor parameter, a float tare
 * value and a timestamp, optionally preceded by a source-id byte. The private isTaredEnabled flag,
 * false on construction, chooses between a 17-byte layout and an 18-byte layout in both parse and
 * getNetworkPacket. The two methods therefore match only while they see the same flag value.
 * Header, version, txId, packetType and timestamp are fields inherited from DataPacket; equality
 * is reflective over the fields, and hashing uses txId only.
 */
package com.garmenex.bc._3ps.beans;

import com.google.common.primitives.Bytes;
import com.garmenex.logger.log4j.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TDataPacket extends DataPacket{

    private Logger _log = Logger.getLogger(TDataPacket.class.getName());

    private char sensorParam;
    private float tareValue;
    private int sourceId;
    private boolean isTaredEnabled = false;


    public TDataPacket() {

    }

    public TDataPacket(char header, char version, short txId, int sourceId, char sensorParam, float tareValue, long timestamp) {

        this.header = header;
        this.version= version;
        // Derives packetType the way parse does, from the header and version characters narrowed
        // to bytes and decoded in the default charset, so constructed and parsed packets carry the
        // same kind of type string.
        this.packetType = new String(new byte[]{(byte)header,(byte)version}, 0, 2);
        this.txId=txId;
        this.sourceId=sourceId;
        this.sensorParam=sensorParam;
        this.tareValue=tareValue;
        this.timestamp=timestamp;
    }

    /**
     * Bytes 0-1 are the header and version, 2-3 the little-endian txId and 4 the sensor parameter;
     * the rest depends on isTaredEnabled. The input needs at least 17 bytes, or 18 with the flag
     * set.
     */
    public void parse(byte[] dataPacket) {

        //Parse the type, header and Version
        packetType = new String(new byte[]{dataPacket[0], dataPacket[1]}, 0, 2);
        this.header = packetType.charAt(0);
        this.version = packetType.charAt(1);
        //Parse the txId
        this.txId = ByteBuffer.wrap(new byte[]{dataPacket[2], dataPacket[3]}).order(ByteOrder.LITTLE_ENDIAN).getShort();
        _log.debug("T Packet - Sensor Id:"+this.txId);
        //Get Sensor Parameter
        this.sensorParam = (char) dataPacket[4];
        // With the flag set, a source-id byte at offset 5 moves the tare value to bytes 6-9 and
        // the timestamp to 10-17. Otherwise the tare value is at 5-8, the timestamp at 9-16, and
        // sourceId is left unchanged.
        if(isTaredEnabled){
            //Get Source Id
            this.sourceId = (new String(new byte[]{dataPacket[5]})).charAt(0);
            this.tareValue = ByteBuffer.wrap(new byte[]{dataPacket[6], dataPacket[7], dataPacket[8], dataPacket[9]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            this.timestamp =  ByteBuffer.wrap(new byte[]{dataPacket[10], dataPacket[11], dataPacket[12], dataPacket[13], dataPacket[14], dataPacket[15], dataPacket[16], dataPacket[17]}).order(ByteOrder.LITTLE_ENDIAN).getLong();
        }else{
            //Parsing TareValue
            this.tareValue = ByteBuffer.wrap(new byte[]{dataPacket[5], dataPacket[6], dataPacket[7], dataPacket[8]}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            //Parsing Timestamp
            this.timestamp =  ByteBuffer.wrap(new byte[]{dataPacket[9], dataPacket[10], dataPacket[11], dataPacket[12], dataPacket[13], dataPacket[14], dataPacket[15], dataPacket[16]}).order(ByteOrder.LITTLE_ENDIAN).getLong();
        }
    }

    public char getSensorParam() {
        return sensorParam;
    }

    public void setSensorParam(char sensorParam) {
        this.sensorParam = sensorParam;
    }

    public float getTareValue() {
        return tareValue;
    }

    public void setTareValue(float tareValue) {
        this.tareValue = tareValue;
    }

    /**
     * Writes 2+2+1+4+8 = 17 bytes, or 18 with the source-id byte when isTaredEnabled is set,
     * mirroring parse. sourceId is narrowed to its low 8 bits.
     */
    public byte[] getNetworkPacket() {

        byte[] rawDataPacket = new byte[32];
        if(isTaredEnabled) {
            rawDataPacket = Bytes.concat(
                    new byte[]{(byte) getHeader(), (byte) getVersion()},
                    ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(getTxId()).array(),
                    new byte[]{(byte) getSensorParam()},
                    new byte[]{(byte) getSourceId()},
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getTareValue()).array(),
                    ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(getTimestamp()).array()
            );
        }else{
            rawDataPacket = Bytes.concat(
                    new byte[]{(byte) getHeader(), (byte) getVersion()},
                    ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(getTxId()).array(),
                    new byte[]{(byte) getSensorParam()},
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(getTareValue()).array(),
                    ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(getTimestamp()).array()
            );
        }

        return rawDataPacket;
    }


    public int hashCode(){
        return new HashCodeBuilder(17,31).
                append(getTxId()).
                toHashCode();
    }

    public boolean equals(Object obj){
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    public String   toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");

        builder.append("\"txId\": "      + "\"" + getTxId() + "\", ");
        builder.append("\"packetType\": " + "\"" + getPacketType() + "\", ");
        builder.append("\"header\": "    + "\"" + getHeader() + "\", ");
        builder.append("\"version\": "   + "\"" + getVersion() + "\", ");
        builder.append("\"sensorParam\": " + "\"" + getSensorParam() + "\", ");
        builder.append("\"tareValue\": " + "\"" + getTareValue() + "\", ");
        builder.append("\"sourceId\": " + "\"" + getSourceId() + "\", ");
        builder.append("\"timestamp\":"+ "\"" + getTimestamp() + "\", ");
        builder.append("\"error\": " + "\"" + hasError() + "\"");

        builder.append(" }");

        return builder.toString();
    }

    /**
     * This format has no error byte, so toString reports error as false for every packet of this
     * type.
     */
    public boolean hasError() {
        return false;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
