/*
 * Abstract base that makes subclasses supply a string id and a name.
 */
package app.model.apollo;

import ee.syrenor.base.dto.BaseObject;

public abstract class NamedEntity extends BaseObject {
  private static final long serialVersionUID = -176270057927823461L;

  public abstract String getId();

  public abstract String getName();
}
