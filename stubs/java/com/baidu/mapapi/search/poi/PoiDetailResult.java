// Stand-in for the Baidu search SDK's POI detail result (the SDK is not served here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
