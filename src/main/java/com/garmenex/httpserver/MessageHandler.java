/*
 * Replies to every request with the status code and body fixed at construction; the one-argument
 * form uses status 200.
 */
package com.garmenex.httpserver;

public class MessageHandler extends HttpHandler {

	private String body;

	private int code;

	public MessageHandler(String message) throws HttpException {
		this(200, message);
	}

	public MessageHandler(int code, String message) throws HttpException {

		this.body = message;
		this.code = code;
	}

	@Override
	public void handle(HttpRequest req, HttpResponse resp) {

		resp.message(code, body);
	}
}
