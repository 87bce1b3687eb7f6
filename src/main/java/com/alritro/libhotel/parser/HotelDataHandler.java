/*
 * Ends the chain: it has no next handler, and handle ignores the object.
 */
package com.alritro.libhotel.parser;

public class HotelDataHandler extends BaseHandler {
	public HotelDataHandler() {
		super(null);

		name = getClass().getName();
	}

	public void handle(Object obj) {
	}
}
