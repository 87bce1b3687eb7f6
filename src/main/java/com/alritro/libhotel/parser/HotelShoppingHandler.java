/*
 * Forwards each object to a next handler, taken from the HotelData queue when this handler is
 * constructed.
 */
package com.alritro.libhotel.parser;

public class HotelShoppingHandler extends BaseHandler {
	public HotelShoppingHandler() {
		super(HandlerKeeper.getInstance().getHandler(HandlerKeeper.HOTEL_DATA));

		name = getClass().getName();
	}

	public void handle( Object obj ) {
		next.handle(obj);
	}
}
