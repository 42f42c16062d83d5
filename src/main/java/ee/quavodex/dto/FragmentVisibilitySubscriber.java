/*
 * A single callback through which a fragment learns whether it can currently be seen.
 */
package ee.quavodex.dto;

public interface FragmentVisibilitySubscriber {
   /**
    * Called by the host when its page showing this fragment comes into view or leaves it.
    */
   void onFragmentVisibilityChanged(boolean visible);
}
