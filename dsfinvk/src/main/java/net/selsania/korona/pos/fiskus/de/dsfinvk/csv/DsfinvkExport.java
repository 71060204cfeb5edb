/*
 * Collects the records of one export as three lists of modules (receipts with their positions,
 * cash closings and master data) and turns them into file writes. FileDataWriteTransformation
 * emits, in this order, the index.xml entry, one header entry per table when the format has a
 * header, and then data entries for every module. Each table of each module becomes one FileStore
 * built from lazily supplied lines. combining merges several exports by concatenating their lists,
 * and toFileStore chains that merge with the default transformation and FileStore.combining into a
 * single FileStore.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.file.FileStore;

import org.jspecify.annotations.NonNull;

public record DsfinvkExport(
        List<@NonNull BonkopfEinzelaufzeichnungsmodul> einzelaufzeichnungen,
        List<@NonNull Kassenabschlussmodul> kassenabschluss,
        List<@NonNull Stammdatenmodul> stammdaten)
{
    /**
     * One receipt with its header row and child rows; bonpositionen yields a nested module per
     * position, each with its own child tables.
     */
    public interface BonkopfEinzelaufzeichnungsmodul
    {
        Bonkopf bonkopf();
        Stream<@NonNull BonkopfAbrKreis> bonkopfAbrKreis();
        Stream<@NonNull BonkopfUSt> bonkopfUst();
        Stream<@NonNull BonkopfZahlarten> bonkopfZahlarten();
        Stream<@NonNull BonposEinzelaufzeichnungsmodul> bonpositionen();
        Stream<@NonNull BonReferenzen> bonReferenzen();
        Stream<@NonNull TseTransaktionen> tseTransaktionen();
    }

    /**
     * One receipt position; its bonReferenzen rows target the same references file as the
     * receipt-level bonReferenzen.
     */
    public interface BonposEinzelaufzeichnungsmodul {
        Bonpos bonpos();
        Stream<@NonNull BonposPreisfindung> bonposPreisfindung();
        Stream<@NonNull BonposUSt> bonposUst();
        Stream<@NonNull BonposZusatzinfo> bonposZusatzinfo();
        Stream<@NonNull BonReferenzen> bonReferenzen();
    }

    public record FileDataWriteTransformation(CsvFormat csvFormat)
    implements Function<@NonNull DsfinvkExport, @NonNull Stream<@NonNull FileStore>> {

        /**
         * Pairs a target filename with a supplier of lines; the supplier defers calling the module
         * method until toFileDataWrite runs, and each run calls it once.
         */
        private record CsvFileExport(String filename, Supplier<Stream<? extends @NonNull Line>> linesSup) {

            CsvFileExport(CsvDocumentDefinition def, Supplier<Stream<? extends @NonNull Line>> linesSup) {
                this(def.filename(), linesSup);
            }

            /**
             * Each line is encoded into its own FileStore under this filename, and the entries are
             * merged with FileStore.combining in the order of the source stream.
             */
            FileStore toFileDataWrite(CsvFormat csvFormat) {

                return linesSup.get()
                        .map(line -> toFileDataWrite(line, csvFormat))
                        .collect(FileStore.combining());
            }

            private FileStore toFileDataWrite(Line line, CsvFormat csvFormat) {

                // toCsvString produces the row text, which is turned into bytes with the format's
                // charset.
                return new FileStore(this.filename, csvFormat.encode(line.toCsvString(csvFormat)));
            }

            /**
             * Walks master data first, then cash closings, then receipts, each list in its stored
             * order.
             */
            static Stream<@NonNull CsvFileExport> csvFilesOf(DsfinvkExport export) {

                return Stream.of(export.stammdaten().stream()
                                .flatMap(CsvFileExport::csvFilesOf),
                        export.kassenabschluss().stream()
                                .flatMap(CsvFileExport::csvFilesOf),
                        export.einzelaufzeichnungen().stream()
                                .flatMap(CsvFileExport::csvFilesOf)
                ).flatMap(Function.identity());
            }

            /**
             * The six receipt-level tables come first, followed by the tables of every position;
             * bonpositionen is called as soon as this module is reached, not deferred like the row
             * suppliers.
             */
            private static Stream<@NonNull CsvFileExport> csvFilesOf(BonkopfEinzelaufzeichnungsmodul modul) {
                return Stream.of(
                        Stream.of(
                                new CsvFileExport(CsvDocumentDefinition.BONKOPF_UST, modul::bonkopfUst),
                                new CsvFileExport(CsvDocumentDefinition.BONKOPF, () -> Stream.of(modul.bonkopf())),
                                new CsvFileExport(CsvDocumentDefinition.BONKOPF_ABRKREIS, modul::bonkopfAbrKreis),
                                new CsvFileExport(CsvDocumentDefinition.BONKOPF_ZAHLARTEN, modul::bonkopfZahlarten),
                                new CsvFileExport(CsvDocumentDefinition.BON_REFERENZEN, modul::bonReferenzen),
                                new CsvFileExport(CsvDocumentDefinition.TSE_TRANSAKTIONEN, modul::tseTransaktionen)
                        ),
                        modul.bonpositionen().flatMap(CsvFileExport::csvFilesOf)
                ).flatMap(Function.identity());
            }

            /**
             * Each position contributes five tables, beginning with its single Bonpos row.
             */
            private static Stream<@NonNull CsvFileExport> csvFilesOf(BonposEinzelaufzeichnungsmodul modul) {
                return Stream.of(
                        new CsvFileExport(CsvDocumentDefinition.BONPOS, () -> Stream.of(modul.bonpos())),
                        new CsvFileExport(CsvDocumentDefinition.BON_REFERENZEN, modul::bonReferenzen),
                        new CsvFileExport(CsvDocumentDefinition.BONPOS_PREISFINDUNG, modul::bonposPreisfindung),
                        new CsvFileExport(CsvDocumentDefinition.BONPOS_UST, modul::bonposUst),
                        new CsvFileExport(CsvDocumentDefinition.BONPOS_ZUSATZINFO, modul::bonposZusatzinfo)
                );
            }

            /**
             * A closing module contributes three tables whose rows all come from streams.
             */
            private static Stream<@NonNull CsvFileExport> csvFilesOf(Kassenabschlussmodul modul) {
                return Stream.of(
                        new CsvFileExport(CsvDocumentDefinition.Z_GV_TYP, modul::zGvTyp),
                        new CsvFileExport(CsvDocumentDefinition.Z_WAEHRUNGEN, modul::zWaehrungen),
                        new CsvFileExport(CsvDocumentDefinition.Z_ZAHLART, modul::zZahlart)
                );
            }

            /**
             * StammAbschluss, StammKassen and StammOrte are single objects per module and become
             * one-row streams; the other tables take their rows from the module's streams.
             */
            private static Stream<@NonNull CsvFileExport> csvFilesOf(Stammdatenmodul modul) {
                return Stream.of(
                        new CsvFileExport(CsvDocumentDefinition.STAMM_ABSCHLUSS, () -> Stream.of(modul.stammAbschluss())),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_AGENTUREN, modul::stammAgenturen),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_KASSEN, () -> Stream.of(modul.stammKasse())),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_ORTE, () -> Stream.of(modul.stammOrt())),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_TERMINALS, modul::stammTerminals),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_TSE, modul::stammTse),
                        new CsvFileExport(CsvDocumentDefinition.STAMM_UST, modul::stammUst)
                );
            }
        }

        /**
         * Built on CsvFormat.DEFAULT; toFileDataWrite and toFileStore both go through this
         * instance and so always use that format.
         */
        public static final FileDataWriteTransformation DEFAULT = new FileDataWriteTransformation(CsvFormat.DEFAULT);



        public FileDataWriteTransformation
        {
            Objects.requireNonNull(csvFormat);
        }

        @Override
        public Stream<@NonNull FileStore> apply(DsfinvkExport export)
        {
            return Stream.of(
                    indexDocument(),
                    headerLines(),
                    CsvFileExport.csvFilesOf(export)
                            .map(csvFile -> csvFile.toFileDataWrite(csvFormat))

            ).flatMap(Function.identity());
        }

        /**
         * Emits one entry for every table definition, including tables that get no data rows from
         * this export, so each file listed in the index gets a header entry.
         */
        private Stream<@NonNull FileStore> headerLines()
        {
            return csvFormat.header()
                    ? CsvDocumentDefinition.list()
                        .map(def -> new FileStore(def.filename(), csvFormat.encode(def.toCsvHeaderString(csvFormat))))
                    : Stream.empty();
        }

        /**
         * The index is built from the table definitions, not from the export's data, so it lists
         * every table whatever the export holds; its bytes come from toData, not from
         * csvFormat.encode.
         */
        private Stream<@NonNull FileStore> indexDocument()
        {
            GdpduIndexDocument indexXml = CsvDocumentDefinition.toDefaultGdpduIndexDocument(csvFormat);

            return Stream.of(new FileStore("index.xml", indexXml.toData()));
        }
    }

    public interface Kassenabschlussmodul {
        Stream<@NonNull ZGvTyp> zGvTyp();
        Stream<@NonNull ZWaehrungen> zWaehrungen();
        Stream<@NonNull ZZahlart> zZahlart();
    }

    public interface Stammdatenmodul {
        StammAbschluss stammAbschluss();
        Stream<@NonNull StammAgenturen> stammAgenturen();
        StammKassen stammKasse();
        StammOrte stammOrt();
        Stream<@NonNull StammTerminals> stammTerminals();
        Stream<@NonNull StammTse> stammTse();
        Stream<@NonNull StammUSt> stammUst();
    }

    /**
     * An export with no modules; applying the transformation to it still yields index.xml and,
     * with a header format, the header entries.
     */
    public static final DsfinvkExport EMPTY = new DsfinvkExport(List.of(), List.of(), List.of());

    /**
     * List.copyOf makes the record immutable, so later changes to the caller's lists don't reach
     * it, and it throws NullPointerException for a null list or a null element.
     */
    public DsfinvkExport
    {
        einzelaufzeichnungen = List.copyOf(einzelaufzeichnungen);
        kassenabschluss = List.copyOf(kassenabschluss);
        stammdaten = List.copyOf(stammdaten);
    }

    /// Converts this export data to a stream of file writes.
    ///
    /// See also [#toFileStore()] for a collector that combines
    /// export data with [FileStore#combining()].
    public Stream<@NonNull FileStore> toFileDataWrite()
    {
        return FileDataWriteTransformation.DEFAULT.apply(this);
    }

    /// Returns a collector that combines export data into a single [FileStore].
    ///
    /// See also [#toFileDataWrite()] for conversion
    /// as a stream of multiple file writes.
    public static Collector<@NonNull DsfinvkExport, ?, @NonNull FileStore> toFileStore()
    {
        // All exports are merged first, so the index and header entries appear once in the result
        // rather than once per input export.
        return Collectors.collectingAndThen(
                combining(),
                d -> FileDataWriteTransformation.DEFAULT.apply(d)
                        .collect(FileStore.combining())
        );
    }

    /**
     * Works for parallel streams: each part fills its own Modifiable, combine appends the right
     * part after the left, and finish copies into an immutable export, keeping encounter order.
     */
    public static Collector<@NonNull DsfinvkExport, ?, @NonNull DsfinvkExport> combining()
    {
        // Mutable accumulator whose ArrayLists stay inside this collector; finish hands them to
        // the compact constructor, which copies them.
        record Modifiable(
                List<@NonNull BonkopfEinzelaufzeichnungsmodul> einzelaufzeichnungen,
                List<@NonNull Kassenabschlussmodul> kassenabschluss,
                List<@NonNull Stammdatenmodul> stammdaten
        )
        {
            Modifiable()
            {
                this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            }

            void add(DsfinvkExport export)
            {
                this.einzelaufzeichnungen.addAll(export.einzelaufzeichnungen);
                this.kassenabschluss.addAll(export.kassenabschluss);
                this.stammdaten.addAll(export.stammdaten);
            }

            Modifiable combine(Modifiable other)
            {
                this.einzelaufzeichnungen.addAll(other.einzelaufzeichnungen);
                this.kassenabschluss.addAll(other.kassenabschluss);
                this.stammdaten.addAll(other.stammdaten);

                return this;
            }

            DsfinvkExport finish()
            {
                return new DsfinvkExport(this.einzelaufzeichnungen, this.kassenabschluss, this.stammdaten);
            }
        }

        return Collector.of(
                Modifiable::new,
                Modifiable::add,
                Modifiable::combine,
                Modifiable::finish
        );
    }
}
