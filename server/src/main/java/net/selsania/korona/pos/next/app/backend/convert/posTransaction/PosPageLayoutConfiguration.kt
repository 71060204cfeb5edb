/*
 * Converts a stored POS page layout configuration into the PosLayout message model, together with
 * its page layouts, button layouts, buttons and button functions. toPosLayout passes one mutable
 * list of pages down through toPosPageLayout, toPosPage, toPosPageButton and
 * toPosPageButtonFunction. Whenever a button function points at a button layout,
 * searchReferencedButtonLayouts loads that layout, adds its page to the list and follows the
 * layouts that page's buttons point at in turn. Products, languages, button layouts and external
 * system calls are read from Bootstrap.posNext.objectsToCache when that cache map has an entry for
 * the type. Otherwise they are loaded through a DAO from the master data database and put into
 * that cache. A missing required field raises NextException with MessageKey.GENERAL_ERROR.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.Language
import cloud.apiv3.model.PosButton
import cloud.apiv3.model.PosButtonFunction
import cloud.apiv3.model.PosButtonLayout
import cloud.apiv3.model.PosPageLayout
import cloud.apiv3.model.PosPageLayoutConfiguration
import cloud.apiv3.model.Product
import cloud.apiv3.store.dao.LanguageDao
import cloud.apiv3.store.dao.PosButtonLayoutDao
import cloud.apiv3.store.dao.ProductDao
import com.sksamuel.aedile.core.Cache
import java.util.UUID
import kotlinx.uuid.toJavaUUID
import kotlinx.uuid.toKotlinUUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.Media
import net.selsania.korona.pos.next.model.app.message.MediaImage
import net.selsania.korona.pos.next.model.app.message.MediaUrl
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Builds the layout and fills referencedPages as a side effect of converting the cancel payment
 * button, every page layout and the total button. The arguments are evaluated in order, so
 * totalButton is converted after the list is passed. It is still the same list object, so its
 * additions appear in the result. A null quickButtonMode counts as false, and a missing id, number
 * or name throws.
 */
fun PosPageLayoutConfiguration.toPosLayout(): PosLayout {
    // collects every button layout page reachable from the buttons of this configuration
    val referencedPages = ArrayList<PosLayout.PosPage>()
    return PosLayout(
        id?.toKotlinUUID()
            ?: throw NextException(
                "No value was present for type ${kotlinx.uuid.UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            ),
        number
            ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            ),
        cancelPaymentButton?.toPosPageButton(referencedPages),
        name
            ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            ),
        pageLayouts.orEmpty().map {
            // Every page layout shares the one list, so a page reached from several layouts is
            // still stored once.
            it.toPosPageLayout(referencedPages)
        },
        referencedPages,
        quickButtonMode == true,
        totalButton?.toPosPageButton(referencedPages),
    )
}

/**
 * Converts one stored button. Passing null for referencedPages turns off the search for referenced
 * button layouts in the function sequence; searchReferencedButtonLayouts relies on this through
 * toPosPage(null). Column and row are required and throw when absent.
 */
