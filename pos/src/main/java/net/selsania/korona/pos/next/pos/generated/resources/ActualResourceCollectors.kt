/*
 * Builds a name-to-resource map for each Compose resource kind and exposes each one as an
 * extension property on Res. Each map is filled lazily on first read, so its collector runs once
 * per process. Only the drawable map has a collector, so the string, array, plural and font maps
 * stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package net.selsania.korona.pos.next.pos.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Keys come from the collector. For example, "logo" maps to Res.drawable.logo.
 */
private val drawableResourceMap: Map<String, DrawableResource> by lazy {
  val map = mutableMapOf<String, DrawableResource>()
  _collectCommonMainDrawable0Resources(map)
  map
}

/**
 * Nothing fills this map, so any lookup through allStringResources returns null.
 */
private val stringResourceMap: Map<String, StringResource> by lazy {
  val map = mutableMapOf<String, StringResource>()

  map
}

private val stringArrayResourceMap: Map<String, StringArrayResource> by lazy {
  val map = mutableMapOf<String, StringArrayResource>()

  map
}

private val pluralStringResourceMap: Map<String, PluralStringResource> by lazy {
  val map = mutableMapOf<String, PluralStringResource>()

  map
}

private val fontResourceMap: Map<String, FontResource> by lazy {
  val map = mutableMapOf<String, FontResource>()

  map
}

/**
 * Exposes the lazily built map as a read-only Map.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource>
  get() = drawableResourceMap

internal val Res.allStringResources: Map<String, StringResource>
  get() = stringResourceMap

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = stringArrayResourceMap

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = pluralStringResourceMap

internal val Res.allFontResources: Map<String, FontResource>
  get() = fontResourceMap
