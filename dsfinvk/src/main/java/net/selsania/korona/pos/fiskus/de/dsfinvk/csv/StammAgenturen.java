package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten zu Agenturbeziehungen.
 */
public record StammAgenturen(
    List<@NonNull Field<?>> fields)
    implements Stammdaten {

  /**
   * Interne Identifikationsnummer der Agentur, die im Geschäftsvorfall referenziert wird.
   *
   * @param value
   */
  public record AgenturId(
      Long value)
      implements Field<Long> {

    /**
     * Unlike the string columns, no length is passed for this number definition.
     */
    static final FieldDefinition<Long> DEFINITION = FieldDefinition.number("AGENTUR_ID");

    /**
     * Shared sentinel for a business case without an agency relation. Because its value is 0, an
     * AgenturId built from 0L equals this constant under record equality, so 0 cannot serve as a
     * real agency id.
     */
    public static final AgenturId KEIN_ARGENTURBEZUG = new AgenturId(0L);

    /**
     * The component is a boxed Long, so this check is what keeps a null id out.
     */
    public AgenturId {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<Long> definition() {
      return DEFINITION;
    }
  }

  /**
   * Land des Unternehmens der Agentur.
   *
   * @param value
   */
  public record AgenturLand(
      CountryCode value)
      implements Field<CountryCode> {

    /**
     * Country columns take a CountryCode, so no length argument is passed.
     */
    static final FieldDefinition<CountryCode> DEFINITION = FieldDefinition.countryCode("AGENTUR_LAND");

    public AgenturLand {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<CountryCode> definition() {
      return DEFINITION;
    }
  }

  /**
   * Name des Unternehmens der Agentur.
   *
   * @param value
   */
  public record AgenturName(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_NAME", 60);

    /**
     * Only null is rejected. Empty strings are allowed, as in IDENTITY, and the 60 passed to the
     * definition is not enforced here.
     */
    public AgenturName {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Ort des Unternehmens der Agentur.
   *
   * @param value
   */
  public record AgenturOrt(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_ORT", 62);

    public AgenturOrt {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Postleitzahl des Unternehmens der Agentur.
   *
   * @param value
   */
  public record AgenturPlz(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_PLZ", 10);

    public AgenturPlz {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Steuernummer der Agentur.
   *
   * @param value
   */
  public record AgenturStnr(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_STNR", 20);

    public AgenturStnr {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Strasse des Unternehmens der Agentur.
   *
   * @param value
   */
  public record AgenturStrasse(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_STRASSE", 60);

    public AgenturStrasse {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Umsatzsteuer Identifikationsnummer der Agentur.
   *
   * @param value
   */
  public record AgenturUstid(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("AGENTUR_USTID", 15);

    public AgenturUstid {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Neutral instance: no agency (id 0), empty text columns and DEU as the country, after the
   * shared Field IDENTITY values.
   */
  static final StammAgenturen IDENTITY = new StammAgenturen(
      Field.ZKasseId.IDENTITY,
      Field.ZErstellung.IDENTITY,
      Field.ZNr.IDENTITY,
      AgenturId.KEIN_ARGENTURBEZUG,
      agenturName(""),
      agenturStrasse(""),
      agenturPlz(""),
      agenturOrt(""),
      agenturLand(CountryCode.DEU),
      agenturStnr(""),
      agenturUstid(""));

  /**
   * The list keeps the parameter order. Distinct wrapper types make swapped arguments a compile
   * error, and List.of throws NullPointerException on any null argument.
   */
  public StammAgenturen(
      Field.ZKasseId zKasseId,
      Field.ZErstellung zErstellung,
      Field.ZNr zNr,
      AgenturId agenturId,
      AgenturName agenturName,
      AgenturStrasse agenturStrasse,
      AgenturPlz agenturPlz,
      AgenturOrt agenturOrt,
      AgenturLand agenturLand,
      AgenturStnr agenturStnr,
      AgenturUstid agenturUstid) {
    this(List.of(zKasseId, zErstellung, zNr, agenturId, agenturName, agenturStrasse, agenturPlz, agenturOrt, agenturLand, agenturStnr, agenturUstid));
  }

  /**
   * Interne Identifikationsnummer der Agentur, die im Geschäftsvorfall referenziert wird.
   *
   * @param value
   */
  public static AgenturId agenturId(long value) {
    // The primitive argument is boxed, so this overload never reaches the null check.
    return new AgenturId(value);
  }

  /**
   * Interne Identifikationsnummer der Agentur, die im Geschäftsvorfall referenziert wird.
   *
   * @param value
   */
  public static AgenturId agenturId(Optional<Long> value) {
    // An empty Optional maps to KEIN_ARGENTURBEZUG, and Optional.of(0L) gives an equal value. A
    // null Optional throws NullPointerException at map.
    return value
        .map(AgenturId::new)
        .orElse(AgenturId.KEIN_ARGENTURBEZUG);
  }

  /**
   * Land des Unternehmens der Agentur.
   *
   * @param value
   */
  public static AgenturLand agenturLand(CountryCode value) {
    return new AgenturLand(value);
  }

  public static AgenturName agenturName(String value) {
    return new AgenturName(value);
  }

  /**
   * Ort des Unternehmens der Agentur.
   *
   * @param value
   */
  public static AgenturOrt agenturOrt(String value) {
    return new AgenturOrt(value);
  }

  /**
   * Postleitzahl des Unternehmens der Agentur.
   *
   * @param value
   */
  public static AgenturPlz agenturPlz(String value) {
    return new AgenturPlz(value);
  }

  /**
   * Steuernummer der Agentur.
   *
   * @param value
   */
  public static AgenturStnr agenturStnr(String value) {
    return new AgenturStnr(value);
  }

  /**
   * Strasse des Unternehmens der Agentur.
   *
   * @param value
   */
  public static AgenturStrasse agenturStrasse(String value) {
    return new AgenturStrasse(value);
  }

  /**
   * Umsatzsteuer Identifikationsnummer der Agentur.
   *
   * @param value
   */
  public static AgenturUstid agenturUstid(String value) {
    return new AgenturUstid(value);
  }
}