fun PosButton.toPosPageButton(referencedPages: MutableList<PosLayout.PosPage>?): PosLayout.PosPageButton {
    // The functions are converted first so that referenced pages are collected and so that the
    // media fallback below can look through the converted sequence.
    val buttonFunctionSequence = functionSequence
        .orEmpty()
        .map {
            it.toPosPageButtonFunction(referencedPages)
        }
    // The stored colour is matched to the message enum by name; a missing or unknown colour
    // becomes NONE instead of failing.
    val buttonColor = PosLayout.PosPageButton.ColorEnum.entries
        .firstOrNull { it.name == color?.knownValue?.name }
        ?: PosLayout.PosPageButton.ColorEnum.NONE
    val colorWrapper = EnumWrapper(buttonColor.name, arrayOf(buttonColor), PosLayout.PosPageButton.ColorEnum::class)
    val buttonColumn = column
        ?: throw NextException(
            "No value was present for type ${Int::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )
    // A missing name becomes an empty string rather than an error.
    val buttonName = name.orEmpty()
    val buttonRow = row
        ?: throw NextException(
            "No value was present for type ${Int::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )
    // Unlike colour, size has no fallback: a missing or unmatched size makes first throw
    // NoSuchElementException.
    val buttonSize = PosLayout.PosPageButton.SizeEnum.entries
        .first { it.name == size?.knownValue?.name }
    val sizeWrapper = EnumWrapper(buttonSize.name, arrayOf(buttonSize), PosLayout.PosPageButton.SizeEnum::class)

    // the button's own image wins, otherwise the media of the first product in the function sequence is used
    val media: Media? = image.toIdentifierOrNull()
        ?.let {
            MediaImage(
                it
            )
        }
        ?: run {
            // Only runs when the button has no image of its own that converts to an identifier.
            val posNext = Bootstrap.posNext
            // Takes the first function in sequence order that carries a product, so a button whose
            // first function only opens a page can still show the product of a later function.
            val productId = buttonFunctionSequence
                .firstOrNull { it.product != null }
                ?.product
                ?.id
                ?.toJavaUUID()
            val product = productId?.let { notNullId ->
                posNext.whenContains(Product::class) {
                    // taken from the object cache if this type is cached, otherwise loaded and put into it
                    val cached = if (posNext.objectsToCache.containsKey(Product::class)) {
                        // The as? cast yields null when the cached value is not a Product, which
                        // then falls through to the database load.
                        posNext.objectsToCache[Product::class]
                            ?.getOrNull(notNullId) as? Product
                    } else {
                        null
                    }
                    // Only a non-null DAO result is stored in the cache; when the product cannot
                    // be found, media stays null.
                    cached ?: ProductDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(Product::class)) {
                            val storedCache = posNext.objectsToCache[Product::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(notNullId, computed)
                            }
                        }
                    }
                }
            }
            product?.let {
                // Media URLs take precedence over the product image; first() picks whichever URL
                // the set yields first, and a URL entry without a url string throws.
                if (!it.mediaUrls.isNullOrEmpty()) {
                    MediaUrl(
                        (it.mediaUrls
                            ?: throw NextException(
                                "No value was present for type ${Set::class.simpleName}.",
                                MessageKey.GENERAL_ERROR,
                            ))
                            .first()
                            .url
                            ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR,
                            )
                    )
                } else if (it.image != null) {
                    // A product image that is set but gives no identifier throws instead of
                    // falling back to null.
                    MediaImage(
                        it.image.toIdentifierOrNull()
                            ?: throw NextException(
                                "No value was present for type ${Identifier::class.simpleName}.",
                                MessageKey.GENERAL_ERROR,
                            )
                    )
                } else {
                    null
                }
            }
        }

    // Maps each button text to its language's ISO code. Texts whose language, ISO code or text is
    // missing are dropped by the filter. If two texts resolve to the same code, associate keeps
    // the later one; for example two "de" entries leave only the second. With no texts at all the
    // map is empty.
    val texts: Map<String, String> = buttonTexts
        ?.map { buttonText ->
            val posNext = Bootstrap.posNext
            val languageId = buttonText.language?.id
            val language = languageId?.let { notNullId ->
                posNext.whenContains(Language::class) {
                    // Language lookups follow the same cache-then-DAO pattern as the product
                    // lookup above.
                    val cached = if (posNext.objectsToCache.containsKey(Language::class)) {
                        posNext.objectsToCache[Language::class]
                            ?.getOrNull(notNullId) as? Language
                    } else {
                        null
                    }
                    cached ?: LanguageDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(Language::class)) {
                            val storedCache = posNext.objectsToCache[Language::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(notNullId, computed)
                            }
                        }
                    }
                }
            }
            // The pair may hold nulls here; the filter below removes those pairs, so the throws
            // inside associate are never reached by them.
            language?.isoCode to buttonText.text
        }
        ?.filter { it.first != null && it.second != null }
        ?.associate {
            (it.first
                ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                )) to (it.second
                ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ))
        }
        ?: emptyMap()

    // Arguments are positional and must follow the constructor's parameter order.
    return PosLayout.PosPageButton(
        colorWrapper,
        buttonColumn,
        buttonFunctionSequence,
        buttonName,
        texts,
        buttonRow,
        sizeWrapper,
        media,
    )
}

/**
 * Adds the page of the given button layout, and recursively every page reachable from its buttons,
 * to referencedPages. A layout that neither the cache nor the database yields throws. The page is
 * added before its buttons are followed, so cycles end: for A pointing to B and B pointing back to
 * A, A is added, B is added, and the second visit to A finds its id already in the list.
 */
