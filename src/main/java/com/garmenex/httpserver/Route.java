package com.garmenex.httpserver;

/**
 * A handler bound to one exact request path. Register it with {@link HttpServer#get(Route)} or
 * {@link HttpServer#post(Route)}.
 */
public abstract class Route extends HttpHandler {

	private final String path;

	public Route(String path) {
		this.path = path;
	}

	String getPath() {
		return path;
	}

	@Override
	public abstract void handle(HttpRequest request, HttpResponse response);
}
