/*
 * Checked parser error; getError returns the message, or "unknown" when the no-argument
 * constructor is used.
 */
package com.alritro.libhotel.parser;

public class OrbitzXmlException extends Exception {
	String message;

	public OrbitzXmlException() {
		message = "unknown";
	}
	
	public OrbitzXmlException( String message ) {
		super(message);
		this.message = message;
	}
	
	public String getError() {
		return message;
	}
}
