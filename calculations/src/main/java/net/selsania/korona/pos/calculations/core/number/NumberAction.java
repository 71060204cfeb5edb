/*
 * Turns a typed or scanned number into a point-of-sale action. Each Configuration supplies a
 * pattern, and tryMatch tests the whole input against it. On success tryMatch pairs the
 * configuration and the matcher in a Match, whose resolveAction later reads the match, usually
 * through NumberExtraction, and looks up master data through the resolvers held in a Context.
 * Resolution yields an empty Optional when the text cannot be extracted or a required lookup finds
 * nothing, so an empty result means "no action" rather than an error. The resulting NumberAction
 * records are immutable values, and callers branch on their kind through mapType with a
 * TypeMapping visitor.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.AccountReference;
import net.selsania.korona.pos.calculations.core.masterdata.ButtonLayoutReference;
import net.selsania.korona.pos.calculations.core.masterdata.CashDrawerReference;
import net.selsania.korona.pos.calculations.core.masterdata.CashierReference;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference;
import net.selsania.korona.pos.calculations.core.masterdata.ExternalSystemCallReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.masterdata.References;
import net.selsania.korona.pos.calculations.core.masterdata.Resolving;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * Every record in this permits list implements mapType and has its own overload in TypeMapping.
 * Adding a kind of action means extending this list, the Configuration list below and TypeMapping
 * together.
 */
