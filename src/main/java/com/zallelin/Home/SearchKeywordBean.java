package com.zallelin.Home;

/**
 * 搜索关键字 (a row of search_keyword_table)
 */
public class SearchKeywordBean {

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