fun searchReferencedButtonLayouts(
    buttonLayoutId: UUID,
    referencedPages: MutableList<PosLayout.PosPage>,
) {
    val posNext = Bootstrap.posNext
    val cached = if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
        posNext.objectsToCache[PosButtonLayout::class]
            ?.getOrNull(buttonLayoutId) as? PosButtonLayout
    } else {
        null
    }
    val buttonLayout = cached
        ?: PosButtonLayoutDao.getById(buttonLayoutId, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(buttonLayoutId, computed)
                }
            }
        }
        ?: throw NextException(
            "Entry with $buttonLayoutId not found in table ${PosButtonLayoutDao.tableName}",
            MessageKey.GENERAL_ERROR,
        )

    // toPosPage(null) converts the page without letting its buttons search on their own; the
    // recursion below does that walk instead, once per newly added page.
    buttonLayout.toPosPage(null)?.let { posPage ->
        if (!referencedPages.any { it.id == posPage.id }) {
            // A page whose id is already present is neither added again nor walked again.
            referencedPages.add(posPage)
            // follow the pages referenced by the buttons of the newly added page
            posPage.buttons.forEach { button ->
                button.functionSequence.forEach { function ->
                    function.page?.id?.let {
                        searchReferencedButtonLayouts(it.toJavaUUID(), referencedPages)
                    }
                }
            }
        }
    }
}

/**
 * Converts one button function. When referencedPages is non-null, a function that points at a
 * button layout first adds that layout's pages to the list. Enum fields that are missing or have
 * no matching message entry become null rather than failing.
 */
fun PosButtonFunction.toPosPageButtonFunction(
    referencedPages: MutableList<PosLayout.PosPage>?,
): PosLayout.PosPageButtonFunction {
    if (referencedPages != null) {
        buttonLayout?.id?.let { buttonLayoutId ->
            searchReferencedButtonLayouts(buttonLayoutId, referencedPages)
        }
    }
    val accountIdentifier = account.toIdentifierOrNull()
    val paymentMethodIdentifier = paymentMethod.toIdentifierOrNull()
    val buttonStatusWrapper = PosLayout.PosPageButtonFunction.ButtonStatusEnum.entries
        .firstOrNull { it.name == buttonStatus?.knownValue?.name }
        ?.let { EnumWrapper(it.name, arrayOf(it), PosLayout.PosPageButtonFunction.ButtonStatusEnum::class) }
    // Resolves the external system call and converts it to its API model. Any NextException here
    // makes call null, including an entry that is not found. Exceptions of other types still
    // propagate.
    val call = try {
        externalSystemCall?.id?.let { externalSystemCallId ->
            val posNext = Bootstrap.posNext
            val referenceConverter = net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
            val dao = referenceConverter.dao
            // The cache key is the API model class, while the converter and DAO come from the core
            // data model of the same name.
            val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class]
                    ?.getOrNull(externalSystemCallId) as? cloud.apiv3.model.ExternalSystemCall
            } else {
                null
            }
            val resolved = cached
                ?: dao.getById(externalSystemCallId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                        val storedCache =
                            posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(externalSystemCallId, computed)
                        }
                    }
                }
                ?: throw NextException(
                    "Entry with $externalSystemCallId not found in table ${dao.tableName}",
                    MessageKey.GENERAL_ERROR,
                )
            // The resolved entity passes through the core converter with posNext before toApiModel
            // produces the value stored on the function.
            referenceConverter.apiConverter(resolved, posNext, false).toApiModel()
        }
    } catch (e: NextException) {
        null
    }
    val infoTextIdentifier = infoText.toIdentifierOrNull()
    val customerGroupIdentifier = customerGroup.toIdentifierOrNull()
    val internalSystemCallTypeWrapper = PosLayout.PosPageButtonFunction.InternalSystemCallTypeEnum.entries
        .firstOrNull { it.name == internalSystemCallType?.knownValue?.name }
        ?.let { EnumWrapper(it.name, arrayOf(it), PosLayout.PosPageButtonFunction.InternalSystemCallTypeEnum::class) }
    val macroWrapper = PosLayout.PosPageButtonFunction.MacroEnum.entries
        .firstOrNull { it.name == macro?.knownValue?.name }
        ?.let { EnumWrapper(it.name, arrayOf(it), PosLayout.PosPageButtonFunction.MacroEnum::class) }
    val productIdentifier = product.toIdentifierOrNull()
    val tagIdentifier = tag.toIdentifierOrNull()
    val typeWrapper = PosLayout.PosPageButtonFunction.TypeEnum.entries
        .firstOrNull { it.name == type?.knownValue?.name }
        ?.let { EnumWrapper(it.name, arrayOf(it), PosLayout.PosPageButtonFunction.TypeEnum::class) }
    val buttonLayoutIdentifier = buttonLayout.toIdentifierOrNull()

    // Arguments are positional and must follow the constructor's parameter order.
    return PosLayout.PosPageButtonFunction(
        accountIdentifier,
        buttonStatusWrapper,
        customerGroupIdentifier,
        call,
        infoTextIdentifier,
        internalSystemCallTypeWrapper,
        macroWrapper,
        paymentMethodIdentifier,
        buttonLayoutIdentifier,
        productIdentifier,
        tagIdentifier,
        typeWrapper,
    )
}

