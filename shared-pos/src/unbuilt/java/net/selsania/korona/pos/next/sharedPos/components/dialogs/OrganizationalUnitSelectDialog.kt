/*
 * Shows a modal dialog for picking an organizational unit and reports the choice through the
 * callback held in the shared dialog state. Visibility follows that state's flag, copied into
 * local state by an effect. The dialog lists the unit from the current POS configuration first,
 * then a paged list of units fetched through the API client. Choosing either kind of entry calls
 * the callback with an Identifier and then onDismissRequest, while the OK button only dismisses.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.cash.paging.compose.collectAsLazyPagingItems
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

@Composable
fun OrganizationalUnitSelectDialog(
  organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog>,
  organizationalUnitSelectDialogTranslations: OrganizationalUnitSelectDialogTranslations,
  posConfiguration: MutableState<PosConfiguration?>,
  posNextAppApiClient: MutableState<PosNextAppApiClient?>,
  onDismissRequest: () -> Unit,
) {
  // Local copy of the dialog flag; it changes only when the effect below runs, so a state change
  // shows or hides the dialog on a later frame rather than in the same composition.
  var visible by remember { mutableStateOf(false) }

  // Keyed on the whole dialog value, so the effect reruns whenever a new, unequal value is
  // assigned to the holder.
  LaunchedEffect(organizationalUnitSelectDialog.value) {
    visible = organizationalUnitSelectDialog.value.state
  }

  if (visible) {
    NoOsk()

    // The empty dismiss handler means tapping outside the dialog or pressing back does not close
    // it; only the OK button or picking a unit calls onDismissRequest.
    AlertDialog(
      onDismissRequest = {},
      confirmButton = {
        TextButton(
          onClick = {
            onDismissRequest()
          },
        ) {
          Text(organizationalUnitSelectDialogTranslations.ok)
        }
      },
      modifier = Modifier
        .heightIn(max = 800.dp),
      icon = {
        Icon(Icons.Filled.Home, contentDescription = null)
      },
      title = {
        Text(organizationalUnitSelectDialogTranslations.organizationalUnit)
      },
      text = {
        val nameSearch = remember { mutableStateOf("") }
        val pager = remember(nameSearch.value) {
          posNextAppApiClient.value.nextPager { page ->
            getOrganizationalUnits(page = page, name = nameSearch.value)
          }
        }

        Column {
          Row {
            Column {
              // The configured unit's name, id and number are read with !!, so this entry needs
              // posConfiguration and its organizationalUnit with all three fields set, or a
              // NullPointerException is thrown when it is composed or clicked.
              ListItem(
                headlineContent = {
                  Text(
                    posConfiguration.value?.organizationalUnit?.name!!,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                  )
                },
                modifier = Modifier
                  .clickable {
                    // The callback is optional; when it is null, the click still closes the dialog
                    // but reports nothing.
                    organizationalUnitSelectDialog.value.callBack?.invoke(
                      Identifier(
                        id = posConfiguration.value?.organizationalUnit?.id!!,
                        name = posConfiguration.value?.organizationalUnit?.name!!,
                        number = posConfiguration.value?.organizationalUnit?.number!!,
                      ),
                    )

                    onDismissRequest()
                  },
                supportingContent = {
                  Text(
                    posConfiguration.value?.organizationalUnit?.number!!,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                  )
                },
                trailingContent = {
                  Text(organizationalUnitSelectDialogTranslations.thisOrganizationalUnit)
                }
              )
            }
          }
          HorizontalDivider()

          // The paging items load pages lazily as indices are read, so rows below only fetch data
          // as they scroll into view.
          val items = pager.collectAsLazyPagingItems()

          // The weight makes the list take the height left under the current-unit row and divider,
          // within the 800.dp cap, giving the LazyColumn a bounded height.
          Row(
            modifier = Modifier
              .weight(1f)
          ) {
            Column(
              modifier = Modifier
                .weight(1f)
            ) {
              val lazyListState = rememberLazyListState()
              LazyColumn(
                state = lazyListState,
                modifier = Modifier.verticalDragScrollLazy(lazyListState)
              ) {
                items(
                  count = items.itemCount,
                ) { index ->
                  val organizationalUnitSchema = items[index]
                  // A null item is a placeholder for a row whose page has not loaded yet; nothing
                  // is drawn for it until data arrives and recomposition replaces it.
                  if (organizationalUnitSchema == null) {

                    // Loading Item


                  } else {
                    ListItem(
                      headlineContent = {
                        Text(
                          organizationalUnitSchema.name,
                          overflow = TextOverflow.Ellipsis,
                          maxLines = 1,
                        )
                      },
                      modifier = Modifier
                        .clickable {
                          // The schema's id and number are unwrapped with !!, so a unit from the
                          // server without either value throws on click or, for number, when the
                          // row is drawn.
                          organizationalUnitSelectDialog.value.callBack?.invoke(
                            Identifier(
                              id = organizationalUnitSchema.id!!,
                              name = organizationalUnitSchema.name,
                              number = organizationalUnitSchema.number!!,
                            ),
                          )

                          onDismissRequest()
                        },
                      supportingContent = {
                        Text(
                          organizationalUnitSchema.number!!,
                          overflow = TextOverflow.Ellipsis,
                          maxLines = 1,
                        )
                      },
                    )
                  }
                }
              }
            }
          }
        }
      },
    )
  }
}
