/*
 * Checks an int against an inclusive range and hands it back unchanged, so a call can sit inside
 * an expression or assignment; a value outside the range raises IllegalArgumentException whose
 * message names the argument and both bounds.
 */
package net.selsania.korona.pos.zvt;

public final class Args {

    private static final String DEFAULT_ARG_NAME = "argument";

    private Args() {
        super();
    }

    public static int throwIfOutOfRange(int arg, int minInclusive, int maxInclusive) {
        // Uses the generic name "argument" in the message when the caller gives none.
        return throwIfOutOfRange(arg, minInclusive, maxInclusive, DEFAULT_ARG_NAME);
    }

    public static int throwIfOutOfRange(int arg, int minInclusive, int maxInclusive, String argName) {
        if (arg < minInclusive || arg > maxInclusive) {
            throwOutOfRangeException(argName, minInclusive, maxInclusive);
        }
        return arg;
    }

    private static <T> void throwOutOfRangeException(String argName, T minInclusive, T maxInclusive) {
        throw new IllegalArgumentException(argName + " is out of range [" + minInclusive + ".." + maxInclusive + "]");
    }
}
