package com.garmenex.httpserver;

/**
 * Answers one HTTP request: reads the {@link HttpRequest} and fills the {@link HttpResponse},
 * which the {@link HttpServer} then sends back to the client.
 */
public abstract class HttpHandler {

	public abstract void handle(HttpRequest req, HttpResponse resp);
}
