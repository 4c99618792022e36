/*
 * A checked exception that carries only a detail message, passed straight to Exception.
 */
package com.evlerio.airkan.common;

public class AirkanException extends Exception {
	private static final long serialVersionUID = 8354105813077069108L;

	public AirkanException(String detailMessage) {
		super(detailMessage);
	}
}
