/*
 * Builds one kotlinx.serialization SerializersModule that tells the serializer which concrete
 * classes may stand in for each open base type of the message model. Each polymorphic block names
 * a base, and private register functions list that base's subclasses with their generated
 * serializers. The Message, ClientSendable and ServerSendable blocks are filled by combining the
 * narrower lists, so one list feeds several bases. This works because PolymorphicModuleBuilder is
 * contravariant in its base: a builder for Message can be passed where a builder for
 * ClientSendable or InfoRequest is expected. The module holds only these registrations and takes
 * effect only in a format configured with it; a subclass missing from a base's list cannot be
 * encoded or decoded through that base.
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
import net.selsania.korona.pos.next.model.app.message.Message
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

/**
 * Each polymorphic call below keeps its own table for its base, and nothing is inherited between
 * them. A class listed only under ActionRequest is therefore unknown when the declared type is
 * Message, unless the Message block also registers it. That is why the Message block repeats the
 * client and server lists rather than relying on the narrower blocks.
 */
val posNextSerializersModule = SerializersModule {
    // Message gets the union of both directions, so a value declared as Message can be any client
    // or server message. For example, decoding a Message whose type marker names TransactionUpdate
    // goes through registerServerSendableSubclasses, then registerResultSubclasses. That path
    // registered TransactionUpdate under Message, so the lookup succeeds.
    polymorphic(Message::class) {
        // Passing this, a PolymorphicModuleBuilder<Message>, to a function typed for
        // ClientSendable compiles only because the builder's type parameter is declared in. This
        // also means ClientSendable must be a subtype of Message.
        registerClientSendableSubclasses(this)
        // The server list is disjoint from the client list just added, so both lists can share the
        // one Message table.
        registerServerSendableSubclasses(this)
    }
    // A ClientSendable-typed value accepts only the request lists: the InfoRequest and
    // ActionRequest subclasses. A server class such as SubscriptionUpdate has no entry here.
    polymorphic(ClientSendable::class) {
        registerClientSendableSubclasses(this)
    }
    // A ServerSendable-typed value accepts only the Result and FailureResult subclasses reached
    // through registerServerSendableSubclasses.
    polymorphic(ServerSendable::class) {
        registerServerSendableSubclasses(this)
    }
    // Registered alone as well, so a field declared exactly as InfoRequest resolves
    // SubscriptionRequest and nothing else.
    polymorphic(InfoRequest::class) {
        registerInfoRequestSubclasses(this)
    }
    // The ActionRequest list is the largest one, and it is reused by the ClientSendable and
    // Message blocks. An action added in registerActionRequestSubclasses therefore becomes
    // decodable through all three bases at once.
    polymorphic(ActionRequest::class) {
        registerActionRequestSubclasses(this)
    }
    // Result and FailureResult are registered as bases in their own right, in addition to being
    // fed into the ServerSendable and Message tables.
    polymorphic(Result::class) {
        registerResultSubclasses(this)
    }
    polymorphic(FailureResult::class) {
        registerFailureResultSubclasses(this)
    }
    // CreditAuthorizationTerminalMessage and MasterDataUpdate are listed here and again under
    // SubscriptionExecutionState. Their class therefore has to be a subtype of both bases, or the
    // subclass calls would not compile.
    polymorphic(SubscriptionContent::class) {
        registerSubscriptionContentSubclasses(this)
    }
    polymorphic(SubscriptionExecutionState::class) {
        registerSubscriptionExecutionStateSubclasses(this)
    }
    polymorphic(ExternalSystemCall::class) {
        registerExternalSystemCallSubclasses(this)
    }
    polymorphic(Reference::class) {
        registerReferenceSubclasses(this)
    }
    polymorphic(VerificationAnswer::class) {
        registerVerificationAnswerSubclasses(this)
    }
    // The base here is a type nested in RequestMissingInformationResponse. Its subclasses are
    // nested classes of that response, not the top-level action classes with the same simple
    // names.
    polymorphic(RequestMissingInformationResponse.MissingInformationAction::class) {
        registerRequestMissingInformationResponseMissingInformationActionSubclasses(this)
    }
    // The three variants registered for this nested base are all nested inside
    // PosProfile.UnknownNumberAction itself.
    polymorphic(PosProfile.UnknownNumberAction::class) {
        registerUnknownNumberActionSubclasses(this)
    }
    polymorphic(CustomerDisplayConfiguration.CustomerDisplayLayout::class) {
        registerCustomerDisplayLayoutSubclasses(this)
    }
    // Media is a top-level base, and its list is filled by
    // registerCustomerDisplayLayoutMediaSubclasses.
    polymorphic(Media::class) {
        registerCustomerDisplayLayoutMediaSubclasses(this)
    }
    // Nine device configuration classes are accepted wherever a DeviceConfiguration is declared.
    polymorphic(DeviceConfiguration::class) {
        registerDeviceConfigurationSubclasses(this)
    }
    // Every class in the InputActionResult list also appears in the ActionRequest list. Those
    // twelve classes are therefore decodable both as an InputActionResult and as an ActionRequest,
    // ClientSendable or Message.
    polymorphic(InputActionResult::class) {
        registerInputActionResultSubclasses(this)
    }
}

