/*
 * Builds one kotlinx.serialization SerializersModule that tells a format which concrete classes
 * may be written or read for each polymorphic base type of the POS message model. Values are
 * reached through properties typed by a base, and the lookup uses a discriminator that holds the
 * serial name. The module block opens one polymorphic section per base and hands the subclass list
 * to a private extension function on PolymorphicModuleBuilder. The two top-level bases,
 * ClientSendable and ServerSendable, call the same helpers as their direct subtypes, so each list
 * is written once but lands in two tables. Lookups go only to the declared base's own table, never
 * to a subtype's table.
 */
package net.selsania.korona.pos.next.model.app.message.serialize

import kotlinx.serialization.modules.PolymorphicModuleBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.BindSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.CancelAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.CancelExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.CancelPaymentAction
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.CancelSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CancelVoucherTransactionAction
import net.selsania.korona.pos.next.model.app.message.CashDrawer
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.CreditAuthorizationTerminalMessage
import net.selsania.korona.pos.next.model.app.message.CustomerDisplayConfiguration
import net.selsania.korona.pos.next.model.app.message.DeviceConfiguration
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashDrawer
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashierLock
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCreditAuthorizationTerminal
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCustomerDisplay
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationLossPrevention
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationMobileBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationPrinter
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationSignalLight
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCalls
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.FailureResult
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.InfoRequest
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.InputActionResult
import net.selsania.korona.pos.next.model.app.message.MasterDataUpdate
import net.selsania.korona.pos.next.model.app.message.Media
import net.selsania.korona.pos.next.model.app.message.MediaImage
import net.selsania.korona.pos.next.model.app.message.MediaUrl
import net.selsania.korona.pos.next.model.app.message.ModifyAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.ModifyPaymentAction
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.MovePosTransactionAction
import net.selsania.korona.pos.next.model.app.message.OpenCustomerOrderAction
import net.selsania.korona.pos.next.model.app.message.OpenPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ParkPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.PluginApi
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.app.message.PrintGiftReceiptAction
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.PrintRequest
import net.selsania.korona.pos.next.model.app.message.Printer
import net.selsania.korona.pos.next.model.app.message.ProcessPluginApiResponseAction
import net.selsania.korona.pos.next.model.app.message.ProduceAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerAction
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.RemoveDigitalReceiptEmailAction
import net.selsania.korona.pos.next.model.app.message.RemoveOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.RemoveSellerFromSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.RemoveSignatureAction
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.Result
import net.selsania.korona.pos.next.model.app.message.ReturnAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleFromPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.SetDigitalReceiptEmailAction
import net.selsania.korona.pos.next.model.app.message.SetOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.SplitSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.SubscriptionContent
import net.selsania.korona.pos.next.model.app.message.SubscriptionExecutionState
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.SwitchActivePosProfileAction
import net.selsania.korona.pos.next.model.app.message.SwitchAutomaticPrintingAction
import net.selsania.korona.pos.next.model.app.message.SwitchEconomicZoneAction
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer

