/*
 * Ties a show's place together: the Theatre, the TheatreAuditorium and a combined display name.
 * Only the Theatre can be replaced after creation, through setTheatre; the auditorium and the
 * combined name keep their values, so replacing the theatre does not change the name.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Location extends BaseObject {

	private static final long serialVersionUID = -8737798214977185076L;

	private Theatre Theatre;
	private String TheatreAndAuditoriumName;
	private TheatreAuditorium TheatreAuditorium;

	public Theatre getTheatre(){
		return Theatre;
	}

	public String getTheatreAndAuditoriumName(){
		return TheatreAndAuditoriumName;
	}

	public TheatreAuditorium getTheatreAuditorium(){
		return TheatreAuditorium;
	}

	public void setTheatre(Theatre theatre) {
		this.Theatre = theatre;
	}

	@Override
	public String toString() {
		return "Location{"
				+ "TheatreAndAuditoriumName='" + TheatreAndAuditoriumName + '\''
				+ ", Theatre=" + Theatre
				+ ", TheatreAuditorium=" + TheatreAuditorium
				+ '}';
	}
}
