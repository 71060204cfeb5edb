/*
 * Exposes lazily built name-to-resource maps on Res for each resource kind. The drawable map is
 * filled on first access by passing a new mutable map to the drawable collector, then typed
 * read-only.
 */
package net.selsania.korona.pos.next.app.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // Entries are added inside apply before the lazy value is published, and collecting forces
    // each drawable's own lazy property.
    mutableMapOf<String, DrawableResource>().apply {
        _collectMainDrawable0Resources(this)
    }
}

/**
 * Created with no entries, so any lookup by name here yields null.
 */
public val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

public val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
