/*
 * Contract for objects that supply a display name, resolved with an Android Context.
 */
package ee.quavodex.dto;

import android.content.Context;

public interface NamedFragment {
  public String getName(Context context);
}
