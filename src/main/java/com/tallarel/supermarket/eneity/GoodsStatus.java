/*
 * Holds three string-to-string maps named news, best and promote. The copy constructor shares the
 * same map objects with its source rather than copying their entries.
 */
package com.tallarel.supermarket.eneity;

import java.util.Map;

public class GoodsStatus {
	private Map<String, String> news;
	private Map<String, String> best;
	private Map<String, String> promote;

	public GoodsStatus() {
		super();
	}

	/**
	 * A change made to a map through the copy also shows in the original, because only the
	 * references are assigned.
	 */
	public GoodsStatus(GoodsStatus g) {
		this.news = g.news;
		this.best = g.best;
		this.promote = g.promote;
	}

	public Map<String, String> getNews() {
		return news;
	}

	public void setNews(Map<String, String> news) {
		this.news = news;
	}

	public Map<String, String> getBest() {
		return best;
	}

	public void setBest(Map<String, String> best) {
		this.best = best;
	}

	public Map<String, String> getPromote() {
		return promote;
	}

	public void setPromote(Map<String, String> promote) {
		this.promote = promote;
	}

}
