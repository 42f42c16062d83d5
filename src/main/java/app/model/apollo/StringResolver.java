/*
 * Looks up a string resource by its id for a given context.
 */
package app.model.apollo;

import android.content.Context;

public interface StringResolver {
    String getString(Context context, int resId);
}