/**
 * With with(builder), each subclass call runs on the passed builder, and the function returns the
 * Unit of its last call. The same two-entry list is also written into the ServerSendable and
 * Message tables through registerServerSendableSubclasses.
 */
private fun registerFailureResultSubclasses(builder: PolymorphicModuleBuilder<FailureResult>) = with(builder) {
    subclass(FailedActionResponse::class, FailedActionResponse.serializer())
    subclass(RequestMissingInformationResponse::class, RequestMissingInformationResponse.serializer())
}

/**
 * The two Result subclasses are reused by registerServerSendableSubclasses. A class added here
 * reaches the Result, ServerSendable and Message tables together.
 */
private fun registerResultSubclasses(builder: PolymorphicModuleBuilder<Result>) = with(builder) {
    subclass(SubscriptionUpdate::class, SubscriptionUpdate.serializer())
    subclass(TransactionUpdate::class, TransactionUpdate.serializer())
}

/**
 * The InfoRequest list holds only SubscriptionRequest, and it is reused for the ClientSendable and
 * Message tables.
 */
private fun registerInfoRequestSubclasses(builder: PolymorphicModuleBuilder<InfoRequest>) = with(builder) {
    subclass(SubscriptionRequest::class, SubscriptionRequest.serializer())
}

/**
 * subclass requires each class to be a subtype of DeviceConfiguration, because its type parameter
 * is bounded by the builder's base. Listing an unrelated class fails at compile time, not at run
 * time.
 */
private fun registerDeviceConfigurationSubclasses(builder: PolymorphicModuleBuilder<DeviceConfiguration>) =
    with(builder) {
        subclass(DeviceConfigurationBarcodeReader::class, DeviceConfigurationBarcodeReader.serializer())
        subclass(DeviceConfigurationCashDrawer::class, DeviceConfigurationCashDrawer.serializer())
        subclass(DeviceConfigurationCashierLock::class, DeviceConfigurationCashierLock.serializer())
        subclass(DeviceConfigurationCreditAuthorizationTerminal::class, DeviceConfigurationCreditAuthorizationTerminal.serializer())
        subclass(DeviceConfigurationCustomerDisplay::class, DeviceConfigurationCustomerDisplay.serializer())
        subclass(DeviceConfigurationLossPrevention::class, DeviceConfigurationLossPrevention.serializer())
        subclass(DeviceConfigurationMobileBarcodeReader::class, DeviceConfigurationMobileBarcodeReader.serializer())
        subclass(DeviceConfigurationPrinter::class, DeviceConfigurationPrinter.serializer())
        subclass(DeviceConfigurationSignalLight::class, DeviceConfigurationSignalLight.serializer())
    }

/**
 * Forty-nine action classes are listed here. Each must be a subtype of ActionRequest for these
 * calls to compile, and through registerClientSendableSubclasses each is also registered under
 * ClientSendable and Message.
 */
private fun registerActionRequestSubclasses(builder: PolymorphicModuleBuilder<ActionRequest>) = with(builder) {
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
    // InputAction is registered as an ActionRequest here. It does not appear in the
    // InputActionResult list below, which accepts only the resulting actions.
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
    subclass(UnauthorizeCashierAction::class, UnauthorizeCashierAction.serializer())
}

