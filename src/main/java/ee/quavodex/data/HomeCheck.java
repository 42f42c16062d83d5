/*
 * A single readiness query whose meaning each implementation defines.
 */
package ee.quavodex.data;

 public interface HomeCheck {
  public boolean isReady();
 }