// NOTE: Any object that is the direct supertype of a polymorphic type must be annotated and registered here!
val posNextSerializersModule = SerializersModule {
    // Client -> Backend
    polymorphic(ClientSendable::class) {
        // Fills the ClientSendable table with every InfoRequest and ActionRequest subclass. For
        // example, a message of runtime class AddPaymentAction sent as a ClientSendable is found
        // here because registerActionRequestSubclasses runs a second time against this builder.
        // Its serial name is written as the discriminator, and on reading, that name maps back to
        // AddPaymentAction.serializer().
        registerClientSendableSubclasses()
    }

    // Backend -> Client
    polymorphic(ServerSendable::class) {
        // Same pattern for the backend direction. Result and FailureResult subclasses are copied
        // into the ServerSendable table, so a SubscriptionUpdate or a FailedActionResponse can be
        // decoded where only ServerSendable is the declared type.
        registerServerSendableSubclasses()
    }

    // subtypes of InfoRequest can be used as ClientSendable
    polymorphic(InfoRequest::class) {
        // This is a separate table for properties typed as InfoRequest itself. It holds the same
        // entries that the ClientSendable block adds, but the two tables are kept apart and filled
        // independently.
        registerInfoRequestSubclasses()
    }

    // subtypes of ActionRequest can be used as ClientSendable
    polymorphic(ActionRequest::class) {
        // ActionRequest keeps its own table too. A new action class has to reach both this block
        // and the ClientSendable block, and putting it in the shared helper does both.
        registerActionRequestSubclasses()
    }

    // subtypes of Result can be used as ServerSendable
    polymorphic(Result::class) {
        registerResultSubclasses()
    }

    // FailureResult follows the same rule as Result. Its classes are registered here for
    // FailureResult-typed properties and again under ServerSendable.
    polymorphic(FailureResult::class) {
        registerFailureResultSubclasses()
    }

    // --- Sub Objects ---
    polymorphic(SubscriptionContent::class) {
        // Payload types carried by subscriptions. Tables are kept per base, so a class may appear
        // under several bases; CreditAuthorizationTerminalMessage and MasterDataUpdate are
        // registered here and again under SubscriptionExecutionState.
        registerSubscriptionContentSubclasses()
    }

    polymorphic(SubscriptionExecutionState::class) {
        registerSubscriptionExecutionStateSubclasses()
    }

    polymorphic(ExternalSystemCall::class) {
        registerExternalSystemCallSubclasses()
    }

    polymorphic(Reference::class) {
        registerReferenceSubclasses()
    }

    polymorphic(VerificationAnswer::class) {
        registerVerificationAnswerSubclasses()
    }

    // The base is a type nested in RequestMissingInformationResponse. Its helper qualifies every
    // subclass with the outer name because top-level action classes with the same simple names are
    // imported above, and an unqualified name would resolve to the imported class.
    polymorphic(RequestMissingInformationResponse.MissingInformationAction::class) {
        registerRequestMissingInformationResponseMissingInformationActionSubclasses()
    }

    polymorphic(PosProfile.UnknownNumberAction::class) {
        registerUnknownNumberActionSubclasses()
    }

    polymorphic(CustomerDisplayConfiguration.CustomerDisplayLayout::class) {
        registerCustomerDisplayLayoutSubclasses()
    }

    // The base registered here is Media, even though the helper's name mentions the customer
    // display layout.
    polymorphic(Media::class) {
        registerCustomerDisplayLayoutMediaSubclasses()
    }

    polymorphic(DeviceConfiguration::class) {
        registerDeviceConfigurationSubclasses()
    }

    // NOTE: After implementing a new InputAction add it here.
    polymorphic(InputActionResult::class) {
        // Only result classes listed in this helper can be read or written where InputActionResult
        // is the declared type. Each is also registered under ActionRequest, but that registration
        // does not cover this base.
        registerInputActionResultSubclasses()
    }
}

// --- Server Message Implementations ---
private fun PolymorphicModuleBuilder<FailureResult>.registerFailureResultSubclasses() {
    // subclass pairs a class with its generated serializer. The shared type parameter ties both to
    // the same class, and that class must be a subtype of the builder's base, here FailureResult,
    // or the call does not compile.
    subclass(FailedActionResponse::class, FailedActionResponse.serializer())
    subclass(RequestMissingInformationResponse::class, RequestMissingInformationResponse.serializer())
}

/**
 * A receiver of PolymorphicModuleBuilder<Result> also accepts a
 * PolymorphicModuleBuilder<ServerSendable> because the builder's type parameter is declared
 * contravariant (in). That is what lets registerServerSendableSubclasses call this helper, and it
 * compiles only while Result is a subtype of ServerSendable.
 */
