package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.util.Currency;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.selsania.korona.pos.zvt.Args;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

/**
 * <p>
 * This class contains the currency codes as defined in ISO 4217.
 * </p><p>
 * In addition to the ISO 4217 currency codes, some historical currency codes are defined,
 * prefixed with "HISTORICAL".<br>
 * Their numeric codes may overlap with each other:
 *
 * <ol>
 *   <li>
 *     <b>There exist different currencies for the same numeric currency code</b>
 *   </li>
 *   <li>
 *     <b>There is no unique currency for a specific numeric currency code</b>
 *   </li>
 * </ol>
 */
public final class CurrencyCode {
    private final String code;
    private final int numericCode;

    /**
     * Instances are created only by createKnown and getInstance, and both store them in INSTANCES.
     * The code must be non-null, and the numeric code must lie within the three-digit range
     * 0..999.
     */
    private CurrencyCode(String code, int numericCode) {
        this.code = Objects.requireNonNull(code);
        this.numericCode = Args.throwIfOutOfRange(numericCode, 0, 999, "numericCode");
    }

    /**
     * The three-letter code, or "???" for a placeholder built from an undeclared numeric code.
     */
    public String getCurrencyCode() {
        return code;
    }

    /**
     * Always within 0..999, as enforced by the constructor.
     */
    public int getNumericCode() {
        return numericCode;
    }

    /**
     * False only for placeholders created by getInstance(int). Every declared constant has a real
     * letter code.
     */
    public boolean hasCurrencyCode() {
        return !code.equals(UNKNOWN_CURRENCY_CODE);
    }

