/*
 * Holds a list of news articles, exposing it unchanged; toString prints only the list's size, so
 * large responses stay short in logs.
 */
package ee.syrenor.network.api.apolloweb.dto;

import app.util2.Strings;

import java.io.Serializable;
import java.util.ArrayList;

public class ApolloNews implements Serializable {
	private static final long	serialVersionUID	= 5950153073633361748L;

	private ArrayList<NewsArticle> News;

	public ArrayList<NewsArticle> getNewsArticles() {
		return News;
	}

	@Override
	public String toString() {
		return "ApolloNews{" +
			"newsArticles=" + Strings.sizeOrZero(News) +
			'}';
	}
}
