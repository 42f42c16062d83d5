/*
 * Serializable contract for objects that supply a picture URL; Image returns its Location.
 */
package ee.syrenor.network.api.markus.dto;

import java.io.Serializable;

public interface PictureData extends Serializable {
	
	String getPictureUrl();

}
