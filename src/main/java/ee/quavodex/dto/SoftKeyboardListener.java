/*
 * Receives one callback when the soft keyboard opens and one when it closes.
 */
package ee.quavodex.dto;

public interface SoftKeyboardListener {
   void onSoftKeyboardOpened();
   void onSoftKeyboardClosed();
}
