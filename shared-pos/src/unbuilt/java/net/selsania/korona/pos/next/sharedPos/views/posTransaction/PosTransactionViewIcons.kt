/*
 * Provides composable lambdas that draw Material filled icons for search, clear, filter and
 * overflow actions, each with an English content description that accessibility services read
 * aloud. Each value is created once, when the object is first accessed, and captures no state, so
 * callers can reuse it across screens and recompositions.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object PosTransactionViewIcons {
  internal val searchIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Search, "Search")
      }

  internal val clearIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Clear, "Clear")
      }

  /**
   * A drop-down arrow labelled "Filter" rather than by its shape, so a screen reader names the
   * action the arrow stands for.
   */
  internal val filterDropDownIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val secondFilterDropDownIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val thirdFilterDropDownIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val filterListIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.FilterList, "Filter")
      }

  internal val moreIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.MoreVert, "More")
      }
}
