/*
 * Lets listeners register for drawer-open events and unregister from them.
 */
package ee.quavodex.dto;

public interface DrawerStateProvider {
   void subscribeDrawerStateListener(DrawerStateListener listener);
   void unsubscribeDrawerStateListener(DrawerStateListener listener);
}
