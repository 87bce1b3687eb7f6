/*
 * Holds one shared registry of handler queues, one queue per handler kind, created on the first
 * getInstance call. setHandler appends handlers to a queue and getHandler takes them out first-in,
 * first-out.
 */
package com.alritro.libhotel.parser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HandlerKeeper {
	private static HandlerKeeper instance = null;

	private HashMap<String, List<BaseHandler>> handlers = new HashMap<String, List<BaseHandler>>(5);
	protected static final String HOTEL_SHOPPING = "HotelShopping";
	protected static final String HOTEL_DATA = "HotelData";

	private HandlerKeeper() {
		handlers.put(HOTEL_SHOPPING, Collections.synchronizedList(new LinkedList<BaseHandler>()));
		handlers.put(HOTEL_DATA, Collections.synchronizedList(new LinkedList<BaseHandler>()));
	}

	public static HandlerKeeper getInstance() {
		if (instance == null) {
			instance = new HandlerKeeper();
		}

		return instance;
	}

	public void setHandler( String handlerName, BaseHandler hnd ) {
		handlers.get(handlerName).add(hnd);
	}

	public BaseHandler getHandler( String handlerName ) {
		// Removes the handler it returns, so each registered handler is handed out only once; an
		// empty queue throws IndexOutOfBoundsException.
		return handlers.get(handlerName).remove(0);
	}
}
