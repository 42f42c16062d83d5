/*
 * AppHooks extended with resolveIndex, which maps one int to another.
 */
package app.model.api;

import app.hooks.AppHooks;

public interface ExtendedModelAccess extends AppHooks {
  int resolveIndex(int index);
}
