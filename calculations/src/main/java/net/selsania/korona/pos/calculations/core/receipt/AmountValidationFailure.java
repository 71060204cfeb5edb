/*
 * Names the receipt element that failed an amount check: the receipt total, a sale price, a sale
 * bundle total, an account transaction amount, a payment amount, a voucher transaction total, or a
 * payment method's sum limit. Each record except the receipt-total one wraps a non-null element.
 * Its toString prints only that element's identifier or reference, not the whole element.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.PaymentMethodReference;

public sealed interface AmountValidationFailure {
  /**
   * Has no components, so all instances are equal and describe the receipt as a whole.
   */
  record OfReceiptTotal() implements AmountValidationFailure {
  }

  record OfSalePrice(
      SaleResult sale
  ) implements AmountValidationFailure {
    public OfSalePrice {
      Objects.requireNonNull(sale);
    }

    @Override
    public String toString() {
      return "OfSalePrice[" + sale.identifier() + "]";
    }
  }

  record OfSaleBundleTotal(
      SaleBundleResult saleBundle
  ) implements AmountValidationFailure {
    public OfSaleBundleTotal {
      Objects.requireNonNull(saleBundle);
    }

    @Override
    public String toString() {
      return "OfSaleBundleTotal[" + saleBundle.identifier() + "]";
    }
  }

  record OfAccountTransactionAmount(
      AccountTransactionResult accountTransaction
  ) implements AmountValidationFailure {
    public OfAccountTransactionAmount {
      Objects.requireNonNull(accountTransaction);
    }

    @Override
    public String toString() {
      return "OfAccountTransactionAmount[" + accountTransaction.identifier() + "]";
    }
  }

  record OfPaymentAmount(
      PaymentResult payment
  ) implements AmountValidationFailure {
    public OfPaymentAmount {
      Objects.requireNonNull(payment);
    }

    @Override
    public String toString() {
      return "OfPaymentAmount[" + payment.identifier() + "]";
    }
  }

  record OfVoucherTransactionTotal(
      VoucherTransactionResult voucherTransaction
  ) implements AmountValidationFailure {
    public OfVoucherTransactionTotal {
      Objects.requireNonNull(voucherTransaction);
    }

    @Override
    public String toString() {
      return "OfVoucherTransactionTotal[" + voucherTransaction.identifier() + "]";
    }
  }

  record OfPaymentMethodSumLimit(
      PaymentMethodReference paymentMethod
  ) implements AmountValidationFailure {
    public OfPaymentMethodSumLimit {
      Objects.requireNonNull(paymentMethod);
    }

    @Override
    public String toString() {
      // The printed label is OfPaymentMethodOverpayment rather than the record's name, so text
      // that matches logged failures must use this label.
      return "OfPaymentMethodOverpayment[" + paymentMethod + "]";
    }
  }
}
