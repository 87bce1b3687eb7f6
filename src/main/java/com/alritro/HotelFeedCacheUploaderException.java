/*
 * Checked exception that carries the cache uploader's failures as messages.
 */
package com.alritro;

public class HotelFeedCacheUploaderException extends Exception {
	public HotelFeedCacheUploaderException() {
		super();
	}

	public HotelFeedCacheUploaderException(String string) {
		super(string);
	}
}
