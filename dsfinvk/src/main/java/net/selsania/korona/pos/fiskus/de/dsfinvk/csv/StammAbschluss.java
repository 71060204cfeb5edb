/*
 * Models one row of closing master data as a record over an ordered list of typed fields. Each
 * nested record wraps one column value, rejects null in its compact constructor, and returns a
 * shared static FieldDefinition naming its column. The static factories build these wrappers, and
 * the sixteen-argument constructor collects them into an immutable list in a fixed column order.
 * IDENTITY is a placeholder row built through that constructor, reusing the shared Field.ZKasseId,
 * ZErstellung and ZNr identities.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.OptionalData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.Version;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten zu Abschlüssen.
 */
public record StammAbschluss(
    List<@NonNull Field<?>> fields)
    implements Stammdaten {

  /**
   * Land.
   *
   * @param value
   */
  public record Land(
      CountryCode value)
      implements Field<CountryCode> {

    /**
     * Every Land instance shares this one definition, so the LAND column belongs to the type, not
     * to each value; the country definition takes no second argument, unlike the string columns
     * below.
     */
    static final FieldDefinition<CountryCode> DEFINITION = FieldDefinition.countryCode("LAND");

    public Land {
      // Objects.requireNonNull throws NullPointerException on a null value, so no wrapper ever
      // exists without a value; the same guard appears in every wrapper in this file.
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<CountryCode> definition() {
      return DEFINITION;
    }
  }

  /**
   * Name des Unternehmens.
   *
   * @param value
   */
  public record Name(
      String value)
      implements Field<String> {

    /**
     * The second argument varies per column (60 here, 62 for ORT, 10 for PLZ, 20 for STNR, 15 for
     * USTID, 40 for both Z-Bon IDs) and sits on the shared definition; this record does not check
     * the value against it.
     */
    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("NAME", 60);

    public Name {
      // An empty string passes this check, and IDENTITY relies on that for its blank name, address
      // and tax numbers.
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Ort des Unternehmens.
   *
   * @param value
   */
  public record Ort(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("ORT", 62);

    public Ort {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Postleitzahl des Unternehmens.
   *
   * @param value
   */
  public record Plz(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("PLZ", 10);

    public Plz {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Steuernummer.
   *
   * @param value
   */
  public record Stnr(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("STNR", 20);

    public Stnr {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Strasse des Unternehmens.
   *
   * @param value
   */
  public record Strasse(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("STRASSE", 60);

    public Strasse {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Taxonomie Version der elektronischen Schnittstelle.
   *
   * @param value
   */
  public record TaxonomieVersion(
      Version value)
      implements Field<Version> {

    /**
     * Unlike the string columns, this definition also takes Version.VERSION_2_2 as a third
     * argument, the same version that IDENTITY puts in its row.
     */
    static final FieldDefinition<Version> DEFINITION = FieldDefinition.object("TAXONOMIE_VERSION", 10, Version.VERSION_2_2);

    public TaxonomieVersion {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<Version> definition() {
      return DEFINITION;
    }
  }

  /**
   * Umsatzsteuer Identifikationsnummer.
   *
   * @param value
   */
  public record Ustid(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("USTID", 15);

    public Ustid {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Zeitstempel für Buchungstag.
   *
   * @param value
   */
  public record ZBuchungstag(
      OptionalData<DateTimeData> value)
      implements Field<OptionalData<DateTimeData>> {

    /**
     * asOptional() turns the date-time definition into one over OptionalData, so the record's
     * value and Field type are OptionalData<DateTimeData>; an absent booking day is still a
     * non-null OptionalData.
     */
    static final FieldDefinition<OptionalData<DateTimeData>> DEFINITION = FieldDefinition.dateTime("Z_BUCHUNGSTAG", 25)
        .asOptional();

    public ZBuchungstag {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<OptionalData<DateTimeData>> definition() {
      return DEFINITION;
    }
  }

  /**
   * Interne Identifikationsnummer des Z-Bons eines Kassenabschlusses.
   *
   * @param value
   */
  public record ZEndeId(String value) implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("Z_ENDE_ID", 40);

    public ZEndeId {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Summe der Barzahlungen zwischen letztem Abschluss und aktuellem Abschluss.
   *
   * @param value
   */
  public record ZSeBarzahlungen(
      BigDecimal value)
      implements Field<BigDecimal> {

    /**
     * Both payment sums pass 2 as the second argument; the record keeps the BigDecimal as given
     * and does not rescale it.
     */
    static final FieldDefinition<BigDecimal> DEFINITION = FieldDefinition.number("Z_SE_BARZAHLUNGEN", 2);

    public ZSeBarzahlungen {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<BigDecimal> definition() {
      return DEFINITION;
    }
  }

  /**
   * Summe der Zahlungen mit Zahlungsart zwischen letztem Abschluss und aktuellem Abschluss.
   *
   * @param value
   */
  public record ZSeZahlungen(
      BigDecimal value)
      implements Field<BigDecimal> {

    static final FieldDefinition<BigDecimal> DEFINITION = FieldDefinition.number("Z_SE_ZAHLUNGEN", 2);

    public ZSeZahlungen {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<BigDecimal> definition() {
      return DEFINITION;
    }
  }

  /**
   * Interne Identifikationsnummer des Z-Bons zum Startpunkt des Abschlussintervalls.
   *
   * @param value
   */
  public record ZStartId(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("Z_START_ID", 40);

    public ZStartId {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Placeholder row with all sixteen columns filled, so it has the full shape: empty strings for
   * the IDs and address data, BigDecimal.ZERO for both sums, DEU as country, and an empty Optional
   * for the booking day, which zBuchungstag turns into an empty OptionalData.
   */
  static final StammAbschluss IDENTITY = new StammAbschluss(
      Field.ZKasseId.IDENTITY,
      Field.ZErstellung.IDENTITY,
      Field.ZNr.IDENTITY,
      zBuchungstag(Optional.empty()),
      taxonomieVersion(Version.VERSION_2_2),
      zStartId(""),
      zEndeId(""),
      name(""),
      strasse(""),
      plz(""),
      ort(""),
      land(CountryCode.DEU),
      stnr(""),
      ustid(""),
      zSeZahlungen(BigDecimal.ZERO),
      zSeBarzahlungen(BigDecimal.ZERO));

  /**
   * Fixes the column order of the row: the three shared Field columns first, then booking day,
   * taxonomy version, the Z-Bon start and end IDs, address and tax data, and the two sums last.
   * Reordering the List.of arguments changes fields() for every row built here.
   */
  public StammAbschluss(
      Field.ZKasseId zKasseId,
      Field.ZErstellung zErstellung,
      Field.ZNr zNr,
      ZBuchungstag zBuchungstag,
      TaxonomieVersion taxonomieVersion,
      ZStartId zStartId,
      ZEndeId zEndeId,
      Name name,
      Strasse strasse,
      Plz plz,
      Ort ort,
      Land land,
      Stnr stnr,
      Ustid ustid,
      ZSeZahlungen zSeZahlungen,
      ZSeBarzahlungen zSeBarzahlungen) {
    // List.of throws NullPointerException on any null argument and returns an unmodifiable list,
    // so a row built here always holds sixteen non-null fields that cannot be changed afterwards.
    this(List.of(zKasseId, zErstellung, zNr, zBuchungstag, taxonomieVersion, zStartId, zEndeId, name, strasse, plz, ort, land, stnr, ustid, zSeZahlungen, zSeBarzahlungen));
  }

  public static Land land(CountryCode value) {
    return new Land(value);
  }

  public static Name name(String value) {
    return new Name(value);
  }

  public static Ort ort(String value) {
    return new Ort(value);
  }

  public static Plz plz(String value) {
    return new Plz(value);
  }

  public static Stnr stnr(String value) {
    return new Stnr(value);
  }

  public static Strasse strasse(String value) {
    return new Strasse(value);
  }

  public static TaxonomieVersion taxonomieVersion(String value) {
    // Parses the text with Version.fromString before wrapping it; the Version overload below skips
    // parsing.
    return new TaxonomieVersion(Version.fromString(value));
  }

  public static TaxonomieVersion taxonomieVersion(Version value) {
    return new TaxonomieVersion(value);
  }

  public static Ustid ustid(String value) {
    return new Ustid(value);
  }

  public static ZBuchungstag zBuchungstag(Optional<DateTimeData> value) {
    // Converts the Optional to OptionalData, so callers pass Optional.empty() when there is no
    // booking day, as IDENTITY does.
    return new ZBuchungstag(OptionalData.fromOptional(value));
  }

  /**
   * Interne Identifikationsnummer des Z-Bons eines Kassenabschlusses.
   *
   * @param value
   */
  public static ZEndeId zEndeId(String value) {
    return new ZEndeId(value);
  }

  /**
   * Summe der Barzahlungen zwischen letztem Abschluss und aktuellem Abschluss.
   *
   * @param value
   */
  public static ZSeBarzahlungen zSeBarzahlungen(BigDecimal value) {
    // Keeps the sum exactly as passed; for example, 12.5 is stored with scale 1 and is not
    // rescaled here.
    return new ZSeBarzahlungen(value);
  }

  /**
   * Summe der Zahlungen mit Zahlungsart zwischen letztem Abschluss und aktuellem Abschluss.
   *
   * @param value
   */
  public static ZSeZahlungen zSeZahlungen(BigDecimal value) {
    return new ZSeZahlungen(value);
  }

  /**
   * Interne Identifikationsnummer des Z-Bons zum Startpunkt des Abschlussintervalls.
   *
   * @param value
   */
  public static ZStartId zStartId(String value) {
    return new ZStartId(value);
  }
}
