/*
 * Groups three independently typed values assigned once in the constructor. There are no setters,
 * so the references stay fixed, though the objects they point to may still change.
 */
package ee.quavodex.dto;

public class ThreeValues<One, Two, Three> {
   private One one;
   private Two two;
   private Three three;

   public ThreeValues(One one, Two two, Three three) {
      this.one = one;
      this.two = two;
      this.three = three;
   }

   public One getOne() { return one; }
   public Three getThree() { return three; }
   public Two getTwo() { return two; }

   @Override
   public String toString() {
      return "ThreeValues{" +
              "one=" + one +
              ", two=" + two +
              ", three=" + three +
              '}';
   }
}
