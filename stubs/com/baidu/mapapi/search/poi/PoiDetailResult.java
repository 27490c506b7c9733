// Stand-in for Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailResult, which is not served
// here: the answer to a POI detail search. The app never asks for one; its listener only names it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
