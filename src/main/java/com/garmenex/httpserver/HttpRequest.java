package com.garmenex.httpserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One received request: its headers and its body as text.
 */
public class HttpRequest {

	// com.sun.net.httpserver changes the case of header names, so lookups ignore case
	// ("fileName", "job_id", "noOfLines" find the header whatever case the client sent).
	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	private final String requestBody;

	HttpRequest(HttpExchange exchange) throws IOException {
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			// A header sent several times keeps all its values, comma-separated.
			headers.put(header.getKey(), String.join(",", header.getValue()));
		}

		try (InputStream in = exchange.getRequestBody()) {
			requestBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getRequestBody() {
		return requestBody;
	}
}
