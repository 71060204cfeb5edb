package net.selsania.korona.pos.calculations.core._internal;

/**
 * Clamp helper: keeps a value within {@code [min, max]}.
 */
public final class MathShim {
   private MathShim() {
   }

   public static int clamp(int value, int min, int max) {
      return Math.clamp(value, min, max);
   }
}
