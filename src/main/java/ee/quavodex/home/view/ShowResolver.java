/*
 * Maps a Show to a string key, and finds a Show again by that key.
 */
package ee.quavodex.home.view;

import ee.syrenor.network.api.markus.dto.Show;

 public interface ShowResolver {
  public String getShowKey(Show show);
  public Show findShow(String showKey);

 }
