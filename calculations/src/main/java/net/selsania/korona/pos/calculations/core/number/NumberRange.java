/*
 * Holds a configured number range and turns it into zero or more number action configurations,
 * chosen by its function. pattern() compiles the raw regularExpression, or the custom expression
 * syntax when that is empty, and both use the same case-sensitivity flag. toConfiguration switches
 * over the function and passes the pattern, the raw expression or one of the optional references
 * to the matching configuration. Nothing is cached, so each call recompiles the pattern.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.ExternalSystemCallReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference;

import org.jspecify.annotations.NonNull;

/**
 * A number range defines a pattern of number and the {@link Function} that is
 * to be executed if a {@link NumberExtraction} using an accompanied
 * {@link NumberAction} matches.
 * 
 * 
 */
public record NumberRange(

        /** The function associated with this range */
        NumberRange.Function function,

        /** The custom number expression */
        String expression,

        /**
         * The optional user intended regular expression (has precedence over
         * the custom number expression)
         */
        String regularExpression,

        /** Whether the range should be case-sensitive or not */
        boolean caseSensitive,

		/** An optional reference to an external system call */
        Maybe<@NonNull ExternalSystemCallReference> externalSystemCall,

        /** An optional reference to an tag */
        Maybe<@NonNull TagReference> tag,

        /** An optional reference to a voucher definition used for handling vouchers*/
        Maybe<@NonNull VoucherDefinitionReference> voucherDefinition
) implements Serializable {

    /**
     * Lists all possible functions that can be defined for number ranges.
     * 
     * 
     */
    public enum Function {

        ADD_ACCOUNT_TRANSACTION, 
        ADD_SALE, 
        ADD_SALE_SERIAL_NUMBER, 
        /**
         * The BOOK_INSTORE constants skip pattern() and pass the raw expression to a fixed
         * in-store factory; the trailing number selects its first count, e.g. PRICE_5 uses
         * INSTORE_PRICE_5_2.
         */
        BOOK_INSTORE_EAN_ACCOUNT_5, 
        BOOK_INSTORE_EAN_ACCOUNT_6, 
        BOOK_INSTORE_EAN_PRICE_4,
        BOOK_INSTORE_EAN_PRICE_5, 
        BOOK_INSTORE_EAN_PRICE_6,  
        /**
         * WEIGHT_5 maps to INSTORE_QUANTITY_5_3, while the TWO_DECIMAL_PLACES variant maps to
         * INSTORE_QUANTITY_5_2.
         */
        BOOK_INSTORE_EAN_WEIGHT_5, 
        BOOK_INSTORE_EAN_WEIGHT_5_TWO_DECIMAL_PLACES, 
        DEBIT_VOUCHER,
	     /**
	      * EXECUTE_EXTERNAL_SYSTEM_CALL, HANDLE_VOUCHER and SET_SALE_TAG build their configuration
	      * from an optional reference rather than through Stream.of.
	      */
	     EXECUTE_EXTERNAL_SYSTEM_CALL, 
	     HANDLE_VOUCHER, 
	     LOGIN_CASHIER, 
        LOGOUT_CASHIER, 
        OPEN_CUSTOMER_ORDER,
        OPEN_DELIVERY_NOTE,
        OPEN_INVOICE,
        /**
         * Yields an empty stream, so a range with this function contributes no configuration.
         */
        OPEN_KORONA_RESOURCE_BOOKING, 
        OPEN_QUOTE, 
        OPEN_RENTAL,
        REDEEM_COUPON, 
        REDEEM_EXTERNAL_COUPON, 
        SET_CASH_DRAWER, 
        SET_DIGITAL_RECEIPT_EMAIL,
        SET_RECEIPT_CAMPAIGN_CARD_NUMBER,
        SET_RECEIPT_CUSTOMER, 
        SET_RECEIPT_CUSTOMER_GROUP, 
        SET_RECEIPT_CUSTOMER_NUMBER, 
        SET_RECEIPT_ORDER_NUMBER, 
        SET_SALE_SELLER, 
        SET_SALE_TAG, 
        SHOW_BUTTON_LAYOUT
    }

    /**
     * Rejects null for every reference-typed component; empty strings are accepted, and an empty
     * regularExpression switches pattern() to the custom expression.
     */
    public NumberRange {
        Objects.requireNonNull(function);
        Objects.requireNonNull(expression);
        Objects.requireNonNull(regularExpression);
        Objects.requireNonNull(externalSystemCall);
        Objects.requireNonNull(tag);
        Objects.requireNonNull(voucherDefinition);
    }

	/**
	 * Shorthand with no external system call, tag or voucher definition, so all three references
	 * start as Maybe.empty().
	 */
	public NumberRange(Function function, String expression, String regularExpression, boolean caseSensitive) {
		this(function, expression, regularExpression, caseSensitive, Maybe.empty(), Maybe.empty(), Maybe.empty());
	}

    /**
     * @see #regularExpression
     */
    public Pattern pattern() {
        // A non-empty regularExpression wins and is compiled as is, so an invalid one throws
        // PatternSyntaxException here; otherwise an expression such as "20###" becomes the regex
        // 20[0-9][0-9][0-9].
        return regularExpression.isEmpty()
                ? new CustomNumberExpression(expression, caseSensitive).toPattern()
                : Pattern.compile(regularExpression, flags());
    }

    /**
     * Uses the same flag choice as CustomNumberExpression.toPattern, so both branches of pattern()
     * treat case alike.
     */
    private int flags() {
        return caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE;
    }

    /**
     * @see Function
     */
    public Stream<NumberAction.@NonNull Configuration> toConfiguration(@SuppressWarnings("exports") Set<@NonNull String> acceptedInvoiceNumberPrefixes) {
        // The switch has no default, so adding a Function constant fails compilation until a case
        // is added; regularExpression and expression are ignored by every branch that does not
        // call pattern() or pass expression.
        return switch (function) {
        case ADD_ACCOUNT_TRANSACTION -> Stream.of(new NumberAction.AddAccountTransaction.Configuration(pattern()));
        case ADD_SALE -> Stream.of(new NumberAction.AddSale.Configuration(pattern()));
        case ADD_SALE_SERIAL_NUMBER -> Stream.of(new NumberAction.AppendSerialNumber.Configuration(pattern()));
        case BOOK_INSTORE_EAN_ACCOUNT_5 -> Stream.of(NumberAction.AddAccountTransaction.Configuration.INSTORE_PRICE_5_2.apply(expression));
        case BOOK_INSTORE_EAN_ACCOUNT_6 -> Stream.of(NumberAction.AddAccountTransaction.Configuration.INSTORE_PRICE_6_2.apply(expression));
        case BOOK_INSTORE_EAN_PRICE_4 -> Stream.of(NumberAction.AddSale.Configuration.INSTORE_PRICE_4_2.apply(expression));
        case BOOK_INSTORE_EAN_PRICE_5 -> Stream.of(NumberAction.AddSale.Configuration.INSTORE_PRICE_5_2.apply(expression));
        case BOOK_INSTORE_EAN_PRICE_6 -> Stream.of(NumberAction.AddSale.Configuration.INSTORE_PRICE_6_2.apply(expression));
        case BOOK_INSTORE_EAN_WEIGHT_5 -> Stream.of(NumberAction.AddSale.Configuration.INSTORE_QUANTITY_5_3.apply(expression));
        case BOOK_INSTORE_EAN_WEIGHT_5_TWO_DECIMAL_PLACES -> Stream.of(NumberAction.AddSale.Configuration.INSTORE_QUANTITY_5_2.apply(expression));
        case DEBIT_VOUCHER -> Stream.of(new NumberAction.DebitVoucher.Configuration(pattern()));
        // pattern() is called inside the mapper rather than up front.
        case EXECUTE_EXTERNAL_SYSTEM_CALL -> externalSystemCall.<NumberAction.@NonNull Configuration>map(ref -> new NumberAction.ExecuteExternalSystemCall.Configuration(pattern(), ref)).stream();
        // Uses neither pattern nor expression; only the voucher definition reference is passed to
        // the constructor.
        case HANDLE_VOUCHER -> voucherDefinition.<NumberAction.@NonNull Configuration>map(NumberAction.RedeemRefundCoupon.Configuration::new).stream();
        case LOGIN_CASHIER -> Stream.of(new NumberAction.LoginCashierByLoginCode.Configuration(pattern()));
        case LOGOUT_CASHIER -> Stream.of(new NumberAction.LogoutCashier.Configuration(pattern()));
        // The OPEN_* cases other than the resource booking build their configurations without this
        // range's pattern or expression.
        case OPEN_CUSTOMER_ORDER -> Stream.of(new NumberAction.OpenCustomerOrderByNumber.Configuration());
        case OPEN_DELIVERY_NOTE -> Stream.of(new NumberAction.OpenDeliveryNoteByNumber.Configuration());
        // The only branch that uses acceptedInvoiceNumberPrefixes; every other case ignores the
        // argument.
        case OPEN_INVOICE -> Stream.of(new NumberAction.OpenInvoiceByNumber.Configuration(acceptedInvoiceNumberPrefixes));
        case OPEN_KORONA_RESOURCE_BOOKING -> Stream.empty();
        case OPEN_QUOTE -> Stream.of(new NumberAction.OpenQuoteByNumber.Configuration());
        case OPEN_RENTAL -> Stream.of(new NumberAction.OpenRentalByNumber.Configuration());
        // Unlike REDEEM_EXTERNAL_COUPON below, this coupon configuration takes no pattern.
        case REDEEM_COUPON -> Stream.of(new NumberAction.RedeemDiscountCouponNumber.Configuration());
        case REDEEM_EXTERNAL_COUPON -> Stream.of(new NumberAction.RedeemExternalDiscountCouponNumber.Configuration(pattern()));
        case SET_CASH_DRAWER -> Stream.of(new NumberAction.SetCashDrawer.Configuration(pattern()));
        // Takes no pattern, like the OPEN_* cases.
        case SET_DIGITAL_RECEIPT_EMAIL -> Stream.of(new NumberAction.SetDigitalReceiptEmail.Configuration());
        case SET_RECEIPT_CAMPAIGN_CARD_NUMBER -> Stream.of(new NumberAction.SetReceiptCampaignCardNumber.Configuration(pattern()));
        case SET_RECEIPT_CUSTOMER -> Stream.of(new NumberAction.SetReceiptCustomer.Configuration(pattern()));
        case SET_RECEIPT_CUSTOMER_GROUP -> Stream.of(new NumberAction.SetReceiptCustomerGroup.Configuration(pattern()));
        case SET_RECEIPT_CUSTOMER_NUMBER -> Stream.of(new NumberAction.SetReceiptCustomerNumber.Configuration(pattern()));
        case SET_RECEIPT_ORDER_NUMBER -> Stream.of(new NumberAction.SetReceiptOrderNumber.Configuration(pattern()));
        case SET_SALE_SELLER -> Stream.of(new NumberAction.SetSaleSeller.Configuration(pattern()));
        case SET_SALE_TAG -> tag.<NumberAction.@NonNull Configuration>map(ref -> new NumberAction.SetSaleTag.Configuration(pattern(), ref)).stream();
        case SHOW_BUTTON_LAYOUT -> Stream.of(new NumberAction.ShowButtonLayout.Configuration(pattern()));
        };
    }
}
