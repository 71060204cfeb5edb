/*
 * Models one row of location master data as a record over an ordered list of typed fields. Each
 * nested wrapper rejects null and returns a shared static FieldDefinition for its column. The
 * factories build the wrappers, and the nine-argument constructor collects them into an immutable
 * list that starts with the three shared Field columns. IDENTITY is a placeholder row with an
 * empty name, address and VAT ID, and DEU as country.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten zu Orten.
 */
public record StammOrte(
    List<@NonNull Field<?>> fields)
    implements Stammdaten {

  /**
   * Land des Ortes.
   *
   * @param value
   */
  public record LocLand(
      CountryCode value)
      implements Field<CountryCode> {

    /**
     * As in the other Stamm rows, the country column's definition takes only the column name.
     */
    static final FieldDefinition<CountryCode> DEFINITION = FieldDefinition.countryCode("LOC_LAND");

    public LocLand {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<CountryCode> definition() {
      return DEFINITION;
    }
  }

  /**
   * Name des Ortes.
   *
   * @param value
   */
  public record LocName(
      String value)
      implements Field<String> {

    /**
     * The numbers 60, 62, 10, 60 and 15 for name, city, postal code, street and VAT ID are the
     * same ones the closing data row uses for its matching columns.
     */
    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("LOC_NAME", 60);

    public LocName {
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
  public record LocOrt(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("LOC_ORT", 62);

    public LocOrt {
      // Only null is rejected; this record does not check the string's content or length.
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Postleitzahl des Unternehmens eines Ortes (falls zugeordnet).
   *
   * @param value
   */
  public record LocPlz(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("LOC_PLZ", 10);

    public LocPlz {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Strasse des Unternehmens eines Ortes (falls zugeordnet).
   *
   * @param value
   */
  public record LocStrasse(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("LOC_STRASSE", 60);

    public LocStrasse {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Umsatzsteuer-Identifikationsnummer (falls zugeordnet).
   *
   * @param value
   */
  public record LocUstid(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("LOC_USTID", 15);

    public LocUstid {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Package-private placeholder in which every text column is empty and the country is DEU; it is
   * built through the nine-argument constructor, so its field order matches real rows.
   */
  static final StammOrte IDENTITY = new StammOrte(
      Field.ZKasseId.IDENTITY,
      Field.ZErstellung.IDENTITY,
      Field.ZNr.IDENTITY,
      locName(""),
      locStrasse(""),
      locPlz(""),
      locOrt(""),
      locLand(CountryCode.DEU),
      locUstid(""));

  public StammOrte(
      Field.ZKasseId zKasseId,
      Field.ZErstellung zErstellung,
      Field.ZNr zNr,
      LocName locName,
      LocStrasse locStrasse,
      LocPlz locPlz,
      LocOrt locOrt,
      LocLand locLand,
      LocUstid locUstid) {
    // After the three shared columns the order is name, street, postal code, city, country and VAT
    // ID; List.of rejects any null argument and yields an unmodifiable list.
    this(List.of(zKasseId, zErstellung, zNr, locName, locStrasse, locPlz, locOrt, locLand, locUstid));
  }

  /**
   * Land des Ortes.
   *
   * @param value
   */
  public static LocLand locLand(CountryCode value) {
    return new LocLand(value);
  }

  public static LocName locName(String value) {
    // A null value fails in the LocName constructor; an empty string is accepted, as IDENTITY uses
    // it.
    return new LocName(value);
  }

  /**
   * Ort des Unternehmens.
   *
   * @param value
   */
  public static LocOrt locOrt(String value) {
    return new LocOrt(value);
  }

  /**
   * Postleitzahl des Unternehmens eines Ortes (falls zugeordnet).
   *
   * @param value
   */
  public static LocPlz locPlz(String value) {
    return new LocPlz(value);
  }

  /**
   * Strasse des Unternehmens eines Ortes (falls zugeordnet).
   *
   * @param value
   */
  public static LocStrasse locStrasse(String value) {
    return new LocStrasse(value);
  }

  /**
   * Umsatzsteuer-Identifikationsnummer (falls zugeordnet).
   *
   * @param value
   */
  public static LocUstid locUstid(String value) {
    // An empty string is accepted for rows with no VAT ID assigned, as in IDENTITY.
    return new LocUstid(value);
  }
}
