package net.selsania.korona.pos.calculations.core._internal;

/**
 * A class to syntactically make use of the equality operator.<br>
 * <p>
 * The method {@link #same(Object, Object)} is equivalent to the {@code ==} operator.<br>
 * There are cases in which Java linters or LSPs give warnings for an equality operation, even if it
 * is valid here.
 */
public final class SameCheck {
   /**
    * Checks for the given two objects whether they are the exact same instance using the equality
    * operator ({@code ==}).
    *
    * @param a
    *       the first object to be checked
    * @param b
    *       the second object to be checked
    * @return {@code a == b}
    */
   @SuppressWarnings({ "ObjectEquality", "StringEquality" })
   public static boolean same(Object a, Object b) {
      // Compares references on purpose, so two equal but distinct instances give false and two
      // nulls give true.
      return a == b;
   }
}
