package com.garmenex.bc._3ps;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Process-wide cache that keeps one socket per host.
 */
public class _3psConnectionManager {

	private static _3psConnectionManager _3psInstance = null;
	private HashMap<String, Socket> socketMap = null;

	private _3psConnectionManager() {
		socketMap = new HashMap<String, Socket>();
	}

	public static synchronized _3psConnectionManager getInstance() {
		if (_3psInstance == null) {
			_3psInstance = new _3psConnectionManager();
		}
		return _3psInstance;
	}

	/**
	 * Sockets are keyed by host only, so a later call for the same host returns the cached socket
	 * even if the port differs, unless that socket has been closed, in which case it is replaced.
	 * A failed connect throws before anything is cached.
	 */
	public synchronized Socket setup(String host, int port) throws UnknownHostException, IOException {
		Socket socket = null;
		if (socketMap != null && socketMap.containsKey(host) && !socketMap.get(host).isClosed()) {
			socket = socketMap.get(host);
		} else {
			socket = new Socket(host, port);
			socketMap.put(host, socket);
		}
		return socket;
	}

}
