// Stand-in for xUtils 2's HTTP error (the library is not served here): a failed connection or a reply that is not 2xx.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

}