    public static FieldFormat<CurrencyCode> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Pads the numeric code to three digits and appends the letter code only when one is known.
     * For example, 8 gives "008 ALL", 978 gives "978 EUR", and an undeclared 1 gives "001".
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        int numericCode = getNumericCode();
        if (numericCode < 100) {
            ret.append('0');
        }
        if (numericCode < 10) {
            ret.append('0');
        }
        ret.append(numericCode);
        if (hasCurrencyCode()) {
            ret.append(' ').append(getCurrencyCode());
        }
        return ret.toString();
    }

    /**
     * Known numbers return the declared constant: 978 gives EUR, and 736 gives the historical SDP.
     * Any other number in 0..999 returns a placeholder without a letter code.
     */
    public static CurrencyCode getInstance(int numericCode) {
        return getInstance(numericCode, UNKNOWN_CURRENCY_CODE);
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for codes the JDK does not recognize.
     * That includes "???", so a placeholder from getInstance(int) cannot be converted. Null maps
     * to null.
     */
    public static @Nullable Currency toJavaCurrency(@Nullable CurrencyCode currencyCode) {
        if (currencyCode == null) {
            return null;
        } else {
            return Currency.getInstance(currencyCode.getCurrencyCode());
        }
    }

    /**
     * ACTIVE is checked before HISTORICAL, so a letter code present in both resolves to the active
     * constant. A currency the JDK knows but this class does not declare is rejected. A null
     * argument returns null, mirroring toJavaCurrency.
     */
    public static CurrencyCode fromJavaCurrency(Currency javaCurrency) {
        if (javaCurrency == null) {
            return null;
        } else {
            String javaCurrencCode = javaCurrency.getCurrencyCode();
            if (Lazy.ACTIVE.containsKey(javaCurrencCode)) {
                return Lazy.ACTIVE.get(javaCurrencCode);
            } else if (Lazy.HISTORICAL.containsKey(javaCurrencCode)) {
                return Lazy.HISTORICAL.get(javaCurrencCode);
            } else {
                throw new IllegalArgumentException(javaCurrency + " is not a supported currency");
            }
        }
    }

    /**
     * Registers in ACTIVE. Active constants must be declared before any historical one.
     */
    private static CurrencyCode createKnown(String code, int numericCode) {
        return createKnown(code, numericCode, Lazy.ACTIVE);
    }

    /**
     * Runs only from the static field initializers, so an exception here surfaces as
     * ExceptionInInitializerError and leaves the whole class unusable. The numeric code is
     * registered before the letter code, so a numeric clash fails before the letter-code map is
     * touched.
     */
    private static CurrencyCode createKnown(String code, int numericCode, ConcurrentMap<String, CurrencyCode> map) {
        CurrencyCode ret = new CurrencyCode(code, numericCode);
        // A numeric code may exist twice, but only if the earlier entry is a historical currency.
        CurrencyCode put = Lazy.INSTANCES.putIfAbsent(numericCode, ret);
        // All active constants are declared before the historical ones. A repeated numeric code
        // among active entries therefore always fails, and a historical entry may not reuse an
        // active entry's number. Only a historical entry following another historical entry with
        // the same number is accepted.
        if (put != null) {
            // The class does not override equals, so containsValue matches by identity and scans
            // the whole map. That is acceptable here because it only runs during class
            // initialization.
            if (!Lazy.HISTORICAL.containsValue(put)) {
                throw new IllegalArgumentException("duplicate numeric currency code " + numericCode);
            } else {
                // The later definition replaces the historical one
                Lazy.INSTANCES.replace(numericCode, put, ret);
            }
        }

        // Letter codes must be unique within one map, not across maps. "ZWD" can therefore appear
        // once in ACTIVE and once in HISTORICAL.
        if (map.putIfAbsent(code, ret) != null) {
            throw new IllegalArgumentException("duplicate currency code " + code);
        }

        return ret;
    }

    /**
     * Registers in HISTORICAL, where a later historical entry may take over a numeric code already
     * used by an earlier historical one.
     */
    private static CurrencyCode createKnownHistorical(String code, int numericCode) {
        return createKnown(code, numericCode, Lazy.HISTORICAL);
    }

    /**
     * A number with no declared constant gets a placeholder whose letter code is "???". The
     * placeholder is cached, so repeated lookups of that number return the same instance. For
     * example, 1 gives an instance printing "001" with hasCurrencyCode() false.
     */
    private static CurrencyCode getInstance(int numericCode, String code) {
        if (Lazy.INSTANCES.containsKey(numericCode)) {
            return Lazy.INSTANCES.get(numericCode);
        }

        // A number outside 0..999 is rejected by the constructor's range check before anything is
        // cached.
        CurrencyCode ret = new CurrencyCode(code, numericCode);
        CurrencyCode existing = Lazy.INSTANCES.putIfAbsent(numericCode, ret);
        return existing != null ? existing : ret;
    }

    /**
     * Contains no letters, so it cannot equal any declared letter code, and hasCurrencyCode relies
     * on that. As a compile-time constant it is usable even while the constants are being
     * initialized.
     */
    private static final String UNKNOWN_CURRENCY_CODE = "???";

    /**
     * These maps sit in a holder class because the constants below call createKnown while
     * CurrencyCode itself is still being statically initialized. The first call loads Lazy, so the
     * maps exist before any constant registers. If they were plain static fields declared after
     * the constants, they would still be null at that point.
     */
    private static final class Lazy {
        /** Currencies actively used in the real world */
        public static final ConcurrentMap<String, CurrencyCode> ACTIVE = new ConcurrentHashMap<>();
        /** Historical currency names that are no longer used. Might partially overlap with {@link #ACTIVE}. */
        public static final ConcurrentMap<String, CurrencyCode> HISTORICAL = new ConcurrentHashMap<>();
        /**
         * Keyed by numeric code. It holds every declared constant, with the later historical entry
         * winning for shared numbers, plus any placeholders added by getInstance(int).
         */
        public static final ConcurrentMap<Integer, CurrencyCode> INSTANCES = new ConcurrentHashMap<>();

        /**
         * Only the numeric code is written and read. On decode, the letter code comes from the
         * registry lookup, or is "???" for numbers without a declared constant.
         */
        private static final FieldFormat<CurrencyCode> FIELD_FORMAT = new FieldFormat<CurrencyCode>() {
            private final FieldFormat<Integer> wrapped = FieldFormat.createPackedBcdInteger(2);

            @Override
            public CurrencyCode decode(ByteBuffer buf) {
                // An unknown number does not fail decoding; it becomes a placeholder. A decoded
                // number outside 0..999 is rejected by the constructor.
                return CurrencyCode.getInstance(wrapped.decode(buf).intValue());
            }

            @Override
            public ByteBuffer encode(CurrencyCode value) {
                // value must not be null, since getNumericCode is called on it directly. The
                // letter code is not encoded, so a placeholder encodes the same way as a declared
                // constant with that number.
                return wrapped.encode(value.getNumericCode());
            }
        };

        private Lazy() {
        }
    }

    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AED = createKnown("AED", 784); // united arab emirates dirham
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AFN = createKnown("AFN", 971); // afghani
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ALL = createKnown("ALL", 8); // lek
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AMD = createKnown("AMD", 51); // armenian dram
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ANG = createKnown("ANG", 532); // netherlands antillean guilder
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AOA = createKnown("AOA", 973); // kwanza
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ARS = createKnown("ARS", 32); // argentine peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AUD = createKnown("AUD", 36); // australian dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AWG = createKnown("AWG", 533); // aruban guilder
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode AZN = createKnown("AZN", 944); // azerbaijanian manat
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BAM = createKnown("BAM", 977); // convertible marks
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BBD = createKnown("BBD", 52); // barbados dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BDT = createKnown("BDT", 50); // bangladeshi taka
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BGN = createKnown("BGN", 975); // bulgarian lev
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BHD = createKnown("BHD", 48); // bahraini dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BIF = createKnown("BIF", 108); // burundi franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BMD = createKnown("BMD", 60); // bermudian dollar (customarily known as bermuda dollar)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BND = createKnown("BND", 96); // brunei dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BOB = createKnown("BOB", 68); // boliviano
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BOV = createKnown("BOV", 984); // mvdol
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BRL = createKnown("BRL", 986); // brazilian real
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BSD = createKnown("BSD", 44); // bahamian dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BTN = createKnown("BTN", 64); // ngultrum
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BWP = createKnown("BWP", 72); // pula
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BYR = createKnown("BYR", 974); // belarussian rouble
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode BZD = createKnown("BZD", 84); // belize dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CAD = createKnown("CAD", 124); // canadian dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CDF = createKnown("CDF", 976); // franc congolais
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CHE = createKnown("CHE", 947); // wir euro
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CHF = createKnown("CHF", 756); // swiss franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CHW = createKnown("CHW", 948); // wir. bank
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CLF = createKnown("CLF", 990); // unidades de formento
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CLP = createKnown("CLP", 152); // chilean peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CNY = createKnown("CNY", 156); // yuan renminbi
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode COP = createKnown("COP", 170); // colombian peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode COU = createKnown("COU", 970); // unidad de valor real
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CRC = createKnown("CRC", 188); // costa rican colon
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CUC = createKnown("CUC", 931); // cuban peso convertible
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CUP = createKnown("CUP", 192); // cuban peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CVE = createKnown("CVE", 132); // cape verde escudo
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode CZK = createKnown("CZK", 203); // czech koruna
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode DJF = createKnown("DJF", 262); // djibouti franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode DKK = createKnown("DKK", 208); // danish krone
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode DOP = createKnown("DOP", 214); // dominican peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode DZD = createKnown("DZD", 12); // algerian dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode EGP = createKnown("EGP", 818); // egyptian pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ERN = createKnown("ERN", 232); // nakfa
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ETB = createKnown("ETB", 230); // ethiopian birr
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode EUR = createKnown("EUR", 978); // euro
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode FJD = createKnown("FJD", 242); // fiji dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode FKP = createKnown("FKP", 238); // falkland islands pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GBP = createKnown("GBP", 826); // pound sterling
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GEL = createKnown("GEL", 981); // lari
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GHS = createKnown("GHS", 936); // ghana cedi
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GIP = createKnown("GIP", 292); // gibraltar pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GMD = createKnown("GMD", 270); // dalasi
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GNF = createKnown("GNF", 324); // guinea franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GTQ = createKnown("GTQ", 320); // quetzal
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode GYD = createKnown("GYD", 328); // guyana dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode HKD = createKnown("HKD", 344); // hong kong dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode HNL = createKnown("HNL", 340); // lempira
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode HRK = createKnown("HRK", 191); // kuna
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode HTG = createKnown("HTG", 332); // gourde
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode HUF = createKnown("HUF", 348); // forint
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode IDR = createKnown("IDR", 360); // indonesia rupiah
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ILS = createKnown("ILS", 376); // new israeli sheqel
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode INR = createKnown("INR", 356); // indian rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode IQD = createKnown("IQD", 368); // iraqi dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode IRR = createKnown("IRR", 364); // iranian rial
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ISK = createKnown("ISK", 352); // iceland krona
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode JMD = createKnown("JMD", 388); // jamaican dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode JOD = createKnown("JOD", 400); // jordanian dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode JPY = createKnown("JPY", 392); // yen
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KES = createKnown("KES", 404); // kenyan shilling
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KGS = createKnown("KGS", 417); // som
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KHR = createKnown("KHR", 116); // riel
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KMF = createKnown("KMF", 174); // comoro franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KPW = createKnown("KPW", 408); // north korean won
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KRW = createKnown("KRW", 410); // won
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KWD = createKnown("KWD", 414); // kuwaiti dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KYD = createKnown("KYD", 136); // cayman islands dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode KZT = createKnown("KZT", 398); // tenge
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LAK = createKnown("LAK", 418); // kip
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LBP = createKnown("LBP", 422); // lebanese pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LKR = createKnown("LKR", 144); // sri lanka rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LRD = createKnown("LRD", 430); // liberian dolar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LSL = createKnown("LSL", 426); // loti
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LTL = createKnown("LTL", 440); // lithuanian litas
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode LYD = createKnown("LYD", 434); // libyan dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MAD = createKnown("MAD", 504); // moroccan dirham
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MDL = createKnown("MDL", 498); // moldovan leu
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MGA = createKnown("MGA", 969); // malagasy ariary
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MKD = createKnown("MKD", 807); // denar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MMK = createKnown("MMK", 104); // kyat
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MNT = createKnown("MNT", 496); // tugrik
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MOP = createKnown("MOP", 446); // pataca
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MRO = createKnown("MRO", 478); // ouguiya
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MUR = createKnown("MUR", 480); // mauritius rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MVR = createKnown("MVR", 462); // rufiyaa
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MWK = createKnown("MWK", 454); // kwacha
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MXN = createKnown("MXN", 484); // mexican peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MXV = createKnown("MXV", 979); // mexican unidad de inversion (ui)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MYR = createKnown("MYR", 458); // malaysian ringgit
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode MZN = createKnown("MZN", 943); // metical
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NAD = createKnown("NAD", 516); // namibian dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NGN = createKnown("NGN", 566); // naira
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NIO = createKnown("NIO", 558); // cordoba oro
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NOK = createKnown("NOK", 578); // norwegian krone
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NPR = createKnown("NPR", 524); // nepalese rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode NZD = createKnown("NZD", 554); // new zealand dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode OMR = createKnown("OMR", 512); // rial omani
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PAB = createKnown("PAB", 590); // balboa
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PEN = createKnown("PEN", 604); // nuevo sol
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PGK = createKnown("PGK", 598); // kina
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PHP = createKnown("PHP", 608); // philippine peso
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PKR = createKnown("PKR", 586); // pakistan rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PLN = createKnown("PLN", 985); // zloty
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode PYG = createKnown("PYG", 600); // guarani
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode QAR = createKnown("QAR", 634); // qatari rial
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode RON = createKnown("RON", 946); // new leu
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode RSD = createKnown("RSD", 941); // serbian dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode RUB = createKnown("RUB", 643); // russian rouble
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode RWF = createKnown("RWF", 646); // rwanda franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SAR = createKnown("SAR", 682); // saudi riyal
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SBD = createKnown("SBD", 90); // solomon islands dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SCR = createKnown("SCR", 690); // seychelles rupee
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SDG = createKnown("SDG", 938); // sudanese pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SEK = createKnown("SEK", 752); // swedish krona
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SGD = createKnown("SGD", 702); // singapore dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SHP = createKnown("SHP", 654); // st. helena pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SLL = createKnown("SLL", 694); // leone
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SOS = createKnown("SOS", 706); // somali shilling
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SRD = createKnown("SRD", 968); // surinam dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SSP = createKnown("SSP", 728); // south sudanese
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode STD = createKnown("STD", 678); // dobra
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SYP = createKnown("SYP", 760); // syrian pound
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode SZL = createKnown("SZL", 748); // lilangeni
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode THB = createKnown("THB", 764); // baht
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TJS = createKnown("TJS", 972); // somoni
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TMT = createKnown("TMT", 934); // manat
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TND = createKnown("TND", 788); // tunisian dinar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TOP = createKnown("TOP", 776); // paanga
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TRY = createKnown("TRY", 949); // turkish lira
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TTD = createKnown("TTD", 780); // trinidad and tobago dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TWD = createKnown("TWD", 901); // nt dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode TZS = createKnown("TZS", 834); // tanzanian shilling
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode UAH = createKnown("UAH", 980); // hryvnia
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode UGX = createKnown("UGX", 800); // uganda shilling
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode USD = createKnown("USD", 840); // us dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode USN = createKnown("USN", 997); // us dollar (next day)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode UYI = createKnown("UYI", 940); // uruguay peso en unidades indexadas (ui)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode UYU = createKnown("UYU", 858); // peso uruguayo
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode UZS = createKnown("UZS", 860); // uzbekistan sum
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode VEF = createKnown("VEF", 937); // bolivar fuerte
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode VND = createKnown("VND", 704); // dong
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode VUV = createKnown("VUV", 548); // vatu
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode WST = createKnown("WST", 882); // tala
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XAF = createKnown("XAF", 950); // cfa franc beac
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XAG = createKnown("XAG", 961); // silver
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XAU = createKnown("XAU", 959); // gold
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XBA = createKnown("XBA", 955); // bond markets units european composite unit (eurco)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XBB = createKnown("XBB", 956); // european monetary unit (e.m.u.-6)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XBC = createKnown("XBC", 957); // european unit of account 9 (e.u.a.-9)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XBD = createKnown("XBD", 958); // european unit of account 17 (e.u.a.-17)
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XCD = createKnown("XCD", 951); // east caribbean dollar
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XDR = createKnown("XDR", 960); // international monetary fund (imf) sdr
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XOF = createKnown("XOF", 952); // cfa franc bceao
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XPD = createKnown("XPD", 964); // palladium
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XPF = createKnown("XPF", 953); // cfp franc
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XPT = createKnown("XPT", 962); // platinum
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XSU = createKnown("XSU", 994); // sucre
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XTS = createKnown("XTS", 963); // code reserved for testing purposes
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XUA = createKnown("XUA", 965); // adb unit of account
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode XXX = createKnown("XXX", 999); // the codes assigned for transactions where no currency is involved
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode YER = createKnown("YER", 886); // yemeni rial
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ZAR = createKnown("ZAR", 710); // rand
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ZMW = createKnown("ZMW", 967); // zambian kwacha
    /**
     * @see CurrencyCode
     */
    public static final CurrencyCode ZWD = createKnown("ZWD", 932); // zimbabwe dollar

    /**
     * Historical constants must stay after all active ones, because createKnown tolerates a
     * repeated numeric code only when the earlier holder is historical. None of these numbers may
     * equal an active constant's number, or class initialization fails.
     */
    public static final CurrencyCode HISTORICAL_ADP = createKnownHistorical("ADP", 20); // Andorran Peseta
    public static final CurrencyCode HISTORICAL_AFA = createKnownHistorical("AFA", 4); // Afghan Afghani
    public static final CurrencyCode HISTORICAL_AON = createKnownHistorical("AON", 24); // Angolan New Kwanza
    public static final CurrencyCode HISTORICAL_AOR = createKnownHistorical("AOR", 982); // Angolan Readjustment Kwanza
    public static final CurrencyCode HISTORICAL_ATS = createKnownHistorical("ATS", 40); // Austrian Schilling
    public static final CurrencyCode HISTORICAL_AZM = createKnownHistorical("AZM", 31); // Azerbaijani Manat
    public static final CurrencyCode HISTORICAL_BEF = createKnownHistorical("BEF", 56); // Belgian Franc
    public static final CurrencyCode HISTORICAL_BGL = createKnownHistorical("BGL", 100); // Bulgarian Lev A/52
    public static final CurrencyCode HISTORICAL_BYB = createKnownHistorical("BYB", 112); // Belarusian Ruble
    public static final CurrencyCode HISTORICAL_CSD = createKnownHistorical("CSD", 891); // Serbian Dinar
    public static final CurrencyCode HISTORICAL_CSK = createKnownHistorical("CSK", 200); // Czechoslovak Koruna
    public static final CurrencyCode HISTORICAL_CYP = createKnownHistorical("CYP", 196); // Cypriot Pound
    public static final CurrencyCode HISTORICAL_DDM = createKnownHistorical("DDM", 278); // East German Mark
    public static final CurrencyCode HISTORICAL_DEM = createKnownHistorical("DEM", 276); // Deutsche Mark
    public static final CurrencyCode HISTORICAL_ECS = createKnownHistorical("ECS", 218); // Ecuadorian Sucre
    public static final CurrencyCode HISTORICAL_ECV = createKnownHistorical("ECV", 983); // Ecuadorian Unit of Constant Value
    public static final CurrencyCode HISTORICAL_EEK = createKnownHistorical("EEK", 233); // Estonian Kroon
    public static final CurrencyCode HISTORICAL_ESA = createKnownHistorical("ESA", 996); // Spanish Peseta A/34
    public static final CurrencyCode HISTORICAL_ESB = createKnownHistorical("ESB", 995); // Spanish Peseta B/34
    public static final CurrencyCode HISTORICAL_ESP = createKnownHistorical("ESP", 724); // Spanish Peseta
    public static final CurrencyCode HISTORICAL_FIM = createKnownHistorical("FIM", 246); // Finnish Markka
    public static final CurrencyCode HISTORICAL_FRF = createKnownHistorical("FRF", 250); // French Franc
    public static final CurrencyCode HISTORICAL_GHC = createKnownHistorical("GHC", 288); // Ghanaian Cedi
    public static final CurrencyCode HISTORICAL_GRD = createKnownHistorical("GRD", 300); // Greek Drachma
    public static final CurrencyCode HISTORICAL_GWP = createKnownHistorical("GWP", 624); // Guinea-Bissau Peso
    public static final CurrencyCode HISTORICAL_IEP = createKnownHistorical("IEP", 372); // Irish Pound
    public static final CurrencyCode HISTORICAL_ITL = createKnownHistorical("ITL", 380); // Italian Lira
    public static final CurrencyCode HISTORICAL_LUF = createKnownHistorical("LUF", 442); // Luxembourg Franc
    public static final CurrencyCode HISTORICAL_LVL = createKnownHistorical("LVL", 428); // Latvian Lats
    public static final CurrencyCode HISTORICAL_MGF = createKnownHistorical("MGF", 450); // Malagasy Franc
    public static final CurrencyCode HISTORICAL_MTL = createKnownHistorical("MTL", 470); // Maltese Lira
    public static final CurrencyCode HISTORICAL_MZM = createKnownHistorical("MZM", 508); // Mozambican Metical
    public static final CurrencyCode HISTORICAL_NLG = createKnownHistorical("NLG", 528); // Netherlands Guilder
    public static final CurrencyCode HISTORICAL_PLZ = createKnownHistorical("PLZ", 616); // Polish Zloty A/94
    public static final CurrencyCode HISTORICAL_PTE = createKnownHistorical("PTE", 620); // Portuguese Escudo
    public static final CurrencyCode HISTORICAL_ROL = createKnownHistorical("ROL", 642); // Romanian Leu A/05
    public static final CurrencyCode HISTORICAL_RUR = createKnownHistorical("RUR", 810); // Russian Ruble
    public static final CurrencyCode HISTORICAL_SDD = createKnownHistorical("SDD", 736); // Sudanese Dinar
    /**
     * Shares 736 with SDD above and replaces it in INSTANCES, so decoding 736 yields SDP. SDD
     * stays reachable only through its field or its letter code.
     */
    public static final CurrencyCode HISTORICAL_SDP = createKnownHistorical("SDP", 736); // Sudanese Pound
    public static final CurrencyCode HISTORICAL_SIT = createKnownHistorical("SIT", 705); // Slovenian Tolar
    public static final CurrencyCode HISTORICAL_SKK = createKnownHistorical("SKK", 703); // Slovak Koruna
    public static final CurrencyCode HISTORICAL_SRG = createKnownHistorical("SRG", 740); // Suriname Guilder
    public static final CurrencyCode HISTORICAL_SVC = createKnownHistorical("SVC", 222); // Salvadoran Colon
    public static final CurrencyCode HISTORICAL_TJR = createKnownHistorical("TJR", 762); // Tajik Ruble
    public static final CurrencyCode HISTORICAL_TMM = createKnownHistorical("TMM", 795); // Turkmenistani Manat
    public static final CurrencyCode HISTORICAL_TRL = createKnownHistorical("TRL", 792); // Turkish Lira A/05
    public static final CurrencyCode HISTORICAL_UAK = createKnownHistorical("UAK", 804); // Ukrainian Karbovanets
    public static final CurrencyCode HISTORICAL_VEB = createKnownHistorical("VEB", 862); // Venezuelan Bolivar
    public static final CurrencyCode HISTORICAL_XEU = createKnownHistorical("XEU", 954); // European Currency Unit
    public static final CurrencyCode HISTORICAL_YDD = createKnownHistorical("YDD", 720); // Yemeni Dinar
    /**
     * Shares 891 with CSD above, so the numeric lookup for 891 returns YUM.
     */
    public static final CurrencyCode HISTORICAL_YUM = createKnownHistorical("YUM", 891); // New Yugoslavian Dinar
    public static final CurrencyCode HISTORICAL_ZAL = createKnownHistorical("ZAL", 991); // Rand
    public static final CurrencyCode HISTORICAL_ZMK = createKnownHistorical("ZMK", 894); // Zambian Kwacha
    public static final CurrencyCode HISTORICAL_ZRN = createKnownHistorical("ZRN", 180); // Zairean New Zaire
    /**
     * Same letter code as the active ZWD (932), but it is registered in a different map, so both
     * succeed. fromJavaCurrency for "ZWD" returns the active constant.
     */
    public static final CurrencyCode HISTORICAL_ZWD = createKnownHistorical("ZWD", 716); // Zimbabwean Dollar
    public static final CurrencyCode HISTORICAL_ZWL = createKnownHistorical("ZWL", 933); // zimbabwe
    public static final CurrencyCode HISTORICAL_ZWN = createKnownHistorical("ZWN", 942); // z$
    public static final CurrencyCode HISTORICAL_ZWR = createKnownHistorical("ZWR", 935); // z.$
}
