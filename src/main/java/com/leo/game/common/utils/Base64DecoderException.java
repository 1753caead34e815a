/*
 * Checked exception that carries an optional message and no other state.
 */
package com.leo.game.common.utils;

public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String s) {
		super(s);
	}
}
