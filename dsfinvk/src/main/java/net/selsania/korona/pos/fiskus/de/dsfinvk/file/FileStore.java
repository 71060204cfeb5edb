/*
 * Holds export file contents keyed by filename in an immutable map. The store can be rendered as
 * readable text, or written as an in-memory ZIP archive with one entry per filename. The combining
 * collector merges many stores: data for a filename that appears in several stores is appended in
 * encounter order, using mutable ByteData.Accumulation values.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

import org.jspecify.annotations.NonNull;

/**
 * Container für die Exporte
 */
public record FileStore(Map<@NonNull String, @NonNull ByteData> dataPerFilename) implements Serializable {

    public FileStore() {
        this(Map.of());
    }

    /**
     * Map.copyOf rejects null keys and values, and it cuts the link to the caller's map, so later
     * changes there cannot alter this store.
     */
    public FileStore {
        dataPerFilename = Map.copyOf(dataPerFilename);
    }

    public FileStore(String filename, ByteData data) {
        this(Map.of(filename, data));
    }

    /**
     * Also true when the map has no entries, because allMatch on an empty stream returns true.
     */
    public boolean isEmpty() {
        return dataPerFilename.values().stream().allMatch(ByteData::isEmpty);
    }

    //dumps the filestore as string (separated by dashes, containing filenames)
    @Override
    public String toString() {
        // Each entry is rendered as its filename, a newline and the content decoded as UTF-8, with
        // entries separated by a blank line, "---" and a blank line. The order follows the map's
        // iteration order, which Map.copyOf does not specify.
        return dataPerFilename.entrySet().stream().
            map(
                (entry) -> entry.getKey() + "\n" + Objects.requireNonNull(entry.getValue()).toString(StandardCharsets.UTF_8)).
            collect(Collectors.joining("\n\n" + "---" + "\n\n"));
    }

    //returns the filestore as zipped bytestream which contains files with filenames
    public ByteArrayOutputStream toZippedStream() throws UncheckedIOException {
        final ByteArrayOutputStream ret = new ByteArrayOutputStream();

        try {
            // The try-with-resources closes zipOut before ret is returned; that close writes the
            // end of the archive, so the bytes returned form a complete ZIP.
            try (final ZipOutputStream zipOut = new ZipOutputStream(ret)) {

                dataPerFilename.forEach((filename, data) -> {
                    try {
                        // Starting a new entry closes the previous one; map keys are unique, so no
                        // duplicate entry name can occur.
                        zipOut.putNextEntry(new ZipEntry(filename));
                        // The channel is left open because closing a channel from
                        // Channels.newChannel would also close zipOut.
                        Channels.newChannel(zipOut).write(data.toByteBuffer());
                    } catch (IOException e) {
                        // Wrapped because the forEach lambda cannot throw the checked IOException.
                        throw new UncheckedIOException(e);
                    }
                });
            }
            return ret;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Collector<@NonNull FileStore, ?, @NonNull FileStore> combining() {
        // Mutable accumulator local to the collector; a HashMap holds one Accumulation per
        // filename until finish turns them back into immutable ByteData.
        record Modifiable(Map<@NonNull String, ByteData.@NonNull Accumulation> dataPerFilename) {

            Modifiable() {
                this(new HashMap<>());
            }

            void add(FileStore other) {
                // The first time a filename is seen, a new Accumulation is started from its data;
                // later stores append to it. For stores {a:x} then {a:y}, entry a ends up holding
                // x followed by y.
                other.dataPerFilename.forEach((filename, secondData) -> this.dataPerFilename.compute(filename, (__, firstData) -> {
                    if (firstData == null) {
                        return new ByteData.Accumulation(secondData);
                    } else {
                        firstData.append(secondData);
                        return firstData;
                    }
                }));
            }

            Modifiable combine(Modifiable other) {
                // Used when a parallel stream merges partial results; this accumulator's data goes
                // before the other's for a shared filename, which keeps the encounter order.
                other.dataPerFilename.forEach((filename, secondData) -> this.dataPerFilename.compute(filename, (__, firstData) -> firstData == null ? secondData : firstData.combine(secondData)));
                return this;
            }

            /**
             * Converts every accumulation into ByteData, and the FileStore constructor copies the
             * result into an immutable map.
             */
            FileStore finish() {
                return new FileStore(
                    this.dataPerFilename.
                        entrySet().
                        stream().
                        collect(Collectors.toMap(Map.Entry::getKey, entry -> Objects.requireNonNull(entry.getValue()).toByteData())));
            }
        }

        return Collector.of(Modifiable::new, Modifiable::add, Modifiable::combine, Modifiable::finish);
    }
}
