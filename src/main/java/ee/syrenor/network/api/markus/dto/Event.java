/*
 * Holds one event as read from a serialized record: titles, synopsis, distributors, production
 * data, cast and directors, genres, ratings, media lists and show dates. Most getters return their
 * stored field or list as is. Callers therefore share the same list objects and must allow for
 * null. Two getters derive a value instead. getSneakPeekVideo sorts a copy of the videos with
 * VideoSorter and returns the first. getSynopsisCleaned passes the synopsis through
 * Strings.trimSafely.
 */
package ee.syrenor.network.api.markus.dto;

import app.markus.video.VideoSorter;
import app.util2.Strings;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class Event extends BaseObject {

	private static final long serialVersionUID = 6909930267856704578L;

	private ArrayList<Actor>             Cast;
	private ArrayList<Actor>             Directors;
	private ArrayList<ContentDescriptor> ContentDescriptors;
	private ArrayList<GalleryImage>      Gallery;
	private ArrayList<Image>             Images;
	private ArrayList<Link>              Links;
	private ArrayList<Genre>             Genres;
	private ArrayList<ShowDate>          ShowDates;
	private ArrayList<Video>             Videos;

	/**
	 * Rating and UserRating share their types' names. The declarations still work, but inside this
	 * class a qualified name such as Rating.x would resolve to the field, not the type.
	 */
	private Rating     Rating;
	private UserRating UserRating;
	private String     Synopsis;
	private String     Title;
	private String     OriginalTitle;
	private String     LocalDistributorName;
	private String     GlobalDistributorName;
	private String     ProductionCompanyNames;
	/**
	 * The release date is kept as the raw string received and is not parsed here.
	 */
	private String     dtLocalRelease;
	private String     GenreNames;

	/**
	 * These primitives read 0 when their keys are absent; ProductionYear 0 and LengthInMinutes 0
	 * are then indistinguishable from real zeros.
	 */
	private long ID;
	private int  UIPresentationScope;
	private int  ProductionYear;
	private int  LengthInMinutes;
	private int  EventType;

	public ArrayList<Actor> getCast() { return Cast; }

	public ArrayList<ContentDescriptor> getContentDescriptors() { return ContentDescriptors; }

	public ArrayList<Actor> getDirectors() {
		return Directors;
	}

	public String getDtLocalRelease() { return dtLocalRelease; }

	public int getEventType() {
		return EventType;
	}

	public ArrayList<GalleryImage> getGallery() {
		return Gallery;
	}

	public String getGenreNames() {
		return GenreNames;
	}

	public ArrayList<Genre> getGenres() {
		return Genres;
	}

	public String getGlobalDistributorName() {
		return GlobalDistributorName;
	}

	public long getID() {
		return ID;
	}

	public ArrayList<Image> getImages() {
		return Images;
	}

	public int getLengthInMinutes() {
		return LengthInMinutes;
	}

	public ArrayList<Link> getLinks() {
		return Links;
	}

	public String getLocalDistributorName() {
		return LocalDistributorName;
	}

	public String getOriginalTitle() {
		return OriginalTitle;
	}

	public String getProductionCompanyNames() {
		return ProductionCompanyNames;
	}

	public int getProductionYear() {
		return ProductionYear;
	}

	public Rating getRating() {
		return Rating;
	}

	public ArrayList<ShowDate> getShowDates() {
		return ShowDates;
	}

	public Video getSneakPeekVideo() {

		// A null list and an empty list both give null, which also avoids get(0) failing on an
		// empty list.
		if (Videos == null || Videos.size() == 0) return null;

		// Sort a copy so the original list keeps its order
		ArrayList<Video> videos = new ArrayList<>(Videos);
		// VideoSorter's order alone decides the pick. With three videos, whichever it places at
		// index 0 is returned.
		VideoSorter.sortVideos(videos);
		return videos.get(0);
	}

	public String getSynopsis() {
		return Synopsis;
	}

	public String getSynopsisCleaned() {
		// Only this view is trimmed; the stored Synopsis is not changed, so getSynopsis still
		// returns the raw text.
		return Strings.trimSafely(Synopsis);
	}

	public String getTitle() {
		return Title;
	}

	public int getUIPresentationScope() {
		return UIPresentationScope;
	}

	public UserRating getUserRating() { return UserRating; }

	public ArrayList<Video> getVideos() {
		return Videos;
	}

	@Override
	public String toString() {
		// Nested lists print through their own toString, so the output grows with every cast
		// member, image and show date. Links is labelled "links" here.
		return "Event{" +
				"ID=" + ID +
				", Title='" + Title + '\'' +
				", OriginalTitle='" + OriginalTitle + '\'' +
				", LocalDistributorName='" + LocalDistributorName + '\'' +
				", GlobalDistributorName='" + GlobalDistributorName + '\'' +
				", ProductionCompanyNames='" + ProductionCompanyNames + '\'' +
				", Synopsis='" + Synopsis + '\'' +
				", UIPresentationScope=" + UIPresentationScope +
				", Cast=" + Cast +
				", Directors=" + Directors +
				", UserRating=" + UserRating +
				", EventType=" + EventType +
				", LengthInMinutes=" + LengthInMinutes +
				", ProductionYear=" + ProductionYear +
				", dtLocalRelease='" + dtLocalRelease + '\'' +
				", Rating=" + Rating +
				", GenreNames='" + GenreNames + '\'' +
				", Genres=" + Genres +
				", ContentDescriptors=" + ContentDescriptors +
				", Gallery=" + Gallery +
				", Images=" + Images +
				", links=" + Links +
				", Videos=" + Videos +
				", ShowDates=" + ShowDates +
				'}';
	}
}
