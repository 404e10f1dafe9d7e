package com.garmenex.httpserver;

/**
 * Checked exception of the HTTP server's handlers.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
}
