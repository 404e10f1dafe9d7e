package com.garmenex.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.garmenex.logger.log4j.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Small HTTP server on top of the JDK's com.sun.net.httpserver. Routes are registered per method
 * with {@link #get(Route)} and {@link #post(Route)} and matched on the exact request path; a
 * request that matches no route is answered 404.
 */
public class HttpServer {

	private static final Logger _log = Logger.getLogger(HttpServer.class);

	private final int port;

	// request method -> exact path -> route
	private final Map<String, Map<String, Route>> routes = new HashMap<>();

	public HttpServer(int port) {
		this.port = port;
	}

	public void get(Route route) {
		addRoute("GET", route);
	}

	public void post(Route route) {
		addRoute("POST", route);
	}

	private void addRoute(String method, Route route) {
		routes.computeIfAbsent(method, m -> new HashMap<>()).put(route.getPath(), route);
	}

	/**
	 * Starts listening on the port and blocks the calling thread while the server runs. Requests are
	 * served concurrently by a thread pool.
	 */
	public void run() {
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer
					.create(new InetSocketAddress(port), 0);
			server.createContext("/", this::dispatch);
			server.setExecutor(executor);
			server.start();
			_log.info("HttpServer -run() -listening on port " + port);

			// Nothing stops the server: this waits as long as the process lives.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (IOException e) {
			executor.shutdown();
			_log.error("HttpServer -run() -unable to start on port " + port + " -Message " + e.getMessage(), e);
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();

		HttpResponse response = new HttpResponse();
		try {
			HttpRequest request = new HttpRequest(exchange);

			HttpHandler handler = null;
			Map<String, Route> methodRoutes = routes.get(method);
			if (methodRoutes != null) {
				handler = methodRoutes.get(path);
			}
			if (handler == null) {
				handler = new MessageHandler(404, "Not Found");
			}
			handler.handle(request, response);
		} catch (Exception e) {
			_log.error("HttpServer -dispatch() -" + method + " " + path + " -Message " + e.getMessage(), e);
			response = new HttpResponse();
			response.message(500, "Internal Server Error");
		}
		send(exchange, response);
	}

	private void send(HttpExchange exchange, HttpResponse response) throws IOException {
		try {
			exchange.getResponseHeaders().set("Content-Type", response.getMimeType());
			for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			}

			byte[] body = response.getBody() == null ? new byte[0]
					: response.getBody().getBytes(StandardCharsets.UTF_8);
			// -1 tells the exchange there is no body.
			exchange.sendResponseHeaders(response.getCode(), body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}
}
