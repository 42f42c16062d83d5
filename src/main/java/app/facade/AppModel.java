/*
 * AppModel adds nothing to AppHooks; it has exactly the same methods.
 */
package app.facade;

import app.hooks.AppHooks;

public interface AppModel extends AppHooks {
}
