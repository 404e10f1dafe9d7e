package com.garmenex.pr.processor;

import com.garmenex.bc._3ps._3psConnectionManager;
import com.garmenex.bc._3ps.beans.PDataPacket;
import com.garmenex.bc._3ps.beans.TDataPacket;
import com.garmenex.bc._3ps.beans.XDataPacket;
import com.garmenex.logger.log4j.Logger;
import com.hazelcast.jet.core.AbstractProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Jet source processor that reads 3PS packets from the plain TCP socket that _3psConnectionManager
 * keeps for "host" ("port" opens it) and emits each one parsed, as an XDataPacket, PDataPacket or
 * TDataPacket. Records have a fixed length chosen by the header character in byte 0: X and P are
 * 32 bytes, T is 17. The two type bytes are decoded with the given charset.
 */
public class _3psStreamSocketP extends AbstractProcessor implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int TYPE_LENGTH = 2;
	private static final int DATA_PACKET_LENGTH = 32;
	private static final int TARE_PACKET_LENGTH = 17;
	private static final Logger _log = Logger.getLogger(_3psStreamSocketP.class);

	private String host;
	private int port;
	private transient Charset charset;
	private transient InputStream in;
	/**
	 * The record being read: set once its type bytes are in, filled when the rest has arrived.
	 */
	private byte[] record = null;
	private char header;
	private Object pendingItem = null;

	public _3psStreamSocketP(Map<String, Object> operatorConfig, Charset charset) {
		this.host = String.valueOf(operatorConfig.get("host"));
		this.port = Integer.parseInt(String.valueOf(operatorConfig.get("port")));
		this.charset = charset;
	}

	@Override
	protected void init(@Nonnull Context ctx) throws Exception {
		in = _3psConnectionManager.getInstance().setup(host, port).getInputStream();
	}

	/**
	 * Reads only what the socket already holds, so the call never blocks; an item refused by the
	 * outbox is offered again first.
	 */
	@Override
	public boolean complete() {
		try {
			if (pendingItem != null) {
				if (!tryEmit(pendingItem)) {
					return false;
				}
				pendingItem = null;
			}
			if (record == null && in.available() >= TYPE_LENGTH) {
				byte[] type = new byte[TYPE_LENGTH];
				readFully(type, 0, TYPE_LENGTH);
				header = new String(type, charset).charAt(0);
				int length = (header == 'T') ? TARE_PACKET_LENGTH
						: (header == 'X' || header == 'P') ? DATA_PACKET_LENGTH : 0;
				if (length == 0) {
					_log.error("_3psStreamSocketP -complete() -Host: " + host + " -Message: Unknown packet type: "
							+ new String(type, charset));
					return false;
				}
				record = new byte[length];
				System.arraycopy(type, 0, record, 0, TYPE_LENGTH);
			}
			if (record != null && in.available() >= record.length - TYPE_LENGTH) {
				readFully(record, TYPE_LENGTH, record.length - TYPE_LENGTH);
				Object packet = parse(header, record);
				record = null;
				if (!tryEmit(packet)) {
					pendingItem = packet;
				}
			}
		} catch (Exception exp) {
			_log.error("_3psStreamSocketP -complete() -Host: " + host + " -Message: Unable to read packet. -Error: "
					+ exp.getMessage());
		}
		return false;
	}

	@Override
	public boolean isCooperative() {
		return false;
	}

	private static Object parse(char header, byte[] record) {
		if (header == 'X') {
			XDataPacket packet = new XDataPacket();
			packet.parse(record);
			return packet;
		} else if (header == 'P') {
			PDataPacket packet = new PDataPacket();
			packet.parse(record);
			return packet;
		}
		TDataPacket packet = new TDataPacket();
		packet.parse(record);
		return packet;
	}

	private void readFully(byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int read = in.read(buffer, offset, length);
			if (read < 0) {
				throw new IOException("Connection closed by " + host);
			}
			offset += read;
			length -= read;
		}
	}
}
