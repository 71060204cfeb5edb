/*
 * Groups seven named ColorFamily values into one data class, so instances compare by value and can
 * be copied with single colors changed.
 */
package unnamed

import androidx.compose.runtime.Immutable

@Immutable
data class ExtendedColorScheme (
    val yellow: ColorFamily,
    val cyan: ColorFamily,
    val blue: ColorFamily,
    val red: ColorFamily,
    val green: ColorFamily,
    val orange: ColorFamily,
    val magenta: ColorFamily
)
