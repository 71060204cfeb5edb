/*
 * Pairs a bitmap tag with the format of its field.
 */
package net.selsania.korona.pos.zvt.messages;

public interface BitmapDefinition<T> {
    Bitmap bitmap();

    FieldFormat<T> fieldFormat();
}
