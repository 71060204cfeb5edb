/*
 * Converts a cloud API customer display configuration into the app's message model through one
 * extension function. Only a missing id aborts the conversion. Each of the welcome, booking and
 * closed screens goes through the same two steps: its layout type is mapped entry by entry and
 * wrapped in an EnumWrapper, and at most one media item is picked, either a URL or an image
 * reference. Welcome and closed screens also carry their text, while booking carries none. The
 * graphical display choice is mapped and wrapped the same way.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.CustomerDisplayConfiguration.BookingLayoutTypeEnum
import cloud.apiv3.model.CustomerDisplayConfiguration.ClosedLayoutTypeEnum
import cloud.apiv3.model.CustomerDisplayConfiguration.GraphicalDisplayEnum
import cloud.apiv3.model.CustomerDisplayConfiguration.WelcomeLayoutTypeEnum

import java.util.UUID

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.CustomerDisplayConfiguration
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.Media
import net.selsania.korona.pos.next.model.app.message.MediaImage
import net.selsania.korona.pos.next.model.app.message.MediaUrl
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Throws NextException with GENERAL_ERROR when id is null. Otherwise number and name default to ""
 * and revision defaults to 0L, so a source with only an id yields three AD_NONE layouts without
 * media, null texts and GraphicalDisplay.NONE.
 */