/**
 * Block body, because it only combines two lists. The builder's base is ServerSendable or Message,
 * and the contravariant parameter lets it be passed on as a Result or FailureResult builder.
 */
private fun registerServerSendableSubclasses(builder: PolymorphicModuleBuilder<ServerSendable>) {
    registerResultSubclasses(builder)
    registerFailureResultSubclasses(builder)
}

/**
 * Combines the InfoRequest and ActionRequest lists the same way. A request class therefore needs
 * to be added only to its own list to reach the ClientSendable and Message tables.
 */
private fun registerClientSendableSubclasses(builder: PolymorphicModuleBuilder<ClientSendable>) {
    registerInfoRequestSubclasses(builder)
    registerActionRequestSubclasses(builder)
}

/**
 * Nine content classes are accepted where a SubscriptionContent is declared. The last two are
 * registered again under SubscriptionExecutionState.
 */
private fun registerSubscriptionContentSubclasses(builder: PolymorphicModuleBuilder<SubscriptionContent>) =
    with(builder) {
        subclass(CashDrawer::class, CashDrawer.serializer())
        subclass(ExternalSystemCalls::class, ExternalSystemCalls.serializer())
        subclass(PluginApi::class, PluginApi.serializer())
        subclass(PosConfiguration::class, PosConfiguration.serializer())
        subclass(PrintPreview::class, PrintPreview.serializer())
        subclass(PrintRequest::class, PrintRequest.serializer())
        subclass(Printer::class, Printer.serializer())
        // Registered in this table for SubscriptionContent, separately from its entry in the
        // SubscriptionExecutionState table below.
        subclass(CreditAuthorizationTerminalMessage::class, CreditAuthorizationTerminalMessage.serializer())
        subclass(MasterDataUpdate::class, MasterDataUpdate.serializer())
    }

/**
 * The SubscriptionExecutionState list holds only the two classes that also appear at the end of
 * the SubscriptionContent list.
 */
private fun registerSubscriptionExecutionStateSubclasses(builder: PolymorphicModuleBuilder<SubscriptionExecutionState>) =
    with(builder) {
        subclass(CreditAuthorizationTerminalMessage::class, CreditAuthorizationTerminalMessage.serializer())
        subclass(MasterDataUpdate::class, MasterDataUpdate.serializer())
    }

/**
 * Both variants are nested inside ExternalSystemCall, so a value declared as that base decodes
 * into either DisplayUrl or SystemUrl.
 */
private fun registerExternalSystemCallSubclasses(builder: PolymorphicModuleBuilder<ExternalSystemCall>) =
    with(builder) {
        subclass(ExternalSystemCall.DisplayUrl::class, ExternalSystemCall.DisplayUrl.serializer())
        subclass(ExternalSystemCall.SystemUrl::class, ExternalSystemCall.SystemUrl.serializer())
    }

/**
 * A Reference value is one of the two nested variants, Id or Number.
 */
private fun registerReferenceSubclasses(builder: PolymorphicModuleBuilder<Reference>) =
    with(builder) {
        subclass(Reference.Id::class, Reference.Id.serializer())
        subclass(Reference.Number::class, Reference.Number.serializer())
    }

/**
 * Four nested variants can appear where a VerificationAnswer is declared. Any other answer type
 * has no entry and cannot be decoded as this base.
 */
private fun registerVerificationAnswerSubclasses(builder: PolymorphicModuleBuilder<VerificationAnswer>) =
    with(builder) {
        subclass(VerificationAnswer.Answer::class, VerificationAnswer.Answer.serializer())
        subclass(VerificationAnswer.Check::class, VerificationAnswer.Check.serializer())
        subclass(VerificationAnswer.DateOfBirth::class, VerificationAnswer.DateOfBirth.serializer())
        subclass(VerificationAnswer.Ok::class, VerificationAnswer.Ok.serializer())
    }

/**
 * Six nested classes are registered under the nested MissingInformationAction base. Each is named
 * through RequestMissingInformationResponse to keep it apart from the top-level class of the same
 * simple name.
 */
