/*
 * Paging counts from a list response: total results and results per page. Both are boxed Integers,
 * so they stay null when the response leaves them out.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

public class PageInfo extends BaseObject {
	private static final long	serialVersionUID	= 6051158588915777610L;

	@Expose
	private Integer totalResults;
	@Expose
	private Integer resultsPerPage;

	/**
	 * Returns the boxed value; unboxing a null result into an int throws NullPointerException.
	 */
	public Integer getResultsPerPage() {
		return resultsPerPage;
	}

	public Integer getTotalResults() {
		return totalResults;
	}

	public void setResultsPerPage(Integer resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	public void setTotalResults(Integer totalResults) {
		this.totalResults = totalResults;
	}

	@Override
	public String toString() {
		return "PageInfo{" +
			"totalResults=" + totalResults +
			", resultsPerPage=" + resultsPerPage +
			'}';
	}
}