fun cloud.apiv3.model.CustomerDisplayConfiguration.toCustomerDisplayConfiguration() =
    CustomerDisplayConfiguration(
        id = (id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)).toKotlinUUID(),
        number = number ?: "",
        name = name ?: "",
        revision = revision ?: 0L,
        welcomeLayout = CustomerDisplayConfiguration.DefaultLayout(
            layoutType = when (welcomeLayoutType?.knownValue) {
                // A null welcomeLayoutType, or one whose knownValue is null, maps to AD_NONE
                // instead of failing.
                null -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                WelcomeLayoutTypeEnum.AD_FULL -> CustomerDisplayConfiguration.LayoutType.AD_FULL
                // This is the only mapping whose target name differs from its source name. The
                // EnumWrapper is built from the target, so its name is "AD_FULL_WITH_TOTAL", not
                // the API's name.
                WelcomeLayoutTypeEnum.AD_FULL_WITH_LINE_DISPLAY -> CustomerDisplayConfiguration.LayoutType.AD_FULL_WITH_TOTAL
                WelcomeLayoutTypeEnum.AD_LEFT -> CustomerDisplayConfiguration.LayoutType.AD_LEFT
                WelcomeLayoutTypeEnum.AD_LEFT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_LEFT_HALF
                WelcomeLayoutTypeEnum.AD_NONE -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                WelcomeLayoutTypeEnum.AD_RIGHT -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT
                WelcomeLayoutTypeEnum.AD_RIGHT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT_HALF
            }.let { EnumWrapper(it.name, arrayOf(it), CustomerDisplayConfiguration.LayoutType::class) },
            media = if (welcomeUrl != null) {
                // The URL is checked first, so when both welcomeUrl and a welcomeImage with an id
                // are set, the result is a MediaUrl and the image is ignored. An empty URL string
                // still counts as present.
                MediaUrl(welcomeUrl ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else if (welcomeImage?.id != null) {
                // This branch is entered only when the image has a non-null id. If
                // toIdentifierOrNull still yields null, the conversion throws rather than falling
                // back to no media.
                MediaImage(welcomeImage.toIdentifierOrNull() ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else {
                // Neither source is set, so the screen has no media. The cast to Media? below
                // gives all three branches one common type.
                null
            } as Media?,
            text = welcomeText,
        ),
        bookingLayout = CustomerDisplayConfiguration.BookingLayout(
            layoutType = when (bookingLayoutType?.knownValue) {
                // The booking layout follows the same null-to-AD_NONE rule as the welcome layout.
                null -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                BookingLayoutTypeEnum.AD_FULL -> CustomerDisplayConfiguration.LayoutType.AD_FULL
                BookingLayoutTypeEnum.AD_FULL_WITH_LINE_DISPLAY -> CustomerDisplayConfiguration.LayoutType.AD_FULL_WITH_TOTAL
                BookingLayoutTypeEnum.AD_LEFT -> CustomerDisplayConfiguration.LayoutType.AD_LEFT
                BookingLayoutTypeEnum.AD_LEFT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_LEFT_HALF
                BookingLayoutTypeEnum.AD_NONE -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                BookingLayoutTypeEnum.AD_RIGHT -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT
                BookingLayoutTypeEnum.AD_RIGHT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT_HALF
            }.let { EnumWrapper(it.name, arrayOf(it), CustomerDisplayConfiguration.LayoutType::class) },
            media = if (bookingUrl != null) {
                // The booking URL wins over the booking image when both are present.
                MediaUrl(bookingUrl ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else if (bookingImage?.id != null) {
                // As with the welcome image, an id that does not convert to an Identifier raises
                // NextException.
                MediaImage(bookingImage.toIdentifierOrNull() ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else {
                // No booking media. BookingLayout is built without a text argument, unlike the two
                // DefaultLayouts.
                null
            } as Media?,
        ),
        closedLayout = CustomerDisplayConfiguration.DefaultLayout(
            layoutType = when (closedLayoutType?.knownValue) {
                // A missing or unrecognised closed layout type also becomes AD_NONE.
                null -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                ClosedLayoutTypeEnum.AD_FULL -> CustomerDisplayConfiguration.LayoutType.AD_FULL
                ClosedLayoutTypeEnum.AD_FULL_WITH_LINE_DISPLAY -> CustomerDisplayConfiguration.LayoutType.AD_FULL_WITH_TOTAL
                ClosedLayoutTypeEnum.AD_LEFT -> CustomerDisplayConfiguration.LayoutType.AD_LEFT
                ClosedLayoutTypeEnum.AD_LEFT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_LEFT_HALF
                ClosedLayoutTypeEnum.AD_NONE -> CustomerDisplayConfiguration.LayoutType.AD_NONE
                ClosedLayoutTypeEnum.AD_RIGHT -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT
                ClosedLayoutTypeEnum.AD_RIGHT_HALF -> CustomerDisplayConfiguration.LayoutType.AD_RIGHT_HALF
            }.let { EnumWrapper(it.name, arrayOf(it), CustomerDisplayConfiguration.LayoutType::class) },
            media = if (closedUrl != null) {
                // The closed-screen media follows the same URL-first precedence.
                MediaUrl(closedUrl ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else if (closedImage?.id != null) {
                // A closed image whose id is set but does not convert throws instead of being
                // dropped.
                MediaImage(closedImage.toIdentifierOrNull() ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR))
            } else {
                // No closed media. The closedText below is passed through unchanged and may be
                // null.
                null
            } as Media?,
            text = closedText,
        ),
        graphicalDisplay = when (graphicalDisplay?.knownValue) {
            // A missing graphical display, or one with no known value, is treated the same as an
            // explicit NONE.
            null -> CustomerDisplayConfiguration.GraphicalDisplay.NONE
            GraphicalDisplayEnum.NONE -> CustomerDisplayConfiguration.GraphicalDisplay.NONE
            GraphicalDisplayEnum.DISPLAY_1 -> CustomerDisplayConfiguration.GraphicalDisplay.DISPLAY_1
            GraphicalDisplayEnum.DISPLAY_2 -> CustomerDisplayConfiguration.GraphicalDisplay.DISPLAY_2
            GraphicalDisplayEnum.DISPLAY_3 -> CustomerDisplayConfiguration.GraphicalDisplay.DISPLAY_3
            GraphicalDisplayEnum.DISPLAY_4 -> CustomerDisplayConfiguration.GraphicalDisplay.DISPLAY_4
        }.let { EnumWrapper(it.name, arrayOf(it), CustomerDisplayConfiguration.GraphicalDisplay::class) },
    )
