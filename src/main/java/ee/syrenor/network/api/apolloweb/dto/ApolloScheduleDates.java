/*
 * Wraps a list of date strings read from the JSON key "Dates"; toString reports only how many
 * dates there are.
 */
package ee.syrenor.network.api.apolloweb.dto;

import com.google.gson.annotations.SerializedName;

import app.util2.Strings;

import java.io.Serializable;
import java.util.ArrayList;

public class ApolloScheduleDates implements Serializable {
	private static final long	serialVersionUID	= -9003128341882415949L;
	/**
	 * Gson maps the capitalised JSON key onto this lower-case field.
	 */
	@SerializedName("Dates")
	private ArrayList<String> dates;

	public ApolloScheduleDates() {
	}

	/**
	 * Keeps the given list reference as is, without copying it.
	 */
	public ApolloScheduleDates(ArrayList<String> dates) {
		this.dates = dates;
	}

	public ArrayList<String> getDates() {
		return dates;
	}

	@Override
	public String toString() {
		return "ApolloScheduleDates{" +
			"dates=" + Strings.sizeOrZero(dates) +
			'}';
	}
}
