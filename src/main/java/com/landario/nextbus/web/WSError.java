/*
 * Keeps its own message field: getMessage returns only what setMessage stored, and null until
 * then.
 */
package com.landario.nextbus.web;

/**
 * A failed web service call: no answer, or a fault.
 */
public class WSError extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