private fun registerRequestMissingInformationResponseMissingInformationActionSubclasses(builder: PolymorphicModuleBuilder<RequestMissingInformationResponse.MissingInformationAction>) =
    with(builder) {
        subclass(RequestMissingInformationResponse.AddAccountTransactionAction::class, RequestMissingInformationResponse.AddAccountTransactionAction.serializer())
        subclass(RequestMissingInformationResponse.AddSaleBundleAction::class, RequestMissingInformationResponse.AddSaleBundleAction.serializer())
        subclass(RequestMissingInformationResponse.AnswerAdditionalInfoAction::class, RequestMissingInformationResponse.AnswerAdditionalInfoAction.serializer())
        subclass(RequestMissingInformationResponse.AnswerVerificationAction::class, RequestMissingInformationResponse.AnswerVerificationAction.serializer())
        subclass(RequestMissingInformationResponse.AuthorizeCashierAction::class, RequestMissingInformationResponse.AuthorizeCashierAction.serializer())
        subclass(RequestMissingInformationResponse.SwitchPosTransactionStateAction::class, RequestMissingInformationResponse.SwitchPosTransactionStateAction.serializer())
    }

/**
 * The three variants live inside PosProfile.UnknownNumberAction, so each is written with its full
 * nesting path.
 */
private fun registerUnknownNumberActionSubclasses(builder: PolymorphicModuleBuilder<PosProfile.UnknownNumberAction>) =
    with(builder) {
        subclass(PosProfile.UnknownNumberAction.ExternalSystemCallAction::class, PosProfile.UnknownNumberAction.ExternalSystemCallAction.serializer())
        subclass(PosProfile.UnknownNumberAction.MessageAction::class, PosProfile.UnknownNumberAction.MessageAction.serializer())
        subclass(PosProfile.UnknownNumberAction.ProductAction::class, PosProfile.UnknownNumberAction.ProductAction.serializer())
    }

/**
 * Two layouts, both nested in CustomerDisplayConfiguration, are accepted where a
 * CustomerDisplayLayout is declared.
 */
private fun registerCustomerDisplayLayoutSubclasses(builder: PolymorphicModuleBuilder<CustomerDisplayConfiguration.CustomerDisplayLayout>) =
    with(builder) {
        subclass(CustomerDisplayConfiguration.BookingLayout::class, CustomerDisplayConfiguration.BookingLayout.serializer())
        subclass(CustomerDisplayConfiguration.DefaultLayout::class, CustomerDisplayConfiguration.DefaultLayout.serializer())
    }

/**
 * Fills the top-level Media base with its two classes, MediaImage and MediaUrl.
 */
private fun registerCustomerDisplayLayoutMediaSubclasses(builder: PolymorphicModuleBuilder<Media>) =
    with(builder) {
        subclass(MediaImage::class, MediaImage.serializer())
        subclass(MediaUrl::class, MediaUrl.serializer())
    }

/**
 * Each of these twelve classes also appears in registerActionRequestSubclasses. A class added to
 * only one of the two lists is decodable through that base but not through the other.
 */
private fun registerInputActionResultSubclasses(builder: PolymorphicModuleBuilder<InputActionResult>) =
    with(builder) {
        subclass(AddAccountTransactionAction::class, AddAccountTransactionAction.serializer())
        subclass(AddExternalCouponAction::class, AddExternalCouponAction.serializer())
        subclass(AddSaleBundleAction::class, AddSaleBundleAction.serializer())
        subclass(AuthorizeCashierAction::class, AuthorizeCashierAction.serializer())
        subclass(ModifySaleBundleAction::class, ModifySaleBundleAction.serializer())
        subclass(OpenCustomerOrderAction::class, OpenCustomerOrderAction.serializer())
        subclass(RedeemVoucherAction::class, RedeemVoucherAction.serializer())
        subclass(SetCustomerAction::class, SetCustomerAction.serializer())
        subclass(SetCustomerGroupAction::class, SetCustomerGroupAction.serializer())
        subclass(
            SetDigitalReceiptEmailAction::class,
            SetDigitalReceiptEmailAction.serializer()
        )
        subclass(SetOrderNumberAction::class, SetOrderNumberAction.serializer())
        subclass(UnauthorizeCashierAction::class, UnauthorizeCashierAction.serializer())
    }
