// Stand-in for xUtils 2's HTTP request (the library is not served here): only its method name is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}

}
