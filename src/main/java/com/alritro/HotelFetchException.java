/*
 * Checked exception that carries the hotel fetch tool's failures as messages.
 */
package com.alritro;

public class HotelFetchException extends Exception {
	public HotelFetchException() {
		super();
	}

	public HotelFetchException(String string) {
		super(string);
	}
}