private fun PolymorphicModuleBuilder<Result>.registerResultSubclasses() {
    subclass(SubscriptionUpdate::class, SubscriptionUpdate.serializer())
    subclass(TransactionUpdate::class, TransactionUpdate.serializer())
}

// --- Client Message Implementations ---
private fun PolymorphicModuleBuilder<InfoRequest>.registerInfoRequestSubclasses() {
    // The only InfoRequest subclass registered. Through the shared helper it ends up under both
    // InfoRequest and ClientSendable.
    subclass(SubscriptionRequest::class, SubscriptionRequest.serializer())
}

/**
 * Action requests in alphabetical order. Each entry lands in the ActionRequest and ClientSendable
 * tables because both blocks call this helper. Under one base, the library rejects two different
 * classes with the same serial name, so a clash makes building the module throw.
 */
private fun PolymorphicModuleBuilder<ActionRequest>.registerActionRequestSubclasses() {
    subclass(AddAccountTransactionAction::class, AddAccountTransactionAction.serializer())
    subclass(AddExternalCouponAction::class, AddExternalCouponAction.serializer())
    subclass(AddPaymentAction::class, AddPaymentAction.serializer())
    subclass(AddSaleBundleAction::class, AddSaleBundleAction.serializer())
    subclass(AnswerAdditionalInfoAction::class, AnswerAdditionalInfoAction.serializer())
    subclass(AnswerVerificationAction::class, AnswerVerificationAction.serializer())
    subclass(AuthorizeCashierAction::class, AuthorizeCashierAction.serializer())
    subclass(BindSaleBundlesAction::class, BindSaleBundlesAction.serializer())
    subclass(CancelAccountTransactionAction::class, CancelAccountTransactionAction.serializer())
    subclass(CancelExternalCouponAction::class, CancelExternalCouponAction.serializer())
    subclass(CancelPaymentAction::class, CancelPaymentAction.serializer())
    subclass(CancelPosTransactionAction::class, CancelPosTransactionAction.serializer())
    subclass(CancelSaleBundleAction::class, CancelSaleBundleAction.serializer())
    subclass(CancelVoucherTransactionAction::class, CancelVoucherTransactionAction.serializer())
    subclass(CreateVoucherAction::class, CreateVoucherAction.serializer())
    subclass(FinishPosTransactionAction::class, FinishPosTransactionAction.serializer())
    // InputAction is registered as an ordinary action request. The result classes kept under
    // InputActionResult form a separate table with no link to this entry.
    subclass(InputAction::class, InputAction.serializer())
    subclass(ModifyAccountTransactionAction::class, ModifyAccountTransactionAction.serializer())
    subclass(ModifyPaymentAction::class, ModifyPaymentAction.serializer())
    subclass(ModifyPosTransactionAction::class, ModifyPosTransactionAction.serializer())
    subclass(ModifySaleBundleAction::class, ModifySaleBundleAction.serializer())
    subclass(MovePosTransactionAction::class, MovePosTransactionAction.serializer())
    subclass(OpenCustomerOrderAction::class, OpenCustomerOrderAction.serializer())
    subclass(OpenPosTransactionAction::class, OpenPosTransactionAction.serializer())
    subclass(ParkPosTransactionAction::class, ParkPosTransactionAction.serializer())
    subclass(PrintGiftReceiptAction::class, PrintGiftReceiptAction.serializer())
    subclass(ProcessPluginApiResponseAction::class, ProcessPluginApiResponseAction.serializer())
    subclass(ProduceAction::class, ProduceAction.serializer())
    subclass(RedeemVoucherAction::class, RedeemVoucherAction.serializer())
    subclass(RemoveCustomerAction::class, RemoveCustomerAction.serializer())
    subclass(RemoveCustomerGroupAction::class, RemoveCustomerGroupAction.serializer())
    subclass(RemoveDigitalReceiptEmailAction::class, RemoveDigitalReceiptEmailAction.serializer())
    subclass(RemoveOrderNumberAction::class, RemoveOrderNumberAction.serializer())
    subclass(RemoveSellerFromSaleBundleAction::class, RemoveSellerFromSaleBundleAction.serializer())
    subclass(RemoveSignatureAction::class, RemoveSignatureAction.serializer())
    subclass(ReturnAccountTransactionAction::class, ReturnAccountTransactionAction.serializer())
    subclass(ReturnSaleBundleAction::class, ReturnSaleBundleAction.serializer())
    subclass(ReturnSaleBundleFromPosTransactionAction::class, ReturnSaleBundleFromPosTransactionAction.serializer())
    subclass(SetCustomerAction::class, SetCustomerAction.serializer())
    subclass(SetCustomerGroupAction::class, SetCustomerGroupAction.serializer())
    subclass(SetDigitalReceiptEmailAction::class, SetDigitalReceiptEmailAction.serializer())
    subclass(SetOrderNumberAction::class, SetOrderNumberAction.serializer())
    subclass(SplitSaleBundlesAction::class, SplitSaleBundlesAction.serializer())
    subclass(SwitchActivePosProfileAction::class, SwitchActivePosProfileAction.serializer())
    subclass(SwitchAutomaticPrintingAction::class, SwitchAutomaticPrintingAction.serializer())
    subclass(SwitchEconomicZoneAction::class, SwitchEconomicZoneAction.serializer())
    subclass(SwitchPosTransactionStateAction::class, SwitchPosTransactionStateAction.serializer())
    subclass(TopUpVoucherAction::class, TopUpVoucherAction.serializer())
    // Last entry. Keeping the list sorted makes a missing or duplicated class easy to spot, since
    // duplicates under one base only surface when the module is built.
    subclass(UnauthorizeCashierAction::class, UnauthorizeCashierAction.serializer())
}

