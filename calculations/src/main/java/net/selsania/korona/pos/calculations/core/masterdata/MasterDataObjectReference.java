/*
 * Defines what every reference record in the sealed set shares (id, lid, number, name) and their
 * natural order. compareTo chains the four static comparators: number, then name, then lid, then
 * id. Creation matches any record's four-argument constructor, so its defaults can build
 * references, including an empty one, for any permitted type.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Comparator;
import java.util.UUID;

import org.jspecify.annotations.NonNull;

/**
 * The base interface for an immutable reference to a simple master data object.
 *
 * @param <T> the implementing reference type
 */
public sealed interface MasterDataObjectReference<T extends MasterDataObjectReference<T>>
      extends Comparable<T>
      permits AccountReference, AdditionalReceiptInfoTypeReference, AssortmentReference, ButtonLayoutReference,
              PromotionReference, CashDrawerReference, CashierReference, CommodityGroupReference, CurrencyReference,
              CustomerGroupReference, CustomerReference, EconomicZoneReference, ExternalSystemCallReference,
              FiscalUnitReference, InfoTextReference, ItemSequenceReference, LanguageReference,
              OrganizationalUnitReference, PaymentMethodReference, PosReference, PriceGroupReference,
              PriceRuleReference, ProductionTypeReference, ProductReference, SalesTaxReference, SectorReference,
              SpecialPriceConfigurationReference, TagReference, VerificationRequirementReference,
              VoucherDefinitionReference {

   @FunctionalInterface
   interface Creation<@NonNull T extends MasterDataObjectReference<T>> {
      T create(UUID id, long lid, String number, String name);

      /**
       * Fills lid with EMPTY_LID, the same 0 that each record's three-argument constructor passes.
       */
      default T create(UUID id, String number, String name) { return create(id, EMPTY_LID, number, name); }

      default @NonNull T none() { return create(EMPTY_ID, EMPTY_LID, "", ""); }

      /**
       * Lets a constructor reference yield the empty reference directly, e.g.
       * noneOf(PosReference::new).
       */
      static <@NonNull T extends MasterDataObjectReference<T>> T noneOf(Creation<T> creation) {
         return creation.none();
      }
   }

   UUID EMPTY_ID = new UUID(0, 0);
   long EMPTY_LID = 0;

   @Override
   default int compareTo(T other) {
      // Each later comparator only breaks ties left by the earlier ones, so references with equal
      // number and name are ordered by lid and then id; the result is 0 only when all four fields
      // match.
      return numberOrder().thenComparing(nameOrder()).thenComparing(lidOrder()).thenComparing(idOrder())
                          .compare(this, other);
   }

   UUID id();

   long lid();

   String name();

   String number();

   static <T extends MasterDataObjectReference<?>> Comparator<T> idOrder() {
      return Comparator.comparing(MasterDataObjectReference::id);
   }

   static <T extends MasterDataObjectReference<?>> Comparator<T> lidOrder() {
      return Comparator.comparingLong(MasterDataObjectReference::lid);
   }

   static <T extends MasterDataObjectReference<?>> Comparator<T> nameOrder() {
      return Comparator.comparing(MasterDataObjectReference::name);
   }

   // shorter numbers first, numbers of equal length in natural order
   static <T extends MasterDataObjectReference<?>> Comparator<T> numberOrder() {
      // For example, "9" sorts before "10" because length 1 is less than 2, although plain string
      // order would put "10" first.
      return Comparator.comparing(
            MasterDataObjectReference::number, Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder())
      );
   }
}
