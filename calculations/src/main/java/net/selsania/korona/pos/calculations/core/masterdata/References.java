/*
 * Bundles one lookup per master-data kind into an immutable record; each lookup maps a
 * Resolving.Key to a typed reference, and the record holds no null components. NONE answers every
 * lookup with empty. Changes go through with: it copies all thirty components into a mutable
 * Deconstruction, lets the caller's consumer reassign any of them, then rebuilds a new record
 * through the canonical constructor. Because the record is rebuilt, the null checks run again and
 * the source record stays unchanged.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * The compact constructor rejects null, so a kind with nothing to look up is given
 * Resolving.none() rather than null.
 */
public record References(Resolving<Resolving.Key, AccountReference> account,
		Resolving<Resolving.Key, AdditionalReceiptInfoTypeReference> additionalReceiptInfoType,
		Resolving<Resolving.Key, AssortmentReference> assortment,
		Resolving<Resolving.Key, ButtonLayoutReference> buttonLayout,
		Resolving<Resolving.Key, CashDrawerReference> cashDrawer,
		Resolving<Resolving.Key, CashierReference> cashier,
		Resolving<Resolving.Key, CommodityGroupReference> commodityGroup,
		Resolving<Resolving.Key, CurrencyReference> currency,
		Resolving<Resolving.Key, CustomerGroupReference> customerGroup,
		Resolving<Resolving.Key, CustomerReference> customer,
		Resolving<Resolving.Key, EconomicZoneReference> economicZone,
		Resolving<Resolving.Key, ExternalSystemCallReference> externalSystemCall,
		Resolving<Resolving.Key, FiscalUnitReference> fiscalUnit, Resolving<Resolving.Key, InfoTextReference> infoText,
		Resolving<Resolving.Key, ItemSequenceReference> itemSequence,
		Resolving<Resolving.Key, LanguageReference> language,
		Resolving<Resolving.Key, OrganizationalUnitReference> organizationalUnit,
		Resolving<Resolving.Key, PaymentMethodReference> paymentMethod, Resolving<Resolving.Key, PosReference> pos,
		Resolving<Resolving.Key, PriceGroupReference> priceGroup,
		Resolving<Resolving.Key, PriceRuleReference> priceRule,
		Resolving<Resolving.Key, ProductionTypeReference> productionType,
		Resolving<Resolving.Key, ProductReference> product, Resolving<Resolving.Key, PromotionReference> promotion,
		Resolving<Resolving.Key, SalesTaxReference> salesTax, Resolving<Resolving.Key, SectorReference> sector,
		Resolving<Resolving.Key, SpecialPriceConfigurationReference> specialPriceConfiguration,
		Resolving<Resolving.Key, TagReference> tag,
		Resolving<Resolving.Key, VerificationRequirementReference> verificationRequirement,
		Resolving<Resolving.Key, VoucherDefinitionReference> voucherDefinition) {
	// All thirty lookups are Resolving.none(), so any resolve returns Optional.empty(). For
	// example, NONE.with(d -> d.tag = tags) gives a record in which only tag can resolve.
	public static final References NONE = new References(Resolving.none(), Resolving.none(), Resolving.none(),
			Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(),
			Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(),
			Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(),
			Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(), Resolving.none(),
			Resolving.none(), Resolving.none(), Resolving.none());

	// Mutable copy of a References that callers only see inside the consumer passed to with, since
	// its constructor is private. Its fields are public so the consumer can reassign them by name.
	// Their declaration order does not matter, because apply reads each one by field name when it
	// calls the canonical constructor.
	public static final class Deconstruction {
		public Resolving<Resolving.Key, AccountReference> account;
		public Resolving<Resolving.Key, AdditionalReceiptInfoTypeReference> additionalReceiptInfoType;
		public Resolving<Resolving.Key, AssortmentReference> assortment;
		public Resolving<Resolving.Key, ButtonLayoutReference> buttonLayout;
		public Resolving<Resolving.Key, CashDrawerReference> cashDrawer;
		public Resolving<Resolving.Key, CashierReference> cashier;
		public Resolving<Resolving.Key, CommodityGroupReference> commodityGroup;
		public Resolving<Resolving.Key, CurrencyReference> currency;
		public Resolving<Resolving.Key, CustomerReference> customer;
		public Resolving<Resolving.Key, CustomerGroupReference> customerGroup;
		public Resolving<Resolving.Key, EconomicZoneReference> economicZone;
		public Resolving<Resolving.Key, ExternalSystemCallReference> externalSystemCall;
		public Resolving<Resolving.Key, FiscalUnitReference> fiscalUnit;
		public Resolving<Resolving.Key, InfoTextReference> infoText;
		public Resolving<Resolving.Key, ItemSequenceReference> itemSequence;
		public Resolving<Resolving.Key, LanguageReference> language;
		public Resolving<Resolving.Key, OrganizationalUnitReference> organizationalUnit;
		public Resolving<Resolving.Key, PaymentMethodReference> paymentMethod;
		public Resolving<Resolving.Key, PosReference> pos;
		public Resolving<Resolving.Key, PriceGroupReference> priceGroup;
		public Resolving<Resolving.Key, PriceRuleReference> priceRule;
		public Resolving<Resolving.Key, ProductReference> product;
		public Resolving<Resolving.Key, ProductionTypeReference> productionType;
		public Resolving<Resolving.Key, PromotionReference> promotion;
		public Resolving<Resolving.Key, SalesTaxReference> salesTax;
		public Resolving<Resolving.Key, SectorReference> sector;
		public Resolving<Resolving.Key, SpecialPriceConfigurationReference> specialPriceConfiguration;
		public Resolving<Resolving.Key, TagReference> tag;
		public Resolving<Resolving.Key, VerificationRequirementReference> verificationRequirement;
		public Resolving<Resolving.Key, VoucherDefinitionReference> voucherDefinition;

		/**
		 * Copies every component, so any field the consumer leaves alone keeps the source record's
		 * lookup object.
		 */
		private Deconstruction(References original) {
			this.account = original.account;
			this.additionalReceiptInfoType = original.additionalReceiptInfoType;
			this.assortment = original.assortment;
			this.buttonLayout = original.buttonLayout;
			this.cashDrawer = original.cashDrawer;
			this.cashier = original.cashier;
			this.commodityGroup = original.commodityGroup;
			this.currency = original.currency;
			this.customerGroup = original.customerGroup;
			this.customer = original.customer;
			this.economicZone = original.economicZone;
			this.externalSystemCall = original.externalSystemCall;
			this.fiscalUnit = original.fiscalUnit;
			this.infoText = original.infoText;
			this.itemSequence = original.itemSequence;
			this.language = original.language;
			this.organizationalUnit = original.organizationalUnit;
			this.paymentMethod = original.paymentMethod;
			this.pos = original.pos;
			this.priceGroup = original.priceGroup;
			this.priceRule = original.priceRule;
			this.productionType = original.productionType;
			this.product = original.product;
			this.promotion = original.promotion;
			this.salesTax = original.salesTax;
			this.sector = original.sector;
			this.specialPriceConfiguration = original.specialPriceConfiguration;
			this.tag = original.tag;
			this.verificationRequirement = original.verificationRequirement;
			this.voucherDefinition = original.voucherDefinition;
		}

		/**
		 * Runs the consumer first, then builds the result from whatever the fields hold
		 * afterwards. A field set to null makes the canonical constructor throw
		 * NullPointerException, and no record is returned.
		 */
		private References apply(Consumer<Deconstruction> modification) {
			modification.accept(this);
			return new References(this.account, this.additionalReceiptInfoType, this.assortment, this.buttonLayout,
					this.cashDrawer, this.cashier, this.commodityGroup, this.currency, this.customerGroup, this.customer,
					this.economicZone, this.externalSystemCall, this.fiscalUnit, this.infoText, this.itemSequence,
					this.language, this.organizationalUnit, this.paymentMethod, this.pos, this.priceGroup,
					this.priceRule, this.productionType, this.product, this.promotion, this.salesTax, this.sector,
					this.specialPriceConfiguration, this.tag, this.verificationRequirement, this.voucherDefinition);
		}
	}

	// Rejects a null lookup for each of the thirty kinds, so code holding a References can call
	// resolve on any component without a null check.
	public References {
		Objects.requireNonNull(account);
		Objects.requireNonNull(additionalReceiptInfoType);
		Objects.requireNonNull(assortment);
		Objects.requireNonNull(buttonLayout);
		Objects.requireNonNull(cashDrawer);
		Objects.requireNonNull(cashier);
		Objects.requireNonNull(commodityGroup);
		Objects.requireNonNull(currency);
		Objects.requireNonNull(customerGroup);
		Objects.requireNonNull(customer);
		Objects.requireNonNull(economicZone);
		Objects.requireNonNull(externalSystemCall);
		Objects.requireNonNull(fiscalUnit);
		Objects.requireNonNull(infoText);
		Objects.requireNonNull(itemSequence);
		Objects.requireNonNull(language);
		Objects.requireNonNull(organizationalUnit);
		Objects.requireNonNull(paymentMethod);
		Objects.requireNonNull(pos);
		Objects.requireNonNull(priceGroup);
		Objects.requireNonNull(priceRule);
		Objects.requireNonNull(productionType);
		Objects.requireNonNull(product);
		Objects.requireNonNull(promotion);
		Objects.requireNonNull(salesTax);
		Objects.requireNonNull(sector);
		Objects.requireNonNull(specialPriceConfiguration);
		Objects.requireNonNull(tag);
		Objects.requireNonNull(verificationRequirement);
		Objects.requireNonNull(voucherDefinition);
	}

	// Each call makes a fresh Deconstruction and returns a new record, and the receiver is never
	// altered; NONE stays all-empty after NONE.with(...).
	public References with(Consumer<Deconstruction> modification) {
		return new Deconstruction(this).apply(modification);
	}
}