// --- Grouped implementations (Client and/or Server) ---
private fun PolymorphicModuleBuilder<ServerSendable>.registerServerSendableSubclasses() {
    // The order of these two calls does not matter. Entries are keyed by class and by serial name,
    // not by position.
    registerResultSubclasses()
    registerFailureResultSubclasses()
}

/**
 * The receiver is ClientSendable. Both calls rely on the contravariant builder type, and if either
 * is removed, that group can no longer be decoded through ClientSendable, only through its
 * narrower base.
 */
private fun PolymorphicModuleBuilder<ClientSendable>.registerClientSendableSubclasses() {
    registerInfoRequestSubclasses()
    registerActionRequestSubclasses()
}

// --- Subscription Content ---
private fun PolymorphicModuleBuilder<SubscriptionContent>.registerSubscriptionContentSubclasses() {
    // Classes that can be read or written where a property is typed SubscriptionContent. Each must
    // implement SubscriptionContent for its subclass call to compile.
    subclass(CashDrawer::class, CashDrawer.serializer())
    subclass(ExternalSystemCalls::class, ExternalSystemCalls.serializer())
    subclass(PluginApi::class, PluginApi.serializer())
    subclass(PosConfiguration::class, PosConfiguration.serializer())
    subclass(PrintPreview::class, PrintPreview.serializer())
    subclass(PrintRequest::class, PrintRequest.serializer())
    subclass(Printer::class, Printer.serializer())
    subclass(CreditAuthorizationTerminalMessage::class, CreditAuthorizationTerminalMessage.serializer())
    subclass(MasterDataUpdate::class, MasterDataUpdate.serializer())
}

/**
 * Both classes are also registered under SubscriptionContent, so each must be a subtype of both
 * bases. A change to one list does not update the other.
 */
private fun PolymorphicModuleBuilder<SubscriptionExecutionState>.registerSubscriptionExecutionStateSubclasses() {
    subclass(CreditAuthorizationTerminalMessage::class, CreditAuthorizationTerminalMessage.serializer())
    subclass(MasterDataUpdate::class, MasterDataUpdate.serializer())
}

