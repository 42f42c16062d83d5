/*
 * Contract for events that expose a tag and answer whether they belong to a given tag.
 */
package ee.syrenor.base.dto.event;

public interface BaseEvent {

    String getTag();

    boolean isFor(String tag);

}
