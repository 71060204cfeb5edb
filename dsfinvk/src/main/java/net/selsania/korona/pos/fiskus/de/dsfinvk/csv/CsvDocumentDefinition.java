/*
 * Describes each CSV table of the export as an enum constant that pairs an identity line with a
 * table name and an output filename. Only the definitions of the identity line's fields are read,
 * never their values. They are used once to build the header row and once to build the index table
 * with its primary keys and columns. toDefaultGdpduIndexDocument turns every constant, in
 * declaration order, into one table of a single index document, so a new constant adds both a
 * header entry and an index table.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

enum CsvDocumentDefinition {
    /**
     * Every constant has its own filename, and DsfinvkExport routes header and data entries by
     * that name, so reusing a filename would send two tables to the same file name.
     */
    BON_REFERENZEN(
            BonReferenzen.IDENTITY,
            "Bon_Referenzen",
            "references.csv"
    ),
    BONKOPF(
            Bonkopf.IDENTITY,
            "Bonkopf",
            "transactions.csv"
    ),
    BONKOPF_ABRKREIS(
            BonkopfAbrKreis.IDENTITY,
            "Bonkopf_AbrKreis",
            "allocation_groups.csv"
    ),
    BONKOPF_UST(
            BonkopfUSt.IDENTITY,
            "Bonkopf_USt",
            "transactions_vat.csv"
    ),
    BONKOPF_ZAHLARTEN(
            BonkopfZahlarten.IDENTITY,
            "Bonkopf_Zahlarten",
            "datapayment.csv"
    ),
    BONPOS(
            Bonpos.IDENTITY,
            "Bonpos",
            "lines.csv"
    ),
    BONPOS_PREISFINDUNG(
            BonposPreisfindung.IDENTITY,
            "Bonpos_Preisfindung",
            "itemamounts.csv"
    ),
    BONPOS_UST(
            BonposUSt.IDENTITY,
            "Bonpos_USt",
            "lines_vat.csv"
    ),
    BONPOS_ZUSATZINFO(
            BonposZusatzinfo.IDENTITY,
            "Bonpos_Zusatzinfo",
            "subitems.csv"
    ),
    STAMM_ABSCHLUSS(
            StammAbschluss.IDENTITY,
            "Stamm_Abschluss",
            "cashpointclosing.csv"),
    STAMM_AGENTUREN(
            StammAgenturen.IDENTITY,
            "Stamm_Agenturen",
            "pa.csv"
    ),
    STAMM_KASSEN(
            StammKassen.IDENTITY,
            "Stamm_Kassen",
            "cashregister.csv"
    ),
    STAMM_ORTE(
            StammOrte.IDENTITY,
            "Stamm_Orte",
            "location.csv"
    ),
    STAMM_TERMINALS(
            StammTerminals.IDENTITY,
            "Stamm_Terminals",
            "slaves.csv"
    ),
    STAMM_TSE(
            StammTse.IDENTITY,
            "Stamm_TSE",
            "tse.csv"
    ),
    STAMM_UST(
            StammUSt.IDENTITY,
            "Stamm_USt",
            "vat.csv"
    ),
    TSE_TRANSAKTIONEN(
            TseTransaktionen.IDENTITY,
            "TSE_Transaktionen",
            "transactions_tse.csv"
    ),
    Z_GV_TYP(
            ZGvTyp.IDENTITY,
            "Z_GV_TYP",
            "businesscases.csv"
    ),
    Z_WAEHRUNGEN(
            ZWaehrungen.IDENTITY,
            "Z_Waehrungen",
            "cash_per_currency.csv"
    ),
    Z_ZAHLART(
            ZZahlart.IDENTITY,
            "Z_Zahlart",
            "payment.csv"
    );

    private final String description;
    private final String filename;
    /**
     * Template line whose fields fix the column order and definitions; only Field::definition is
     * taken from it.
     */
    private final Line idenityLine;

    CsvDocumentDefinition(Line idenityLine, String description, String filename) {

        this.idenityLine = idenityLine;
        this.description = description;
        this.filename = filename;
    }

    public String filename() {

        return this.filename;
    }

    /**
     * Renders the table name in German-style quotation marks followed by the file, e.g. BONKOPF
     * gives „Bonkopf“ (transactions.csv).
     */
    @Override
    public String toString() {

        return "„" + description + "“ (" + filename + ")";
    }

    /**
     * Maps each field of the identity line to its definition's header text and joins them with the
     * column delimiter, ending with the record delimiter; with CsvFormat.DEFAULT two fields with
     * header texts A and B give A;B followed by a newline.
     */
    String toCsvHeaderString(CsvFormat csvFormat)
    {
        return idenityLine.fields().stream()
                .map(Field::definition)
                .map(d -> d.toCsvHeaderString(csvFormat))
                .collect(csvFormat.joiningFieldsToLine());
    }

    /**
     * Builds the index entry for this table: the decimal symbol, grouping symbol, delimiters and
     * quote come from csvFormat, while the codepage is fixed to UTF8. Primary keys and columns are
     * each filtered independently from the identity line's fields, keeping that field order.
     */
    GdpduIndexDocument.Table toTable(CsvFormat csvFormat) {

        return GdpduIndexDocument.table(
                GdpduIndexDocument.url(this.filename),
                nameInternal(this.description),
                descriptionInternal(this.filename),
                GdpduIndexDocument.Codepage.UTF8,
                GdpduIndexDocument.decimalSymbol(String.valueOf(csvFormat.decimalSymbol())),
                GdpduIndexDocument.digitGroupingSymbol(csvFormat.digitGroupingSymbolString()),
                GdpduIndexDocument.range(
                        GdpduIndexDocument.from(csvFormat.header() ? 2 : 1)
                ),
                GdpduIndexDocument.variableLength(
                        GdpduIndexDocument.columnDelimiter(csvFormat.columnDelimiter()),
                        GdpduIndexDocument.recordDelimiter(csvFormat.recordDelimiter()),
                        GdpduIndexDocument.textEncapsulator(csvFormat.textEncapsulator()),
                        this.idenityLine.fields().stream().map(Field::definition)
                                .filter(FieldDefinition::isPrimaryKey)
                                .map(FieldDefinition::toVariablePrimaryKey)
                                .toList(),
                        this.idenityLine.fields().stream().map(Field::definition)
                                .filter(FieldDefinition::isColumn)
                                .map(FieldDefinition::toVariableColumn)
                                .toList()
                )
        );
    }

    /**
     * values() returns the constants in declaration order, which becomes the order of tables in
     * the index and of header entries in the export.
     */
    static Stream<@NonNull CsvDocumentDefinition> list()
    {
        return Stream.of(CsvDocumentDefinition.values());
    }

    /**
     * One table per constant, all rendered with the same csvFormat, wrapped by
     * GdpduIndexDocument.ofDefault.
     */
    static GdpduIndexDocument toDefaultGdpduIndexDocument(CsvFormat csvFormat)
    {
        return GdpduIndexDocument.ofDefault(list()
                .map(doc -> doc.toTable(csvFormat))
                .toList());
    }

    private static GdpduIndexDocument.Description descriptionInternal(String value)
    {
        return GdpduIndexDocument.description(value);
    }

    private static GdpduIndexDocument.Name nameInternal(String value)
    {
        return GdpduIndexDocument.name(value);
    }
}
