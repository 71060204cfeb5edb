/*
 * Writes a readable dump of a KnownMessage to any Appendable. formatMessage prints the class name
 * and indicator, then each set fixed field by index, then each set bitmap field. Every value goes
 * through formatObject, which picks a rendering by runtime type and hands TLV containers to
 * formatContainer. formatContainer walks the container with a visitor that tracks the indent
 * level, recursing into constructed tags and calling formatObject again for primitive values, so
 * nested containers indent two spaces per level.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Map;

import net.selsania.korona.pos.zvt.HexUtil;
import net.selsania.korona.pos.zvt.messages.Bitmap;
import net.selsania.korona.pos.zvt.messages.Container;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Formatting utility
 *
 */
public final class Formatter {
    private static final Formatter DEFAULT_INSTANCE = create();
    private static final String NL = System.getProperty("line.separator");

    private Formatter() {};

    /**
     * Formats a message
     *
     * @param appendable the appendable to add the formatted message to
     * @param message the message to format
     * @return the passed in appendable
     * @throws IOException if formatting failed
     * @throws IllegalArgumentException if field parsing failed
     */
    public Appendable formatMessage(final Appendable appendable, final KnownMessage message) throws IOException, IllegalArgumentException {
        // Header line is the simple class name followed by the indicator in parentheses, then a
        // "fields:" line.
        appendable.append(message.getClass().getSimpleName()).append(" (").append(message.indicator().toString()).append(")").append(NL)
                .append("fields:").append(NL);
        for(final Map.Entry<Integer, KnownMessage.AutoField<?>> entry : message.fixedFields().entrySet()) {
            // Unset fixed fields are skipped, so the dump lists only fields that hold a value.
            if (entry.getValue().isSet()) {
                final Integer index = entry.getKey();
                appendable.append("index ").append(index.toString()).append(": ");
                formatObject(appendable, entry.getValue().get(), 0);
                appendable.append(NL);
            }
        }
        for(final Map.Entry<Bitmap, KnownMessage.IndexedAutoField<?>> entry : message.bitmapFields().entrySet()) {
            formatBitmapField(appendable, entry);
        }
        return appendable;
    }

    /**
     * Prints a set bitmap field as its KnownBitmap name followed by each list value at indent 0.
     * Each value ends with a line separator, so the ", " before the next value starts the
     * following line.
     */
    private void formatBitmapField(final Appendable appendable, final Map.Entry<Bitmap, KnownMessage.IndexedAutoField<?>> entry) throws IOException, IllegalArgumentException {
        if (entry.getValue().isSet()) {
            final KnownBitmap<?> bmp = KnownBitmap.get(entry.getKey());
            appendable.append("bitmap ").append(bmp.toString()).append(": ");
            boolean first = true;
            for(final Object obj : entry.getValue().getList()) {
                if (!first) {
                    appendable.append(", ");
                }
                first = false;
                formatObject(appendable, obj, 0);
                appendable.append(NL);
            }
            // first is still true only when the list was empty; the separator then still ends the
            // "bitmap ...:" line.
            if (first) {
                appendable.append(NL);
            }
        }
    }

    private void formatContainer(final Appendable appendable, final Container container, final int indent) throws IOException, IllegalArgumentException {
        // A non-empty container starts on a new line so its tags do not trail the label the caller
        // already wrote.
        if (!container.getElements().isEmpty()) {
            appendable.append(NL);
        }
        container.visit(new Container.ElementVisitor<IOException>() {
            // Starts at the caller's indent; the same visitor instance is passed into nested
            // containers, so this counter is the shared depth for the whole walk.
            private int indentCounter = indent;

            @Override
            public void visitConstructedElement(final Container.ConstructedElement element) throws IOException {
                final KnownTag.Constructed tag = KnownTag.forElement(element);
                this.appendIndent();
                this.append("c-tag ");
                // An unknown constructed tag falls back to the raw tag's toString.
                if (tag == null) {
                    this.append(element.getTag().toString());
                } else {
                    this.append(tag.toString());
                }
                this.append(": \n");
                // Children are one level deeper, and decrementing afterwards restores the depth
                // for the next sibling. Example: a primitive inside one constructed tag, walked
                // from indent 0, is printed after two spaces.
                this.indentCounter++;
                element.getElements().visit(this);
                this.indentCounter--;
            }

            @Override
            public void visitPrimitiveElement(final Container.PrimitiveElement element) throws IOException, IllegalArgumentException {
                final KnownTag.Primitive<?> tag = KnownTag.forElement(element);
                this.appendIndent();
                this.append("p-tag ");
                final Object value;
                // With no known tag there is no typed format, so the value is read as raw bytes
                // and later hex dumped by formatObject; a known tag decodes with its own field
                // format, which may throw IllegalArgumentException.
                if (tag == null) {
                    this.append(element.getTag().toString());
                    value = element.get(FieldFormat.createByteArray());
                } else {
                    this.append(tag.toString());
                    value = element.get(tag.fieldFormat());
                }
                this.append(": ");
                // Passing the current depth lets a value that is itself a container indent its
                // elements below this tag.
                formatObject(appendable, value, this.indentCounter);
                this.append(NL);
            }

            private void append(final String text) throws IOException {
                appendable.append(text);
            }

            private void appendIndent() throws IOException {
                for(int i = 0; i < this.indentCounter; i++) {
                    this.append("  ");
                }
            }
        });
    }

    /**
     * The order of checks decides the rendering: null prints "null", containers recurse, calendars
     * use the default-locale date-time format, byte arrays are hex dumped in full, and anything
     * else uses toString.
     */
    private void formatObject(final Appendable appendable, final Object obj, final int indent) throws IOException, IllegalArgumentException {
        if (obj == null) {
            appendable.append("null");
        } else if (obj instanceof Container) {
            formatContainer(appendable, (Container)obj, indent);
        } else if (obj instanceof GregorianCalendar) {
            final GregorianCalendar cal = (GregorianCalendar)obj;
            // setCalendar makes the format use this calendar, including its time zone, when
            // formatting the instant from getTime().
            final DateFormat format = DateFormat.getDateTimeInstance();
            format.setCalendar(cal);
            appendable.append(format.format(cal.getTime()));
        } else if (obj instanceof byte[]) {
            final byte[] buf = (byte[])obj;
            HexUtil.hexdump(appendable, buf, 0, buf.length);
        } else {
            appendable.append(obj.toString());
        }
    }

    /**
     * Formatter has no instance fields, so create() and getDefaultInstance() give formatters that
     * behave the same.
     */
    public static Formatter create() {
        return new Formatter();
    }

    public static Formatter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
