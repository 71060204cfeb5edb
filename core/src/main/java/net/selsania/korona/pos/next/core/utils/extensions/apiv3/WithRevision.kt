/*
 * Maps revisioned API model classes to two kinds of name: a studio revision key of the form
 * masterdata.<segment>.lastRevision, and a snake_case table name built from the simple class name.
 * The key lookup needs an exact class match, so an unlisted class yields null instead of a key.
 * The table name conversion lowercases each uppercase letter and puts an underscore before it,
 * except at index 0; for example, CashierRole becomes cashier_role.
 */
package net.selsania.korona.pos.next.core.utils.extensions.apiv3

import cloud.apiv3.model.Account
import cloud.apiv3.model.AdditionalReceiptInfoType
import cloud.apiv3.model.Assortment
import cloud.apiv3.model.Cashier
import cloud.apiv3.model.CashierRole
import cloud.apiv3.model.CashierVerificationRequirement
import cloud.apiv3.model.CommodityGroup
import cloud.apiv3.model.Currency
import cloud.apiv3.model.Customer
import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.EconomicZone
import cloud.apiv3.model.ExternalSystemCall
import cloud.apiv3.model.FiscalUnit
import cloud.apiv3.model.Image
import cloud.apiv3.model.InfoText
import cloud.apiv3.model.ItemSequence
import cloud.apiv3.model.Language
import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.Pos
import cloud.apiv3.model.PosButtonLayout
import cloud.apiv3.model.PosPageLayoutConfiguration
import cloud.apiv3.model.PriceGroup
import cloud.apiv3.model.PriceRule
import cloud.apiv3.model.Product
import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.Promotion
import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.model.ReportFile
import cloud.apiv3.model.SalesTax
import cloud.apiv3.model.Sector
import cloud.apiv3.model.SpecialPriceConfiguration
import cloud.apiv3.model.Tag
import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.model.TimeTrackingEntity
import cloud.apiv3.model.VoucherConfiguration
import cloud.apiv3.model.WithRevision
import kotlin.reflect.KClass

/**
 * The result is a nullable String. The when picks one fixed segment for each class, and the
 * trailing let wraps it only when it is non-null; for example, Product::class becomes
 * masterdata.artikel.lastRevision.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
fun KClass<out WithRevision>.toStudioRevisionEntry() =
    when (this) {
        // Each branch compares KClass values with equality, so only the exact listed class
        // matches; a subclass of a listed type falls through to else.
        Account::class -> "konto"
        AdditionalReceiptInfoType::class -> "belegzusatzinfotyp"
        Assortment::class -> "sortiment"
        Cashier::class -> "kassierer"
        CashierRole::class -> "kassiererrolle"
        CashierVerificationRequirement::class -> "verifizierungsanforderung"
        CommodityGroup::class -> "warengruppe"
        Currency::class -> "waehrung"
        Customer::class -> "kunde"
        CustomerGroup::class -> "kundengruppe"
        EconomicZone::class -> "wirtschaftsraum"
        ExternalSystemCall::class -> "fremdersystemaufruf"
        FiscalUnit::class -> "fiskaleinheit"
        Image::class -> "bild"
        InfoText::class -> "infotext"
        ItemSequence::class -> "postenabfolge"
        Language::class -> "sprache"
        OrganizationalUnit::class -> "organisationseinheit"
        PaymentMethod::class -> "zahlart"
        Pos::class -> "kasse"
        PosButtonLayout::class -> "tastenlayout"
        PosPageLayoutConfiguration::class -> "kassenseitentastenlayoutkonfiguration"
        PriceGroup::class -> "preisgruppe"
        PriceRule::class -> "preisregel"
        Product::class -> "artikel"
        ProductionType::class -> "erzeugertyp"
        Promotion::class -> "couponingaktion"
        ReceiptLayoutConfiguration::class -> "bonlayoutkonfiguration"
        ReportFile::class -> "berichtsdatei"
        // Segments cannot be derived from the class name: Tag maps to tag, but SalesTax maps to
        // ust.
        SalesTax::class -> "ust"
        Sector::class -> "sparte"
        SpecialPriceConfiguration::class -> "sonderpreiskonfiguration"
        Tag::class -> "tag"
        TicketDefinition::class -> "ticketdefinition"
        TimeTrackingEntity::class -> "zeiterfassungsaktion"
        // Any WithRevision type not listed above reaches else and gives null, so the let is
        // skipped and no key is built.
        VoucherConfiguration::class -> "gutscheindefinition"
        else -> null
    }?.let { "masterdata.$it.lastRevision" }

// CamelCase class name to snake_case
fun KClass<out WithRevision>.toTableName() = simpleName!!.mapIndexed { index, c -> if (c.isUpperCase()) if (index == 0) c.lowercaseChar() else "_" + c.lowercaseChar() else c }.joinToString("")
