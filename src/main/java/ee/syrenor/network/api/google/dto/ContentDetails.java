/*
 * Plain holder for a video's content details: duration, dimension, definition, caption and
 * licensing flag. It has getters, setters and a toString that lists every field, and it extends
 * BaseObject.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

public class ContentDetails extends BaseObject {

	private static final long	serialVersionUID	= -8321000227435301002L;

	/**
	 * With a Gson built by excludeFieldsWithoutExposeAnnotation, only fields marked Expose are
	 * read and written.
	 */
	@Expose
	private String duration;
	@Expose
	private String dimension;
	@Expose
	private String definition;
	@Expose
	private String caption;
	/**
	 * Boxed so that a missing value stays null instead of defaulting to false.
	 */
	@Expose
	private Boolean licensedContent;

	public String getCaption() {
		return caption;
	}

	public String getDefinition() {
		return definition;
	}

	public String getDimension() {
		return dimension;
	}

	/**
	 * Returns the raw duration string without parsing it; any conversion is left to callers.
	 */
	public String getDuration() {
		return duration;
	}

	public Boolean getLicensedContent() {
		return licensedContent;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setLicensedContent(Boolean licensedContent) {
		this.licensedContent = licensedContent;
	}

	@Override
	public String toString() {
		return "ContentDetails{" +
			"duration='" + duration + '\'' +
			", dimension='" + dimension + '\'' +
			", definition='" + definition + '\'' +
			", caption='" + caption + '\'' +
			", licensedContent=" + licensedContent +
			'}';
	}
}
