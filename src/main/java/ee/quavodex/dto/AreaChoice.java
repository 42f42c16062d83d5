/*
 * Adapts a TheatreArea to a picker entry that shows its id as text and its name.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.TheatreArea;

/**
 * One entry of the area picker: a theatre area, chosen by its id as text.
 */
public class AreaChoice extends BaseObject {

    private static final long serialVersionUID = 7135931846206250458L;
    private final TheatreArea area;

    public AreaChoice(TheatreArea area) {
        this.area = area;
    }

    public TheatreArea getArea() {
        return area;
    }

    public String getId() {
        // String.valueOf turns the area id into text, so an id of 12 gives "12"; area must not be
        // null, since every getter reads through it.
        return String.valueOf(area.getID());
    }

    public String getName() {
        return area.getName();
    }

    @Override
    public String toString() {
        return "AreaChoice{" +
                "id=" + getId() +
                ", name='" + getName() + '\'' +
                '}';
    }
}