// --- Sub Objects ---
private fun PolymorphicModuleBuilder<ExternalSystemCall>.registerExternalSystemCallSubclasses() {
    // DisplayUrl and SystemUrl are nested subtypes reached through their outer type. Reference,
    // VerificationAnswer and PosProfile.UnknownNumberAction below follow the same pattern.
    subclass(ExternalSystemCall.DisplayUrl::class, ExternalSystemCall.DisplayUrl.serializer())
    subclass(ExternalSystemCall.SystemUrl::class, ExternalSystemCall.SystemUrl.serializer())
}

/**
 * A Reference resolves to either Id or Number. This module sets no defaultDeserializer for any
 * base, so a discriminator naming neither class has no fallback here.
 */
private fun PolymorphicModuleBuilder<Reference>.registerReferenceSubclasses() {
    subclass(Reference.Id::class, Reference.Id.serializer())
    subclass(Reference.Number::class, Reference.Number.serializer())
}

/**
 * The four answer kinds accepted where VerificationAnswer is the declared type.
 */
private fun PolymorphicModuleBuilder<VerificationAnswer>.registerVerificationAnswerSubclasses() {
    subclass(VerificationAnswer.Answer::class, VerificationAnswer.Answer.serializer())
    subclass(VerificationAnswer.Check::class, VerificationAnswer.Check.serializer())
    subclass(VerificationAnswer.DateOfBirth::class, VerificationAnswer.DateOfBirth.serializer())
    subclass(VerificationAnswer.Ok::class, VerificationAnswer.Ok.serializer())
}

/**
 * Each class in this helper is a nested class of RequestMissingInformationResponse, not the
 * top-level action of the same simple name. Each must implement MissingInformationAction.
 */
private fun PolymorphicModuleBuilder<RequestMissingInformationResponse.MissingInformationAction>.registerRequestMissingInformationResponseMissingInformationActionSubclasses() {
    subclass(
        RequestMissingInformationResponse.AddAccountTransactionAction::class,
        RequestMissingInformationResponse.AddAccountTransactionAction.serializer()
    )
    subclass(
        RequestMissingInformationResponse.AddSaleBundleAction::class,
        RequestMissingInformationResponse.AddSaleBundleAction.serializer()
    )
    subclass(
        RequestMissingInformationResponse.AnswerAdditionalInfoAction::class,
        RequestMissingInformationResponse.AnswerAdditionalInfoAction.serializer()
    )
    subclass(
        RequestMissingInformationResponse.AnswerVerificationAction::class,
        RequestMissingInformationResponse.AnswerVerificationAction.serializer()
    )
    subclass(
        RequestMissingInformationResponse.AuthorizeCashierAction::class,
        RequestMissingInformationResponse.AuthorizeCashierAction.serializer()
    )
    // This is the last of the six nested action kinds that can be returned when information is
    // missing.
    subclass(
        RequestMissingInformationResponse.SwitchPosTransactionStateAction::class,
        RequestMissingInformationResponse.SwitchPosTransactionStateAction.serializer()
    )
}

/**
 * Three subtypes nested inside PosProfile.UnknownNumberAction, each referenced by its full nested
 * path.
 */
private fun PolymorphicModuleBuilder<PosProfile.UnknownNumberAction>.registerUnknownNumberActionSubclasses() {
    subclass(
        PosProfile.UnknownNumberAction.ExternalSystemCallAction::class,
        PosProfile.UnknownNumberAction.ExternalSystemCallAction.serializer()
    )
    subclass(
        PosProfile.UnknownNumberAction.MessageAction::class,
        PosProfile.UnknownNumberAction.MessageAction.serializer()
    )
    subclass(
        PosProfile.UnknownNumberAction.ProductAction::class,
        PosProfile.UnknownNumberAction.ProductAction.serializer()
    )
}

