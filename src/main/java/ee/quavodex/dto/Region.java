/*
 * Serializable pair of a numeric identifier and a name, with a no-argument constructor alongside
 * the full one.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;

public class Region extends BaseObject {
  /**
   * Public constant equal to zero that can be compared with a region ID.
   */
  public static final long ID_HARJUMAA = 0;

  private static final long serialVersionUID = 7152681563893692522L;
  private long ID;
  private String Name;

  public Region() {
  }

  public Region(final long ID, final String name) {
    this.ID = ID;
    Name = name;
  }

  @Override
  public String toString() {
    return "Region{" +
            "ID=" + ID +
            ", Name='" + Name + '\'' +
            '}';
  }
}
