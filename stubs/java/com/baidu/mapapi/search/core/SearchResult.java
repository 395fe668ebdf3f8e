// Stand-in for the Baidu search SDK's result base (the SDK is not served here): with no map server every result says RESULT_NOT_FOUND.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

}
