package com.garmenex.httpserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to one request, filled by a handler: status code (200 unless set), body, mime type
 * (JSON unless set) and extra headers.
 */
public class HttpResponse {

	private int code = 200;

	private String body = "";

	private String mimeType = "application/json";

	private final Map<String, String> headers = new LinkedHashMap<>();

	HttpResponse() {
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Sets the status code and the body at once.
	 */
	public void message(int code, String body) {
		this.code = code;
		this.body = body;
	}

	int getCode() {
		return code;
	}

	String getBody() {
		return body;
	}

	String getMimeType() {
		return mimeType;
	}

	Map<String, String> getHeaders() {
		return headers;
	}
}
