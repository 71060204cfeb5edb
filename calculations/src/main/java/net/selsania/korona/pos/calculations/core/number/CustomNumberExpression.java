package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A custom number expression
 * 
 */
public record CustomNumberExpression (

        /** The expression */
        String expression,

        /** Whether the pattern should be case-sensitive or not */
        boolean caseSensitive
) implements Serializable {

    /**
     * The single-argument form matches case-sensitively.
     */
    public CustomNumberExpression(String expression) {
        this(expression, true);
    }

    public CustomNumberExpression {
        Objects.requireNonNull(expression);
    }

    /**
     * Compiles the number pattern to a regular expression pattern
     * 
     * <table class="table table-bordered table-striped">
     * <caption><b>Syntax</b></caption>
     * <thead>
     * <tr>
     * <th scope="col">Type</th>
     * <th scope="col">Description</th>
     * <th scope="col">Example</th>
     * </tr>
     * </thead> <tbody>
     * <tr>
     * <th scope="row">normal character</th>
     * <td>with the exception of the special characters </td>
     * <td>2</td>
     * </tr>
     * <tr>
     * <th scope="row">digit</th>
     * <td>will be matched by a normal {@code [0-9]} class</td>
     * <td>#</td>
     * </tr>
     * <tr>
     * <th scope="row">character</th>
     * <td>will be matched by a normal {@code .} class</td>
     * <td>?</td>
     * </tr>
     * <tr>
     * <th scope="row">any number of characters</th>
     * <td>will be matched by a normal {@code .*} class</td>
     * <td>*</td>
     * </tr>
     * <tr>
     * <th scope="row">special characters</th>
     * <td>will be matched literally (i.e. {@link Pattern#quote(String)})</td>
     * <td>\!$()+-.&lt;=&gt;[\]^{{@literal |}}}</td>
     * </tr>
     * </tbody>
     * </table>
     * 
     */
    public Pattern toPattern() {
        // Each code point is translated on its own, so characters outside the Basic Multilingual
        // Plane stay whole. Example: "4#?*" becomes "4[0-9]..*". The case flags are the same ones
        // NumberRange applies to a raw regular expression.
        return Pattern.compile(
                expression
                    .codePoints()
                    .mapToObj(it -> switch (it) {
                        // These are quoted so that they match themselves instead of acting as
                        // regex syntax. '#', '?' and '*' are left out on purpose because they are
                        // the wildcards.
                        case '-','[',']','{','}','(',')','+','.','\\','^','$','|','<','>','!','=' -> Pattern.quote(new String(Character.toChars(it)));
                        case '#' -> "[0-9]";
                        case '?' -> ".";
                        // This is a greedy ".*". Like '?', it does not match line terminators.
                        case '*' -> ".*";
                        default -> new String(Character.toChars(it));
                    })
                    .collect(Collectors.joining()),
                caseSensitive ?  0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
        );
    }
}
