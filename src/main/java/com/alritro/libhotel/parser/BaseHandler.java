/*
 * Base of a handler chain, where each handler keeps the next one to forward to.
 */
package com.alritro.libhotel.parser;

public abstract class BaseHandler {
	protected String name;

	protected BaseHandler next;

	public BaseHandler( BaseHandler next ) {
		this.next = next;
	}

	public abstract void handle( Object obj );
}
