/*
 * Holds how an event is shown: presentation method, spoken language, up to two subtitle languages,
 * synopsis, a combined presentation-and-language label and event series names. Each getter returns
 * its stored value directly with no fallback, so any of them may be null.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Details extends BaseObject {

	private static final long serialVersionUID = 1373411113878343784L;

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private PresentationMethod PresentationMethod;
	/**
	 * A ready-made label kept as received; it is not built here from PresentationMethod and
	 * SpokenLanguage.
	 */
	private String             PresentationMethodAndSpokenLanguageName;
	private Language           SpokenLanguage;
	/**
	 * Subtitles take two fixed slots rather than a list, and either slot may be empty.
	 */
	private Language           SubtitleLanguage1;
	private Language           SubtitleLanguage2;
	private String             Synopsis;
	private String             EventSeriesNames;

	// =============================Getters & setters==================================================================

	public String getEventSeriesNames() {
		return EventSeriesNames;
	}

	/**
	 * The field shares its type's name. Java keeps types and variables apart, so this return type
	 * still means the class. Inside this class, though, a qualified name such as
	 * PresentationMethod.x would resolve to the field.
	 */
	public PresentationMethod getPresentationMethod() {
		return PresentationMethod;
	}

	public String getPresentationMethodAndSpokenLanguageName() {
		return PresentationMethodAndSpokenLanguageName;
	}

	public Language getSpokenLanguage() {
		return SpokenLanguage;
	}

	public Language getSubtitleLanguage1() {
		return SubtitleLanguage1;
	}

	public Language getSubtitleLanguage2() {
		return SubtitleLanguage2;
	}

	public String getSynopsis() {
		return Synopsis;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "Details{" +
				"PresentationMethod=" + PresentationMethod +
				", PresentationMethodAndSpokenLanguageName='" + PresentationMethodAndSpokenLanguageName + '\'' +
				", SpokenLanguage=" + SpokenLanguage +
				", SubtitleLanguage1=" + SubtitleLanguage1 +
				", SubtitleLanguage2=" + SubtitleLanguage2 +
				", Synopsis='" + Synopsis + '\'' +
				", EventSeriesNames='" + EventSeriesNames + '\'' +
				'}';
	}
}
