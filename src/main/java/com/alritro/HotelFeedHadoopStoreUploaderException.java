/*
 * Checked exception that carries the socket uploader's failures as messages.
 */
package com.alritro;

public class HotelFeedHadoopStoreUploaderException extends Exception {
	public HotelFeedHadoopStoreUploaderException() {
		super();
	}

	public HotelFeedHadoopStoreUploaderException(String string) {
		super(string);
	}
}