public sealed interface NumberAction extends Serializable permits NumberAction.AddAccountTransaction, NumberAction.AddSale,
    NumberAction.AppendSerialNumber, NumberAction.DebitVoucher, NumberAction.ExecuteExternalSystemCall,
    NumberAction.LoginCashierByLoginCode, NumberAction.LogoutCashier, NumberAction.OpenCustomerOrderByNumber,
    NumberAction.OpenDeliveryNoteByNumber, NumberAction.OpenInvoiceByNumber, NumberAction.OpenQuoteByNumber,
    NumberAction.OpenRentalByNumber, NumberAction.RedeemDiscountCouponNumber, NumberAction.RedeemExternalDiscountCouponNumber,
    NumberAction.RedeemRefundCoupon, NumberAction.SetCashDrawer, NumberAction.SetDigitalReceiptEmail,
    NumberAction.SetReceiptCampaignCardNumber, NumberAction.SetReceiptCustomer, NumberAction.SetReceiptCustomerGroup,
    NumberAction.SetReceiptCustomerNumber, NumberAction.SetReceiptOrderNumber, NumberAction.SetSaleSeller,
    NumberAction.SetSaleTag, NumberAction.ShowButtonLayout {

  <T> T mapType(TypeMapping<T> mapping);

  /**
   * Pairs a pattern with the logic that turns a match into an action. Some configurations take the
   * pattern as a component. Others return a fixed one from pattern(), such as the
   * transaction-number, coupon, refund-code and e-mail patterns.
   */
  sealed interface Configuration permits AddAccountTransaction.Configuration, AddSale.Configuration, AppendSerialNumber.Configuration,
      DebitVoucher.Configuration, ExecuteExternalSystemCall.Configuration, LoginCashierByLoginCode.Configuration, LogoutCashier.Configuration,
      OpenCustomerOrderByNumber.Configuration, OpenDeliveryNoteByNumber.Configuration, OpenInvoiceByNumber.Configuration,
      OpenQuoteByNumber.Configuration, OpenRentalByNumber.Configuration, RedeemDiscountCouponNumber.Configuration,
      RedeemExternalDiscountCouponNumber.Configuration, RedeemRefundCoupon.Configuration, SetCashDrawer.Configuration,
      SetDigitalReceiptEmail.Configuration, SetReceiptCampaignCardNumber.Configuration, SetReceiptCustomer.Configuration,
      SetReceiptCustomerGroup.Configuration, SetReceiptCustomerNumber.Configuration, SetReceiptOrderNumber.Configuration,
      SetSaleSeller.Configuration, SetSaleTag.Configuration, ShowButtonLayout.Configuration {

    /**
     * Result of a successful tryMatch. It keeps the Matcher after matches() has succeeded, so the
     * matcher's group state is still available when resolveAction runs.
     */
    record Match(Configuration configuration, Matcher matcher) {
      public Match {
        Objects.requireNonNull(configuration);
        Objects.requireNonNull(matcher);
      }

      /**
       * Delegates to the configuration that produced this match and passes it the stored matcher;
       * the lookups in context decide whether an action results.
       */
      public Optional<@NonNull NumberAction> resolveAction(Context context) {
        return configuration.resolveAction(matcher, context);
      }
    }

    /**
     * Regular expression that the whole input must match. tryMatch uses matches(), not find(), so
     * a hit on only part of a longer input never counts.
     */
    Pattern pattern();

    /**
     * Builds the action from a matcher that has already matched pattern(). Returns empty when
     * extraction or a required lookup fails.
     */
    Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context);

    /**
     * Example: with the default invoice pattern, "12345" yields a Match, while "1234" and "012345"
     * yield empty because a full match is required. A null number makes Pattern.matcher throw a
     * NullPointerException.
     */
    default Optional<@NonNull Match> tryMatch(String number) {
      var matcher = pattern().matcher(number);
      return matcher.matches() ? Optional.of(new Match(this, matcher)) : Optional.empty();
    }

    /**
     * Re-runs matches() on the matcher, which resets it, and returns the whole matched input
     * through group(). It is used by configurations whose action depends on the raw text, or only
     * on the fact that the input matched, and so bypasses NumberExtraction.
     */
    static Optional<@NonNull String> matchesNumber(Matcher matcher) {
      return matcher.matches() ? Optional.of(matcher.group()) : Optional.empty();
    }
  }

  /**
   * Lookup functions consulted by resolveAction. Master-data resolvers turn a number or id into a
   * reference, and string-to-string resolvers handle login codes and transaction numbers. Each
   * configuration reads only the resolvers it needs, and those that pass the extracted text on
   * unchanged read none.
   */
  record Context(Resolving<String, ProductReference> productByNumberOrCode, Resolving<String, AccountReference> accountByNumber,
      Resolving<String, ButtonLayoutReference> buttonLayoutByNumber, Resolving<UUID, PromotionReference> promotionById,
      Resolving<String, CashDrawerReference> cashDrawerByNumber, Resolving<String, CashierReference> cashierByNumber,
      Resolving<String, CustomerGroupReference> customerGroupByNumber, Resolving<String, CustomerReference> customerByNumber,
      Resolving<String, String> cashierByLoginCode, Resolving<String, String> customerOrderByNumber,
      Resolving<String, String> deliveryNoteByNumber, Resolving<String, String> invoiceByNumber,
      Resolving<String, String> koronaResourceBookingByNumber, Resolving<String, String> quoteByNumber,
      Resolving<String, String> rentalByNumber) {

    /**
     * Context whose lookups are all built from Resolving.none() and References.NONE, through the
     * nine-argument constructor below.
     */
    public static final Context NONE = new Context(Resolving.none(), References.NONE, Resolving.none(), Resolving.none(), Resolving.none(),
        Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none());

    /**
     * Every resolver is mandatory. A lookup that should never succeed must be passed as an
     * explicit resolver, not as null.
     */
    public Context {
      Objects.requireNonNull(productByNumberOrCode);
      Objects.requireNonNull(accountByNumber);
      Objects.requireNonNull(buttonLayoutByNumber);
      Objects.requireNonNull(promotionById);
      Objects.requireNonNull(cashDrawerByNumber);
      Objects.requireNonNull(cashierByNumber);
      Objects.requireNonNull(customerGroupByNumber);
      Objects.requireNonNull(customerByNumber);
      Objects.requireNonNull(cashierByLoginCode);
      Objects.requireNonNull(customerOrderByNumber);
      Objects.requireNonNull(deliveryNoteByNumber);
      Objects.requireNonNull(invoiceByNumber);
      Objects.requireNonNull(koronaResourceBookingByNumber);
      Objects.requireNonNull(quoteByNumber);
      Objects.requireNonNull(rentalByNumber);
    }

    /**
     * Derives seven master-data resolvers from a References bundle. Account, button layout, cash
     * drawer, cashier, customer group and customer are looked up by number, and promotions by
     * UUID. The product resolver and the seven login-code and transaction resolvers are passed
     * through unchanged.
     */
    public Context(Resolving<String, ProductReference> productByNumberOrCode, References references, Resolving<String, String> cashierLoginCode,
        Resolving<String, String> customerOrderNumber, Resolving<String, String> deliveryNoteNumber, Resolving<String, String> invoiceNumber,
        Resolving<String, String> koronaResourceBookingNumber, Resolving<String, String> quoteNumber, Resolving<String, String> rentalNumber) {
      this(productByNumberOrCode, Resolving.byNumber(references.account()), Resolving.byNumber(references.buttonLayout()),
          Resolving.byId(references.promotion()), Resolving.byNumber(references.cashDrawer()), Resolving.byNumber(references.cashier()),
          Resolving.byNumber(references.customerGroup()), Resolving.byNumber(references.customer()), cashierLoginCode, customerOrderNumber,
          deliveryNoteNumber, invoiceNumber, koronaResourceBookingNumber, quoteNumber, rentalNumber);
    }

    /**
     * Shortcut that uses Resolving.identity() for all seven login-code and transaction resolvers.
     */
    public Context(Resolving<String, ProductReference> productByNumberOrCode, References references) {
      this(productByNumberOrCode, references, Resolving.identity(), Resolving.identity(), Resolving.identity(),
          Resolving.identity(), Resolving.identity(), Resolving.identity(), Resolving.identity());
    }
  }

  /**
   * Posts an amount to an account. recognitionNumber keeps the number as extracted from the input,
   * and when built by its configuration serialNumbers holds zero or one entry.
   */
  public record AddAccountTransaction(
      String recognitionNumber,
      AccountReference account,
      Decimal amount,
      List<@NonNull String> serialNumbers
  ) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      /**
       * Composes NumberExtraction's pattern factory with the constructor. Applying it to a string
       * yields a configuration whose pattern is the one that factory builds from that string;
       * INSTORE_PRICE_6_2 below works the same way.
       */
      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_PRICE_5_2 =
          NumberExtraction.INSTORE_PRICE_5_2.andThen(Configuration::new);

      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_PRICE_6_2 =
          NumberExtraction.INSTORE_PRICE_6_2.andThen(Configuration::new);

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // A failed extraction and an unknown account number both give empty. The account is looked
        // up by idOrNumber(), while recognitionNumber takes number(). A missing amount becomes
        // zero. An empty serial number becomes an empty list, and any other serial number becomes
        // a one-element list.
        return NumberExtraction.extractFrom(matcher).flatMap(code -> context.accountByNumber().resolve(code.idOrNumber())
            .map(
                account -> new AddAccountTransaction(code.number(), account, code.amountAndFraction().orElse(Decimal.ZERO),
                    code.serialNumber().transform(number -> number.isEmpty() ? List.of() : List.of(number)))));
      }
    }

    /**
     * Null checks on the scalar components. List.copyOf also rejects a null list or null elements,
     * and it stores an unmodifiable copy, so later changes to the caller's list do not reach the
     * action.
     */
    public AddAccountTransaction {
      Objects.requireNonNull(recognitionNumber);
      Objects.requireNonNull(account);
      Objects.requireNonNull(amount);

      serialNumbers = List.copyOf(serialNumbers);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      // Overload resolution on this record's static type dispatches to map(AddAccountTransaction);
      // the other records' mapType methods do the same for their own type.
      return mapping.map(this);
    }
  }

  /**
   * Sale line for a product. Description, quantity and price are optional, and quantityOrOne
   * treats an empty quantity as one.
   */
  public record AddSale(
      String recognitionNumber,
      ProductReference product,
      Maybe<@NonNull String> description,
      Maybe<@NonNull Decimal> quantity,
      Maybe<@NonNull Decimal> price,
      List<@NonNull String> serialNumbers
  ) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      /**
       * Accepts 1 to 255 characters made of ASCII letters and digits, the German umlauts and ß,
       * dots and hyphens. For example, "ABC-12.5" matches, while a space or a 256th character
       * makes the whole input fail because matching is full-length.
       */
      public static final Configuration DEFAULT =
          new Configuration(Pattern.compile("[a-zA-Z0-9Ää" + "Öö" + "Üü" + "ß\\.\\-]{1,255}"));

      /**
       * Fixed pattern taken from NumberExtraction; GTIN_WITH_ADDON below is another. The factory
       * functions in between build their pattern from a string argument instead.
       */
      public static final Configuration GERMAN_PRESS_CODE = new Configuration(NumberExtraction.GERMAN_PRESS_CODE);

      /**
       * Factory functions like those of AddAccountTransaction, one for each NumberExtraction
       * in-store price or quantity pattern.
       */
      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_PRICE_4_2 =
          NumberExtraction.INSTORE_PRICE_4_2.andThen(Configuration::new);

      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_PRICE_5_2 =
          NumberExtraction.INSTORE_PRICE_5_2.andThen(Configuration::new);

      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_PRICE_6_2 =
          NumberExtraction.INSTORE_PRICE_6_2.andThen(Configuration::new);

      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_QUANTITY_5_2 =
          NumberExtraction.INSTORE_QUANTITY_5_2.andThen(Configuration::new);

      public static final Function<@NonNull String, @NonNull Configuration> INSTORE_QUANTITY_5_3 =
          NumberExtraction.INSTORE_QUANTITY_5_3.andThen(Configuration::new);

      public static final Configuration GTIN_WITH_ADDON = new Configuration(NumberExtraction.GTIN_WITH_ADDON);

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Tries the extracted variations in order and takes the first one the product resolver
        // finds, so the order of variations() decides which product wins when several exist. Only
        // if none resolves does it ask for a German press type, and that fallback runs only after
        // extraction has succeeded. An empty description becomes Maybe.empty().
        return NumberExtraction.extractFrom(matcher)
            .flatMap(code -> code.variations()
                .map(context.productByNumberOrCode::resolve)
                .flatMap(Optional::stream)
                .findFirst()
                .<NumberAction>map(product ->
                    new AddSale(code.number(),
                        product,
                        code.description().transform(desc -> desc.isEmpty() ? Maybe.empty() : Maybe.of(desc)),
                        Maybe.ofOptional(code.quantityAndFraction()),
                        Maybe.ofOptional(code.priceAndFraction()),
                        code.serialNumber().transform(number -> number.isEmpty() ? List.of() : List.of(number))))
                .or(() -> code.germanPressType().flatMap(type -> pressProductOf(type, code.number(), code, context))));
      }

      /**
       * Looks up the product registered under the press type's prefix, not under the scanned
       * number, and names the line after that product. For example, a product called "Magazine"
       * and the number "4190" give the description "Magazine 4190". Serial numbers are always
       * empty here.
       */
      private static Optional<@NonNull NumberAction> pressProductOf(GermanPressTyp type, String number, NumberExtraction code, Context context) {
        return context.productByNumberOrCode.resolve(type.prefix())
            .map(product -> new AddSale(number, product, Maybe.of(product.name() + " " + number),
                Maybe.ofOptional(code.quantityAndFraction()), Maybe.ofOptional(code.priceAndFraction()), List.of()));
      }
    }

    /**
     * Same rules as AddAccountTransaction. The three Maybe components must be non-null objects
     * even when empty, and serialNumbers is copied into an unmodifiable list.
     */
    public AddSale {
      Objects.requireNonNull(recognitionNumber);
      Objects.requireNonNull(product);
      Objects.requireNonNull(description);
      Objects.requireNonNull(quantity);
      Objects.requireNonNull(price);

      serialNumbers = List.copyOf(serialNumbers);
    }

    /**
     * Plain sale of a product with no description, quantity, price or serial numbers, which the
     * with* methods below can then fill in.
     */
    public AddSale(String recognitionNumber, ProductReference product) {
      this(recognitionNumber, product, Maybe.empty(), Maybe.empty(), Maybe.empty(), List.of());
    }

    /**
     * Each with* method returns a new record and leaves this one unchanged; all other components
     * are carried over.
     */
    public AddSale withPrice(Decimal value) {
      return new AddSale(recognitionNumber, product, description, quantity, Maybe.of(value), serialNumbers);
    }

    public AddSale withQuantity(Decimal value) {
      return new AddSale(recognitionNumber, product, description, Maybe.of(value), price, serialNumbers);
    }

    /**
     * Example: a sale built without a quantity returns 1, and one built with withQuantity(2)
     * returns 2.
     */
    public Decimal quantityOrOne() {
      return quantity.orElse(Decimal.ONE);
    }

    public AddSale withDescription(String value) {
      return new AddSale(recognitionNumber, product, Maybe.of(value), quantity, price, serialNumbers);
    }

    /**
     * Goes through the canonical constructor, so the given list is copied and null elements are
     * rejected.
     */
    public AddSale withSerialNumbers(List<@NonNull String> value) {
      return new AddSale(recognitionNumber, product, description, quantity, price, value);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Carries the extracted text unchanged. No lookup is involved, so any input that the pattern and
   * the extraction accept produces an action.
   */
  public record AppendSerialNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(AppendSerialNumber::new);
      }

    }

    public AppendSerialNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Voucher number taken straight from the extraction; it is not checked against any resolver
   * here.
   */
  public record DebitVoucher(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(DebitVoucher::new);
      }

    }

    public DebitVoucher {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * The external call reference comes from the configuration, not from the input; the input only
   * supplies inputLine.
   */
  public record ExecuteExternalSystemCall(String inputLine, ExternalSystemCallReference externalSystemCall) implements NumberAction {

    public record Configuration(Pattern pattern, ExternalSystemCallReference externalSystemCall) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
        Objects.requireNonNull(externalSystemCall);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Every match whose extraction succeeds yields an action bound to this configuration's
        // externalSystemCall.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber)
            .map(number -> new ExecuteExternalSystemCall(number, externalSystemCall));
      }
    }

    public ExecuteExternalSystemCall {
      Objects.requireNonNull(inputLine);
      Objects.requireNonNull(externalSystemCall);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Login code as extracted from the input, passed on without any lookup.
   */
  public record LoginCashierByLoginCode(String loginCode) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber)
            .map(LoginCashierByLoginCode::new);
      }
    }

    public LoginCashierByLoginCode {
      Objects.requireNonNull(loginCode);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Has no components: the matched text only selects this action and is then discarded.
   */
  public record LogoutCashier() implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Uses matchesNumber instead of NumberExtraction, so any input that fully matches the
        // pattern logs the cashier out, whatever its content.
        return NumberAction.Configuration.matchesNumber(matcher).map(n -> new LogoutCashier());
      }
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record OpenCustomerOrderByNumber(String number) implements NumberAction {

    /**
     * The pattern is fixed by KoronaTransactionNumber.CUSTOMER_ORDER, so this configuration has no
     * components. The extracted number is passed on without a resolver.
     */
    public record Configuration() implements NumberAction.Configuration {

      @Override
      public Pattern pattern() {
        return KoronaTransactionNumber.CUSTOMER_ORDER.pattern();
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(OpenCustomerOrderByNumber::new);
      }
    }

    public OpenCustomerOrderByNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record OpenDeliveryNoteByNumber(String number) implements NumberAction {

    public record Configuration() implements NumberAction.Configuration {

      @Override
      public Pattern pattern() {
        return KoronaTransactionNumber.DELIVERY_NOTE.pattern();
      }

      /**
       * Unlike the customer-order, quote and rental variants, this runs the number through
       * context.deliveryNoteByNumber, and the action holds the resolver's output. An unresolved
       * number gives empty.
       */
      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher)
            .map(NumberExtraction::idOrNumber)
            .flatMap(context.deliveryNoteByNumber::resolve)
            .map(OpenDeliveryNoteByNumber::new);
      }
    }

    public OpenDeliveryNoteByNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record OpenInvoiceByNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      /**
       * Default with no prefixes, which selects the plain numeric pattern.
       */
      public Configuration() {
        this(Set.of());
      }

      /**
       * With no prefixes, the input must be 5 to 14 digits with no leading zero (one digit 1-9,
       * three more digits, then 1 to 10 digits), so "12345" matches and "01234" does not.
       * Otherwise each prefix is quoted literally, joined with |, and followed by 1 to 10 digits.
       * The empty check matters because joining no prefixes would give "()\d{1,10}", which accepts
       * any 1 to 10 digits.
       */
      public Configuration(Set<@NonNull String> acceptedPrefixes) {
        this(acceptedPrefixes.isEmpty()
            ? Pattern.compile("[1-9]\\d{3}\\d{1,10}")
            : Pattern.compile("(" + acceptedPrefixes.stream().map(Pattern::quote).collect(Collectors.joining("|")) + ")\\d{1,10}"));
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // The invoice number is resolved through context.invoiceByNumber, and the action holds the
        // resolver's result.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).flatMap(context.invoiceByNumber::resolve)
            .map(OpenInvoiceByNumber::new);
      }
    }

    public OpenInvoiceByNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record OpenQuoteByNumber(String number) implements NumberAction {

    /**
     * Same shape as OpenCustomerOrderByNumber, with KoronaTransactionNumber.QUOTE as its pattern
     * and no resolver.
     */
    public record Configuration() implements NumberAction.Configuration {

      @Override
      public Pattern pattern() {
        return KoronaTransactionNumber.QUOTE.pattern();
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(OpenQuoteByNumber::new);
      }
    }

    public OpenQuoteByNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record OpenRentalByNumber(String number) implements NumberAction {

    /**
     * Same shape as OpenCustomerOrderByNumber, with KoronaTransactionNumber.RENTAL as its pattern
     * and no resolver.
     */
    public record Configuration() implements NumberAction.Configuration {

      @Override
      public Pattern pattern() {
        return KoronaTransactionNumber.RENTAL.pattern();
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(OpenRentalByNumber::new);
      }
    }

    public OpenRentalByNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Keeps both the parsed coupon number and the promotion it refers to.
   */
  public record RedeemDiscountCouponNumber(DiscountCouponNumber number, PromotionReference promotion) implements NumberAction {

    public record Configuration() implements NumberAction.Configuration {
      @Override
      public Pattern pattern() {
        return DiscountCouponNumber.PATTERN;
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Parses the whole matched text with DiscountCouponNumber.parse, then resolves its
        // promotionId through context.promotionById. If either step fails the result is empty, so
        // a well-formed coupon for an unknown promotion yields no action.
        return NumberAction.Configuration.matchesNumber(matcher)
            .flatMap(DiscountCouponNumber::parse)
            .flatMap(number -> context.promotionById().resolve(number.promotionId())
                .map(campain -> new RedeemDiscountCouponNumber(number, campain)));
      }
    }

    public RedeemDiscountCouponNumber {
      Objects.requireNonNull(number);
      Objects.requireNonNull(promotion);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Coupon number from the extraction, with no parsing or lookup, unlike
   * RedeemDiscountCouponNumber.
   */
  public record RedeemExternalDiscountCouponNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber)
            .map(RedeemExternalDiscountCouponNumber::new);
      }
    }

    public RedeemExternalDiscountCouponNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * The voucher definition comes from the configuration; the number and amount come from the
   * scanned refund code.
   */
  public record RedeemRefundCoupon(String number, VoucherDefinitionReference voucherDefinition, Decimal amount) implements NumberAction {

    public record Configuration(VoucherDefinitionReference voucherDefinition) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(voucherDefinition);
      }

      @Override
      public Pattern pattern() {
        // The pattern is always NumberExtraction.REFUND_CODE, so only the voucher definition
        // varies between configurations.
        return NumberExtraction.REFUND_CODE;
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Uses number() rather than idOrNumber() as the coupon number, and a code without an
        // amount is redeemed with Decimal.ZERO. No lookup is made, so every successful extraction
        // yields an action.
        return NumberExtraction.extractFrom(matcher)
            .map(code -> new RedeemRefundCoupon(code.number(), voucherDefinition, code.amountAndFraction().orElse(Decimal.ZERO)));
      }
    }

    public RedeemRefundCoupon {
      Objects.requireNonNull(number);
      Objects.requireNonNull(voucherDefinition);
      Objects.requireNonNull(amount);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetCashDrawer(CashDrawerReference cashDrawer) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // The cash drawer is resolved from the extracted number through
        // context.cashDrawerByNumber; an unknown number gives empty.
        return NumberExtraction.extractFrom(matcher)
            .map(NumberExtraction::idOrNumber)
            .flatMap(context.cashDrawerByNumber::resolve)
            .map(SetCashDrawer::new);
      }
    }

    public SetCashDrawer {
      Objects.requireNonNull(cashDrawer);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetDigitalReceiptEmail(String email) implements NumberAction {

    public record Configuration() implements NumberAction.Configuration {

      private static final Pattern PATTERN = Pattern.compile(
          "(mailto:)?[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+){0,64}@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+){0,64}(\\.[A-Za-z]{2,})"
      );

      @Override
      public Pattern pattern() {
        return PATTERN;
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        return NumberAction.Configuration.matchesNumber(matcher).map(SetDigitalReceiptEmail::new);
      }
    }

    public SetDigitalReceiptEmail {
      Objects.requireNonNull(email);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetReceiptCampaignCardNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Card number passed on as extracted, with no lookup.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(SetReceiptCampaignCardNumber::new);
      }
    }

    public SetReceiptCampaignCardNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetReceiptCustomer(CustomerReference customer) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // The customer is looked up by number through context.customerByNumber. This differs from
        // SetReceiptCustomerNumber, which keeps the raw number without a lookup.
        return NumberExtraction.extractFrom(matcher)
            .map(NumberExtraction::idOrNumber)
            .flatMap(context.customerByNumber::resolve)
            .map(SetReceiptCustomer::new);
      }
    }

    public SetReceiptCustomer {
      Objects.requireNonNull(customer);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetReceiptCustomerGroup(CustomerGroupReference customerGroup) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Resolved through context.customerGroupByNumber; an unknown number gives empty.
        return NumberExtraction.extractFrom(matcher)
            .map(NumberExtraction::idOrNumber)
            .flatMap(context.customerGroupByNumber::resolve)
            .map(SetReceiptCustomerGroup::new);
      }
    }

    public SetReceiptCustomerGroup {
      Objects.requireNonNull(customerGroup);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetReceiptCustomerNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Raw customer number, with no resolver involved.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(SetReceiptCustomerNumber::new);
      }
    }

    public SetReceiptCustomerNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetReceiptOrderNumber(String number) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // Order number kept as extracted; any extraction that succeeds yields an action.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber).map(SetReceiptOrderNumber::new);
      }
    }

    public SetReceiptOrderNumber {
      Objects.requireNonNull(number);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetSaleSeller(CashierReference seller) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // The seller is a cashier reference, looked up by number through context.cashierByNumber
        // rather than by login code.
        return NumberExtraction.extractFrom(matcher)
            .map(NumberExtraction::idOrNumber)
            .flatMap(context.cashierByNumber::resolve)
            .map(SetSaleSeller::new);
      }
    }

    public SetSaleSeller {
      Objects.requireNonNull(seller);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record SetSaleTag(TagReference tag) implements NumberAction {

    public record Configuration(Pattern pattern, TagReference tag) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
        Objects.requireNonNull(tag);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // As with LogoutCashier, the input only selects the action; the tag always comes from the
        // configuration.
        return NumberAction.Configuration.matchesNumber(matcher).map(n -> new SetSaleTag(tag));
      }
    }

    public SetSaleTag {
      Objects.requireNonNull(tag);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  public record ShowButtonLayout(ButtonLayoutReference buttonLayout) implements NumberAction {

    public record Configuration(Pattern pattern) implements NumberAction.Configuration {

      public Configuration {
        Objects.requireNonNull(pattern);
      }

      @Override
      public Optional<@NonNull NumberAction> resolveAction(Matcher matcher, Context context) {
        // The button layout is resolved by number through context.buttonLayoutByNumber; an unknown
        // number gives empty.
        return NumberExtraction.extractFrom(matcher).map(NumberExtraction::idOrNumber)
            .flatMap(context.buttonLayoutByNumber::resolve)
            .map(ShowButtonLayout::new);
      }
    }

    public ShowButtonLayout {
      Objects.requireNonNull(buttonLayout);
    }

    @Override
    public <T> T mapType(TypeMapping<T> mapping) {
      return mapping.map(this);
    }
  }

  /**
   * Visitor over the kinds of action: each record's mapType calls map(this), and Java picks the
   * overload from the record's static type. No overload takes NumberAction itself, so a new record
   * without its own overload here fails to compile in its mapType.
   */
  interface TypeMapping<T> {

    T map(AddAccountTransaction action);

    T map(AddSale action);

    T map(AppendSerialNumber action);

    T map(DebitVoucher action);

    T map(ExecuteExternalSystemCall action);

    T map(LoginCashierByLoginCode action);

    T map(LogoutCashier action);

    T map(OpenCustomerOrderByNumber action);

    T map(OpenDeliveryNoteByNumber action);

    T map(OpenInvoiceByNumber action);

    T map(OpenQuoteByNumber action);

    T map(OpenRentalByNumber action);

    T map(RedeemDiscountCouponNumber action);

    T map(RedeemExternalDiscountCouponNumber action);

    T map(RedeemRefundCoupon action);

    T map(SetCashDrawer action);

    T map(SetDigitalReceiptEmail action);

    T map(SetReceiptCampaignCardNumber action);

    T map(SetReceiptCustomer action);

    T map(SetReceiptCustomerGroup action);

    T map(SetReceiptCustomerNumber action);

    T map(SetReceiptOrderNumber action);

    T map(SetSaleSeller action);

    T map(SetSaleTag action);

    T map(ShowButtonLayout action);
  }
}
