/*
 * Holds a configuration byte as an immutable record with named access to six flags, declared as
 * bits 1, 2, 3, 4, 5 and 7 through ByteBitSet.bit. Getters test one bit of value. With-methods
 * hand that bit's set operator to map, which returns a new Configbyte and leaves this one
 * unchanged, so callers must chain the calls or keep the returned record. The field format in Lazy
 * builds records from decoded values through the constructor reference.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Bits 0 and 6 have no named accessor. They stay in value and can be read or changed only through
 * value() or map.
 */
public record Configbyte(int value) implements ByteBitSet
{

   private static final ByteBit ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_ADMINISTRATION_FUNCTIONS = ByteBitSet.bit(2);
   private static final ByteBit ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_PAYMENT_FUNCTIONS = ByteBitSet.bit(1);
   private static final ByteBit ECR_CONTROLS_MANAGMENT_FUNCTION = ByteBitSet.bit(5);
   private static final ByteBit ECR_CONTROLS_PAYMENT_FUNCTION = ByteBitSet.bit(4);
   private static final ByteBit ECR_REQUIRES_INTERMEDIATE_STATUS_INFORMATION = ByteBitSet.bit(3);
   /**
    * Constants are sorted by name, not by bit number, so check the existing bit arguments before
    * adding a flag to keep two flags from sharing one bit.
    */
   private static final ByteBit RECEIPT_PRINTOUT_VIA_ECR = ByteBitSet.bit(7);

   public boolean isEcrAssumesReceiptPrintoutForAdministrationFunctions()
   {
      return ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_ADMINISTRATION_FUNCTIONS.get(value);
   }

   public boolean isEcrAssumesReceiptPrintoutForPaymentFunctions()
   {
      return ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_PAYMENT_FUNCTIONS.get(value);
   }

   public boolean isEcrControlsManagmentFunction()
   {
      return ECR_CONTROLS_MANAGMENT_FUNCTION.get(value);
   }

   public boolean isEcrControlsPaymentFunction()
   {
      return ECR_CONTROLS_PAYMENT_FUNCTION.get(value);
   }

   public boolean isEcrRequiresIntermediateStatusInformation()
   {
      return ECR_REQUIRES_INTERMEDIATE_STATUS_INFORMATION.get(value);
   }

   public boolean isReceiptPrintoutViaEcr()
   {
      return RECEIPT_PRINTOUT_VIA_ECR.get(value);
   }

   public Configbyte withEcrAssumesReceiptPrintoutForAdministrationFunctions(boolean newValue)
   {
      return map(ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_ADMINISTRATION_FUNCTIONS.set(newValue));
   }

   public Configbyte withEcrAssumesReceiptPrintoutForPaymentFunctions(boolean newValue)
   {
      return map(ECR_ASSUMES_RECEIPT_PRINTOUT_FOR_PAYMENT_FUNCTIONS.set(newValue));
   }

   public Configbyte withEcrControlsManagmentFunction(boolean newValue)
   {
      return map(ECR_CONTROLS_MANAGMENT_FUNCTION.set(newValue));
   }

   public Configbyte withEcrControlsPaymentFunction(boolean newValue)
   {
      return map(ECR_CONTROLS_PAYMENT_FUNCTION.set(newValue));
   }

   public Configbyte withEcrRequiresIntermediateStatusInformation(boolean newValue)
   {
      return map(ECR_REQUIRES_INTERMEDIATE_STATUS_INFORMATION.set(newValue));
   }

   /**
    * Example:
    * Configbyte.create().withReceiptPrintoutViaEcr(true).withEcrControlsPaymentFunction(true)
    * starts at 0, creates two new records, and ends with the bits declared as bit(7) and bit(4)
    * set. Each intermediate record keeps its own value.
    */
   public Configbyte withReceiptPrintoutViaEcr(boolean newValue)
   {
      return map(RECEIPT_PRINTOUT_VIA_ECR.set(newValue));
   }

   /**
    * The single place where with-methods produce a record: the operator is applied to value and
    * the result is wrapped in a new Configbyte.
    */
   @Override
   public Configbyte map(IntUnaryOperator mapping)
   {
      return new Configbyte(mapping.applyAsInt(value));
   }

   /**
    * Delegates to ByteBitSet so the flags print in its bit rendering rather than the record's
    * default form.
    */
   @Override
   public String toString()
   {
      return ByteBitSet.toString(value);
   }

   public static Configbyte create()
   {
      return new Configbyte();
   }

   /**
    * Starts with every bit clear, value 0, and create() returns the same.
    */
   public Configbyte()
   {
      this(0);
   }

   /**
    * Holder idiom: the format is created on the first getFieldFormat call, by the JVM's class
    * initialisation rules.
    */
   private static final class Lazy
   {
      public static final FieldFormat<Configbyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(Configbyte::new);
   }

   public static FieldFormat<Configbyte> getFieldFormat()
   {
      return Lazy.FIELD_FORMAT;
   }
}