/**
 * Two layout variants. A new layout class needs an entry here, or it cannot be handled through a
 * CustomerDisplayLayout-typed property by this module's polymorphic lookup.
 */
private fun PolymorphicModuleBuilder<CustomerDisplayConfiguration.CustomerDisplayLayout>.registerCustomerDisplayLayoutSubclasses() {
    subclass(CustomerDisplayConfiguration.BookingLayout::class, CustomerDisplayConfiguration.BookingLayout.serializer())
    subclass(CustomerDisplayConfiguration.DefaultLayout::class, CustomerDisplayConfiguration.DefaultLayout.serializer())
}

/**
 * Media values resolve to MediaImage or MediaUrl. These two classes are registered under Media
 * only.
 */
private fun PolymorphicModuleBuilder<Media>.registerCustomerDisplayLayoutMediaSubclasses() {
    subclass(MediaImage::class, MediaImage.serializer())
    subclass(MediaUrl::class, MediaUrl.serializer())
}

/**
 * One entry per device kind. Every class must implement DeviceConfiguration, and a device class
 * left out here cannot be resolved where a DeviceConfiguration is expected.
 */
private fun PolymorphicModuleBuilder<DeviceConfiguration>.registerDeviceConfigurationSubclasses() {
    subclass(DeviceConfigurationBarcodeReader::class, DeviceConfigurationBarcodeReader.serializer())
    subclass(DeviceConfigurationCashDrawer::class, DeviceConfigurationCashDrawer.serializer())
    subclass(DeviceConfigurationCashierLock::class, DeviceConfigurationCashierLock.serializer())
    subclass(
        DeviceConfigurationCreditAuthorizationTerminal::class, DeviceConfigurationCreditAuthorizationTerminal.serializer()
    )
    subclass(DeviceConfigurationCustomerDisplay::class, DeviceConfigurationCustomerDisplay.serializer())
    subclass(DeviceConfigurationLossPrevention::class, DeviceConfigurationLossPrevention.serializer())
    subclass(DeviceConfigurationMobileBarcodeReader::class, DeviceConfigurationMobileBarcodeReader.serializer())
    subclass(DeviceConfigurationPrinter::class, DeviceConfigurationPrinter.serializer())
    subclass(DeviceConfigurationSignalLight::class, DeviceConfigurationSignalLight.serializer())
}

/**
 * The 12 classes here are a subset of the ActionRequest list, and each must also implement
 * InputActionResult for its subclass call to compile. This table is independent of the
 * ActionRequest one, so adding or removing an entry here changes only InputActionResult lookups.
 */
private fun PolymorphicModuleBuilder<InputActionResult>.registerInputActionResultSubclasses() {
    subclass(AddAccountTransactionAction::class, AddAccountTransactionAction.serializer())
    subclass(AddExternalCouponAction::class, AddExternalCouponAction.serializer())
    subclass(AddSaleBundleAction::class, AddSaleBundleAction.serializer())
    subclass(AuthorizeCashierAction::class, AuthorizeCashierAction.serializer())
    subclass(ModifySaleBundleAction::class, ModifySaleBundleAction.serializer())
    subclass(OpenCustomerOrderAction::class, OpenCustomerOrderAction.serializer())
    subclass(RedeemVoucherAction::class, RedeemVoucherAction.serializer())
    subclass(SetCustomerAction::class, SetCustomerAction.serializer())
    subclass(SetCustomerGroupAction::class, SetCustomerGroupAction.serializer())
    subclass(SetDigitalReceiptEmailAction::class, SetDigitalReceiptEmailAction.serializer())
    subclass(SetOrderNumberAction::class, SetOrderNumberAction.serializer())
    // This is the last result class. A class added to ActionRequest does not appear here unless it
    // is listed explicitly.
    subclass(UnauthorizeCashierAction::class, UnauthorizeCashierAction.serializer())
}
