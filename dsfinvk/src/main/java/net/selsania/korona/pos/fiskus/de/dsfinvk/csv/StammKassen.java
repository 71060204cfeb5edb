/*
 * Models one row of cash-register type master data as a record over an ordered list of typed
 * fields. Each nested wrapper rejects null and returns a shared static FieldDefinition for its
 * column. The enum KeineUstZuordnung supplies the flag column from fixed constants, and the
 * ten-argument constructor gathers everything into an immutable list in column order. The public
 * IDENTITY row fills the brand, model, serial and software fields with empty strings, uses EUR as
 * base currency, and sets UNDEFINIERT for the flag.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten zum Typ der Kasse.
 */
public record StammKassen(
    List<@NonNull Field<?>> fields)
    implements Stammdaten {

  /**
   * Basiswährung der Kasse.
   *
   * @param value
   */
  public record KasseBasiswaehCode(
      CurrencyCode value)
      implements Field<CurrencyCode> {

    /**
     * The currency column uses a dedicated definition with no second argument, like the country
     * columns.
     */
    static final FieldDefinition<CurrencyCode> DEFINITION = FieldDefinition.currencyCode("KASSE_BASISWAEH_CODE");

    public KasseBasiswaehCode {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<CurrencyCode> definition() {
      return DEFINITION;
    }
  }

  /**
   * Brand der Kasse.
   *
   * @param value
   */
  public record KasseBrand(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("KASSE_BRAND", 50);

    public KasseBrand {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Modell der Kasse.
   *
   * @param value
   */
  public record KasseModell(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("KASSE_MODELL", 50);

    public KasseModell {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Seriennr der Kasse.
   *
   * @param value
   */
  public record KasseSeriennr(
      String value)
      implements Field<String> {

    /**
     * The serial number passes 70 as the second argument, more than the 50 used for the other text
     * columns of this row.
     */
    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("KASSE_SERIENNR", 70);

    public KasseSeriennr {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Brand der Kassensoftware bzw. des Kassenmoduls.
   *
   * @param value
   */
  public record KasseSwBrand(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("KASSE_SW_BRAND", 50);

    public KasseSwBrand {
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Version der Kassensoftware bzw. des Kassenmoduls.
   *
   * @param value
   */
  public record KasseSwVersion(
      String value)
      implements Field<String> {

    static final FieldDefinition<String> DEFINITION = FieldDefinition.string("KASSE_SW_VERSION", 50);

    public KasseSwVersion {
      // Empty strings pass this check, and IDENTITY uses them for all five text columns.
      Objects.requireNonNull(value);
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }
  }

  /**
   * Keine Zuordnung der Umsatzsteuer möglich.
   */
  public enum KeineUstZuordnung
      implements Field.EnumField<String> {

    /**
     * There are only two constants: UMSATZSTEUER_NICHT_ERMITTELBAR carries "1", the same value
     * handed to the flag definition, and UNDEFINIERT carries an empty string.
     */
    UMSATZSTEUER_NICHT_ERMITTELBAR("1"),
    UNDEFINIERT("");

    /**
     * Private and shared by both constants, so both report the same KEINE_UST_ZUORDNUNG column.
     */
    private static final FieldDefinition<String> DEFINITION = FieldDefinition.flag("KEINE_UST_ZUORDNUNG", "1");

    private final String value;

    private KeineUstZuordnung(String value) {
      this.value = value;
    }

    @Override
    public FieldDefinition<String> definition() {
      return DEFINITION;
    }

    @Override
    public String toString() {
      // Returns the raw value instead of the constant name, so string conversion yields "1" or an
      // empty string.
      return value;
    }

    @Override
    public String value() {
      return value;
    }
  }

  /**
   * Declared public, unlike the IDENTITY rows of the other Stamm records here; it passes the enum
   * constant UNDEFINIERT directly because the class offers no factory for that column.
   */
  public static final StammKassen IDENTITY = new StammKassen(
      Field.ZKasseId.IDENTITY,
      Field.ZErstellung.IDENTITY,
      Field.ZNr.IDENTITY,
      kasseBrand(""),
      kasseModell(""),
      kasseSeriennr(""),
      kasseSwBrand(""),
      kasseSwVersion(""),
      kasseBasiswaehCode(CurrencyCode.EUR),
      KeineUstZuordnung.UNDEFINIERT);

  public StammKassen(
      Field.ZKasseId zKasseId,
      Field.ZErstellung zErstellung,
      Field.ZNr zNr,
      KasseBrand kasseBrand,
      KasseModell kasseModell,
      KasseSeriennr kasseSeriennr,
      KasseSwBrand kasseSwBrand,
      KasseSwVersion kasseSwVersion,
      KasseBasiswaehCode kasseBasiswaehCode,
      KeineUstZuordnung keineUstZuordnung) {
    // List.of rejects any null argument with NullPointerException and returns an unmodifiable
    // list, so every row from this constructor holds exactly ten fields in the listed order.
    this(List.of(zKasseId,
        zErstellung,
        zNr,
        kasseBrand,
        kasseModell,
        kasseSeriennr,
        kasseSwBrand,
        kasseSwVersion,
        kasseBasiswaehCode,
        keineUstZuordnung));
  }

  public static KasseBasiswaehCode kasseBasiswaehCode(CurrencyCode value) {
    // Wraps the currency code; a null code fails in the KasseBasiswaehCode constructor.
    return new KasseBasiswaehCode(value);
  }

  /**
   * Brand der Kasse.
   *
   * @param value
   */
  public static KasseBrand kasseBrand(String value) {
    return new KasseBrand(value);
  }

  /**
   * Modell der Kasse.
   *
   * @param value
   */
  public static KasseModell kasseModell(String value) {
    return new KasseModell(value);
  }

  /**
   * Seriennr der Kasse.
   *
   * @param value
   */
  public static KasseSeriennr kasseSeriennr(String value) {
    return new KasseSeriennr(value);
  }

  /**
   * Brand der Kassensoftware bzw. des Kassenmoduls.
   *
   * @param value
   */
  public static KasseSwBrand kasseSwBrand(String value) {
    return new KasseSwBrand(value);
  }

  /**
   * Version der Kassensoftware bzw. des Kassenmoduls.
   *
   * @param value
   */
  public static KasseSwVersion kasseSwVersion(String value) {
    return new KasseSwVersion(value);
  }
}
