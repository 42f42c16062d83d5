/*
 * Lets SoftKeyboardListener instances subscribe to and unsubscribe from keyboard events.
 */
package ee.quavodex.dto;

public interface SoftKeyboardAware {
   void addSoftKeyboardListener(SoftKeyboardListener listener);
   void removeSoftKeyboardListener(SoftKeyboardListener listener);
}