/**
 * Converts one page layout of the configuration. The page enum is required, and first throws when
 * it is missing or unmatched. The quick button layout and the three tab layouts are each resolved
 * from the cache or the database. They are converted with the shared list, so their buttons also
 * collect referenced pages.
 */
fun PosPageLayout.toPosPageLayout(
    referencedPages: MutableList<PosLayout.PosPage>,
): PosLayout.PosPageLayout {
    val posNext = Bootstrap.posNext
    val pageEnum = PosLayout.PageEnum.entries
        .first { it.name == page?.knownValue?.name }
    val pageWrapper = EnumWrapper(pageEnum.name, arrayOf(pageEnum), PosLayout.PageEnum::class)

    // A missing reference or an unresolved layout gives null here, and toPosPage on a null
    // receiver returns a null page instead of throwing.
    val quickButtonPage = quickButtonLayout?.id
        ?.let { notNullId ->
            posNext.whenContains(PosButtonLayout::class) {
                val cached = if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    posNext.objectsToCache[PosButtonLayout::class]
                        ?.getOrNull(notNullId) as? PosButtonLayout
                } else {
                    null
                }
                cached ?: PosButtonLayoutDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                        val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(notNullId, computed)
                        }
                    }
                }
            }
        }
        .toPosPage(referencedPages)
    // Same cache-then-DAO resolution as the quick button layout, repeated for each tab.
    val tabOnePage = tabOne?.id
        ?.let { notNullId ->
            posNext.whenContains(PosButtonLayout::class) {
                val cached = if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    posNext.objectsToCache[PosButtonLayout::class]
                        ?.getOrNull(notNullId) as? PosButtonLayout
                } else {
                    null
                }
                cached ?: PosButtonLayoutDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                        val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(notNullId, computed)
                        }
                    }
                }
            }
        }
        .toPosPage(referencedPages)
    val tabTwoPage = tabTwo?.id
        ?.let { notNullId ->
            posNext.whenContains(PosButtonLayout::class) {
                val cached = if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    posNext.objectsToCache[PosButtonLayout::class]
                        ?.getOrNull(notNullId) as? PosButtonLayout
                } else {
                    null
                }
                cached ?: PosButtonLayoutDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                        val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(notNullId, computed)
                        }
                    }
                }
            }
        }
        .toPosPage(referencedPages)
    val tabThreePage = tabThree?.id
        ?.let { notNullId ->
            posNext.whenContains(PosButtonLayout::class) {
                val cached = if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                    posNext.objectsToCache[PosButtonLayout::class]
                        ?.getOrNull(notNullId) as? PosButtonLayout
                } else {
                    null
                }
                cached ?: PosButtonLayoutDao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(PosButtonLayout::class)) {
                        val storedCache = posNext.objectsToCache[PosButtonLayout::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(notNullId, computed)
                        }
                    }
                }
            }
        }
        .toPosPage(referencedPages)

    // The constructor takes tab three before tab two, so this argument order is needed to put each
    // page in its slot.
    return PosLayout.PosPageLayout(
        pageWrapper,
        quickButtonPage,
        tabOnePage,
        tabThreePage,
        tabTwoPage,
    )
}

/**
 * Declared on a nullable receiver so that callers can pass the result of a lookup directly; null
 * in gives null out. id, number and name are required and throw when absent, and a missing or
 * unmatched size makes first throw.
 */
fun PosButtonLayout?.toPosPage(
    referencedPages: MutableList<PosLayout.PosPage>?,
): PosLayout.PosPage? {
    if (this == null) {
        return null
    }
    val pageId = id?.toKotlinUUID()
        ?: throw NextException(
            "No value was present for type ${kotlinx.uuid.UUID::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )
    val pageNumber = number
        ?: throw NextException(
            "No value was present for type ${String::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )
    // Buttons are converted with the caller's list, so a null list stops them from searching for
    // referenced layouts.
    val posPageButtons = buttons
        .orEmpty()
        .map {
            it.toPosPageButton(referencedPages)
        }
    val pageName = name
        ?: throw NextException(
            "No value was present for type ${String::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )
    val pageSize = PosLayout.PosPage.SizeEnum.entries
        .first { it.name == size?.knownValue?.name }
    return PosLayout.PosPage(
        pageId,
        pageNumber,
        posPageButtons,
        pageName,
        EnumWrapper(pageSize.name, arrayOf(pageSize), PosLayout.PosPage.SizeEnum::class),
    )
}
