/*
 * Converts a cloud API self-checkout configuration into the app's ScoConfiguration message model.
 * When a required value is absent, the conversion throws a NextException with GENERAL_ERROR.
 * Required values are the id, name, number and UI type, plus the ad position and size when an ad
 * URL exists. Flags default to false and maps default to empty. The button layout, logo image and
 * languages are each resolved the same way: look in posNext.objectsToCache by class, fall back to
 * the DAO on the master-data database, and put any record found back into that cache. Because the
 * cache is written as a side effect, later conversions using the same posNext can reuse records
 * loaded here.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.Image
import cloud.apiv3.model.Language
import cloud.apiv3.model.PosButtonLayout
import cloud.apiv3.store.dao.ImageDao
import cloud.apiv3.store.dao.LanguageDao
import cloud.apiv3.store.dao.PosButtonLayoutDao

import kotlin.text.Charsets

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.ScoConfiguration
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * All fields are built in one constructor call, so the first missing required value aborts the
 * whole conversion. An unfound button layout also throws, whereas an unresolved logo image gives
 * null and an unresolved language gives a skipped entry.
 */
fun cloud.apiv3.model.ScoConfiguration.toScoConfiguration(posNext: PosNext) =
    ScoConfiguration(
        id = id?.toKotlinUUID()
            ?: throw NextException(
                "No value was present for type ${kotlinx.uuid.UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
        name = name
            ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR),
        number = number
            ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR),
        buttonLayout = buttonLayout?.id?.let { buttonLayoutId ->
            // Served from the object cache when present, otherwise loaded from the DAO and cached.
            val layout = (
                if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    // Because of getOrNull and the as? cast, a cached entry of an unexpected type
                    // counts as a miss and falls through to PosButtonLayoutDao.
                    posNext.objectsToCache[PosButtonLayout::class]?.getOrNull(buttonLayoutId) as? PosButtonLayout
                } else {
                    // With no cache registered for PosButtonLayout, each call goes to the DAO and
                    // the result is never stored.
                    null
                }
                ) ?: PosButtonLayoutDao.getById(buttonLayoutId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                    if (storedCache != null && computed != null) {
                        // Only found layouts are stored. A DAO miss is not cached, so the same
                        // missing id queries the database again and then throws below.
                        storedCache.put(buttonLayoutId, computed)
                    }
                }
            } ?: throw NextException(
                "Entry with $buttonLayoutId not found in table ${PosButtonLayoutDao.tableName}",
                MessageKey.GENERAL_ERROR
            )
            // The second argument is a fresh empty list, so nothing from earlier conversions is
            // passed into the page conversion.
            layout.toPosPage(ArrayList())
        },
        queryCoupons = couponQuery ?: false,
        digitalReceipt = digitalReceipt ?: false,
        timeouts = ScoConfiguration.Timeouts(
            thankYouPageVisibilitySeconds = thankYouPageVisibilityTimeout,
            digitalReceiptVisibilitySeconds = digitalReceiptVisibilityTimeout,
            inactivityReceiptCancellationSeconds = inactivityReceiptCancelationTimeout,
            inactivityRequestSeconds = inactivityRequestTimeout,
            hintVisibilitySeconds = hintVisibilityTimeout,
        ),
        adConfiguration = adUrl?.let {
            // This is reached only when adUrl is non-null, and only then are adPosition and adSize
            // mandatory. Without an ad URL, adConfiguration is null whatever those two hold.
            ScoConfiguration.AdConfiguration(
                position = adPosition?.knownValue.let {
                    when (it) {
                        // knownValue is null for a missing or unrecognised position, which maps to
                        // null here and so throws the NextException below.
                        null -> null
                        cloud.apiv3.model.ScoConfiguration.AdPositionEnum.TOP -> ScoConfiguration.AdConfiguration.AdPosition.TOP
                        cloud.apiv3.model.ScoConfiguration.AdPositionEnum.BOTTOM -> ScoConfiguration.AdConfiguration.AdPosition.BOTTOM
                        cloud.apiv3.model.ScoConfiguration.AdPositionEnum.LEFT -> ScoConfiguration.AdConfiguration.AdPosition.LEFT
                        cloud.apiv3.model.ScoConfiguration.AdPositionEnum.RIGHT -> ScoConfiguration.AdConfiguration.AdPosition.RIGHT
                    }
                }?.let { position ->
                    EnumWrapper(position.name, arrayOf(position), ScoConfiguration.AdConfiguration.AdPosition::class)
                } ?: throw NextException(
                    "No value was present for type ${EnumWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                size = adSize
                    ?: throw NextException("No value was present for type ${Int::class.simpleName}.", MessageKey.GENERAL_ERROR),
                url = it
            )
        },
        uiConfiguration = ScoConfiguration.UiConfiguration(
            userInterface = (
                userInterface ?: throw NextException(
                    "No value was present for type ${EnumWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                ).knownValue.let {
                    when (it) {
                        // This mirrors the ad position mapping: an unrecognised UI type ends in
                        // the NextException and never falls back to a default type.
                        null -> null
                        cloud.apiv3.model.ScoConfiguration.UserInterfaceEnum.RETAIL -> ScoConfiguration.UiConfiguration.UiType.RETAIL
                        cloud.apiv3.model.ScoConfiguration.UserInterfaceEnum.TICKET -> ScoConfiguration.UiConfiguration.UiType.TICKET
                        cloud.apiv3.model.ScoConfiguration.UserInterfaceEnum.FOOD -> ScoConfiguration.UiConfiguration.UiType.FOOD
                        cloud.apiv3.model.ScoConfiguration.UserInterfaceEnum.CUSTOM -> ScoConfiguration.UiConfiguration.UiType.CUSTOM
                    }
                }?.let { type ->
                    EnumWrapper(type.name, arrayOf(type), ScoConfiguration.UiConfiguration.UiType::class)
                } ?: throw NextException(
                    "No value was present for type ${EnumWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
            customUiUrl = customUiUrl,
            customUiBasicAuthUser = customUiBasicAuthUser,
            customUiBasicAuthPassword = customUiBasicAuthPassword,
            customCss = customCssFile?.data?.byteArray?.decodeToString(),
        ),
        logoImage = logoImage?.id?.let { imageId ->
            posNext.whenContains(Image::class) {
                (
                    if (posNext.objectsToCache.containsKey(Image::class)) {
                        // The image lookup runs inside posNext.whenContains(Image::class). A null
                        // from that step leaves logoImage null instead of throwing.
                        posNext.objectsToCache[Image::class]?.getOrNull(imageId) as? Image
                    } else {
                        null
                    }
                    ) ?: ImageDao.getById(imageId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(Image::class)) {
                        val storedCache = posNext.objectsToCache[Image::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(imageId, computed)
                        }
                    }
                }
            }
        }?.let {
            // The API image is passed through the core Image model, with posNext, and then turned
            // into the app image.
            net.selsania.korona.pos.next.core.data.models.Image.fromApiv3(it, posNext).toAppImage()
        },
        languages = languageSettings?.mapNotNull { languageSetting ->
            val locale = languageSetting.language
                ?.id
                ?.let { languageId ->
                    posNext.whenContains(Language::class) {
                        (
                            if (posNext.objectsToCache.containsKey(Language::class)) {
                                // Languages use the same cache-then-DAO pattern. A setting whose
                                // language is absent, unresolvable or has no app language ends
                                // with a null locale.
                                posNext.objectsToCache[Language::class]?.getOrNull(languageId) as? Language
                            } else {
                                null
                            }
                            ) ?: LanguageDao.getById(languageId, posNext.masterDataDatabase).also { computed ->
                            if (posNext.objectsToCache.containsKey(Language::class)) {
                                val storedCache = posNext.objectsToCache[Language::class]
                                if (storedCache != null && computed != null) {
                                    storedCache.put(languageId, computed)
                                }
                            }
                        }
                    }
                }?.toAppLanguageOrNull()
                ?.isoCode
            // mapNotNull drops entries with a null locale, while customTranslations may stay null.
            // toMap keeps the last entry per key, so if two settings both resolve to the ISO code
            // de, only the later one's translations remain.
            val customTranslations = languageSetting
                .customLanguageFile
                ?.data
                ?.byteArray
                ?.toString(Charsets.UTF_8)
            (locale ?: return@mapNotNull null) to (customTranslations)
        }?.toMap() ?: emptyMap(),
        advancedSettings = advancedSettings.orEmpty()
    )
