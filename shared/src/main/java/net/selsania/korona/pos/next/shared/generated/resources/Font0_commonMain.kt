/*
 * Declares one lazily built FontResource for each Poppins weight and style, eighteen in all. Each
 * has the id "font:" plus its property name and one file path under the module base path. The
 * collector function at the end reads every property, which forces each lazy block to run once. It
 * stores each result under the bare property name, and this is what fills the all-fonts map built
 * in the collector file. Property names use underscores, but file names use hyphens.
 */
@file:OptIn(InternalResourceApi::class)

package net.selsania.korona.pos.next.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

// Base path of this module's compose resources
private const val MD: String = "composeResources/net.selsania.korona.pos.next.shared.generated.resources/"

/**
 * Built on first read and then reused. Kotlin's default lazy is synchronized, so concurrent first
 * reads still produce one instance.
 */
public val Res.font.Poppins_Black: FontResource by 
    lazy { 
      // The single ResourceItem has an empty qualifier set, so there is no alternative file to
      // choose between. Its path resolves to
      // composeResources/net.selsania.korona.pos.next.shared.generated.resources/font/Poppins-Black.ttf.
      FontResource(
        "font:Poppins_Black",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Black.ttf", -1, -1),
        )
      )
    }

/**
 * Follows the same pattern as Poppins_Black: the id font:Poppins_BlackItalic pairs with the file
 * font/Poppins-BlackItalic.ttf.
 */
public val Res.font.Poppins_BlackItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_BlackItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-BlackItalic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_Bold: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Bold",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Bold.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_BoldItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_BoldItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-BoldItalic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_ExtraBold: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_ExtraBold",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-ExtraBold.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_ExtraBoldItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_ExtraBoldItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-ExtraBoldItalic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_ExtraLight: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_ExtraLight",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-ExtraLight.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_ExtraLightItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_ExtraLightItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-ExtraLightItalic.ttf", -1, -1),
        )
      )
    }

/**
 * The italic of the regular weight is named Poppins_Italic, not Poppins_RegularItalic. Lookups by
 * name in the collected map must use that spelling.
 */
public val Res.font.Poppins_Italic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Italic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Italic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_Light: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Light",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Light.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_LightItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_LightItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-LightItalic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_Medium: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Medium",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Medium.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_MediumItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_MediumItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-MediumItalic.ttf", -1, -1),
        )
      )
    }

/**
 * The id is font:Poppins_Regular, and the collector below stores it under the key Poppins_Regular.
 */
public val Res.font.Poppins_Regular: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Regular",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Regular.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_SemiBold: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_SemiBold",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-SemiBold.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_SemiBoldItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_SemiBoldItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-SemiBoldItalic.ttf", -1, -1),
        )
      )
    }

public val Res.font.Poppins_Thin: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_Thin",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-Thin.ttf", -1, -1),
        )
      )
    }

/**
 * This is the last of the eighteen declarations. A new font needs both a property like this and a
 * matching put in the collector below; otherwise it will not appear in the all-fonts map.
 */
public val Res.font.Poppins_ThinItalic: FontResource by 
    lazy { 
      FontResource(
        "font:Poppins_ThinItalic",
            setOf(
          ResourceItem(setOf(), "${MD}font/Poppins-ThinItalic.ttf", -1, -1),
        )
      )
    }

/**
 * Fills the given map with all eighteen fonts, keyed by name without the font: prefix. For
 * example, the key Poppins_Thin maps to the resource whose id is font:Poppins_Thin. Entries
 * already under the same keys are overwritten, and each call reads every font property, so all
 * their lazy blocks have run once it returns.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Keys are inserted in alphabetical order. The collector file passes a map from mutableMapOf,
  // which is a LinkedHashMap, so iterating that map follows this order.
  map.put("Poppins_Black", Res.font.Poppins_Black)
  map.put("Poppins_BlackItalic", Res.font.Poppins_BlackItalic)
  map.put("Poppins_Bold", Res.font.Poppins_Bold)
  map.put("Poppins_BoldItalic", Res.font.Poppins_BoldItalic)
  map.put("Poppins_ExtraBold", Res.font.Poppins_ExtraBold)
  map.put("Poppins_ExtraBoldItalic", Res.font.Poppins_ExtraBoldItalic)
  map.put("Poppins_ExtraLight", Res.font.Poppins_ExtraLight)
  map.put("Poppins_ExtraLightItalic", Res.font.Poppins_ExtraLightItalic)
  map.put("Poppins_Italic", Res.font.Poppins_Italic)
  map.put("Poppins_Light", Res.font.Poppins_Light)
  map.put("Poppins_LightItalic", Res.font.Poppins_LightItalic)
  map.put("Poppins_Medium", Res.font.Poppins_Medium)
  map.put("Poppins_MediumItalic", Res.font.Poppins_MediumItalic)
  map.put("Poppins_Regular", Res.font.Poppins_Regular)
  map.put("Poppins_SemiBold", Res.font.Poppins_SemiBold)
  map.put("Poppins_SemiBoldItalic", Res.font.Poppins_SemiBoldItalic)
  map.put("Poppins_Thin", Res.font.Poppins_Thin)
  // Each key equals its property name, so keys stay unique as long as the property names do.
  map.put("Poppins_ThinItalic", Res.font.Poppins_ThinItalic)
}
