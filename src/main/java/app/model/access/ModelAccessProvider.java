/*
 * AppHooks extended with a factory method that returns a ThumbnailProvider.
 */
package app.model.access;

import app.hooks.AppHooks;
import app.youtube.thumbnail.ThumbnailProvider;

public interface ModelAccessProvider extends AppHooks {
  ThumbnailProvider createPresenterFactory();
}
