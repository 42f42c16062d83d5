/*
 * Contract for work that a caller can stop before its result arrives.
 */
package ee.quavodex.dto;

public interface Cancelable {
   /**
    * Stops the work; a result that still arrives is dropped.
    */
   void cancel();
}
