// Stand-in for Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCodeResult, which is not served
// here: the answer to a forward geocode (address to point). The app only reads its error code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
