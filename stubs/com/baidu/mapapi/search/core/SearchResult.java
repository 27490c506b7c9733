// Stand-in for Baidu search SDK's com.baidu.mapapi.search.core.SearchResult, which is not served
// here: the base of every search answer, carrying its error code (NO_ERROR on success).
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        /** The search found an answer. */
        NO_ERROR,
        /** Nothing matched. */
        RESULT_NOT_FOUND,
        /** The search option lacked what the search needs (a location, a city, a keyword). */
        SEARCH_OPTION_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
