/*
 * Builds two Markdown help texts as top-level strings for client developers: one on transaction
 * states and missing-information responses, and one on subscription updates. Wherever a message
 * type is named, the private extension asks kotlinx.serialization for that class's serializer and
 * puts in the descriptor's serial name, so the text uses the same type names as the serialized
 * messages. Enum constants and message keys are put into the text through string templates, which
 * call their toString. Both strings are built once, when the file's top-level properties are
 * initialized. That happens when the file's generated class is loaded, so every serial-name lookup
 * in this file runs at that point.
 */
package net.selsania.korona.pos.next.app.backend.utils.docs

import kotlinx.serialization.serializer

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey

import kotlin.reflect.KClass

/**
 * Throws a SerializationException when the class has no serializer, so any failure surfaces when
 * this file's top-level values are first initialized.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
private fun KClass<*>.descriptorName(): String {
    // Here serializer() is the KClass extension, which finds the serializer at runtime from the
    // class itself, with no reified type parameter. The serial name it reports is the @SerialName
    // value when the class has one, and otherwise the fully qualified class name. So a class
    // without that annotation adds its full package path to the text. For String::class the
    // built-in serializer reports "kotlin.String", which is the text that the String template in
    // the first document receives.
    return serializer().descriptor.serialName
}

/**
 * Type names come from serial names, so renaming a message's serial name updates this text; the
 * JSON example below is literal and must be edited by hand.
 */
val requestMissingInformationResponseMD =
    """    
    ### Transaction States
    
    #### Possible States
    
    - ${SalesTransaction.TransactionState.BOOKING}
    - ${SalesTransaction.TransactionState.PAYMENT}
    
    #### Workflow
    
    If you want to book stuff on the `${PosTransaction::class.descriptorName()}` you need to be in the `${SalesTransaction.TransactionState.BOOKING}` state.
    
    Use the `${SalesTransaction.TransactionState.PAYMENT}` state if you want to finish/pay the `${PosTransaction::class.descriptorName()}`.
    
    If you want to execute an action, that is not available by the state, your `${PosTransaction::class.descriptorName()}` is currently in, you will receive a `${FailedActionResponse::class.descriptorName()}`, containing a `MessageKey` with more information about the error.
    
    Currently, these `MessageKeys` can either be:
    
    - ${MessageKey.ACTION_REQUIRES_PAYMENT_STATE} or
    - ${MessageKey.ACTION_REQUIRES_BOOKING_STATE}.
    
    To change the state use the `${SwitchPosTransactionStateAction::class.descriptorName()}`.
    
    On `${TransactionUpdate::class.descriptorName()}` update your UI according to the state.
    
    ### ${RequestMissingInformationResponse::class.descriptorName()}

    If the server requires more information, you'll receive a `${RequestMissingInformationResponse::class.descriptorName()}`.
    
    This response contains the missingInformationAction  that contains the action, you have to sent, plus a list of missing information's. 
    
    You only have to add values for the missing information`s to the action attached in the response and resend with the missing information.
    
    Doing that, your action will be able to be executed properly.
    
    The `${String::class.descriptorName()}` contains the information about the action, that was performed with an action specific list of what information is missing in that context.
    
    #### Example
    
    Here the server tells the client to send the action `${AuthorizeCashierAction::class.descriptorName()}` back with the field pin filled out.
    
    This example is used for cashier login.
    
    ```json
    {
        "type": "RequestMissingInformationResponse",
        "contextId": "",
        "missingInformationAction": {
            "type": "MissingInformationAction.AuthorizeCashierAction",
            "missingInformation": [
                {
                    "information": "PIN"
                }
            ],
            "action": {
                "contextId": "",
                "pin": ""
            }
        },
        "optional": true,
        "prerequisites": []
    }
    ```
    
    """

/**
 * Uses the same serial-name lookup as above, so it stays in step with SubscriptionUpdate's
 * serialized type name.
 */
val subscriptionUpdateMD =
    """    
    ### ${SubscriptionUpdate::class.descriptorName()}
    
    If there is new information about a subscription, you'll receive a `${SubscriptionUpdate::class.descriptorName()}`.
    
    """
