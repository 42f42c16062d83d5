/*
 * Callback run when the drawer opens; opening is the only event it reports.
 */
package ee.quavodex.dto;

public interface DrawerStateListener {
   void onDrawerOpened();
}
