/*
 * Shows a product list that can be searched by name and is loaded page by page inside a
 * PosViewWrapper. Clicking a row shows that product's details in the wrapper's expandable panel.
 * The cart button sends an add-to-sale action over the websocket. The search text keys the pager,
 * so each edit rebuilds it and paging starts again from page 1. Two pieces of state link the list
 * rows to the wrapper's supporting content: the selected product and the expanded flag.
 */
package net.selsania.korona.pos.next.posClient.views.posView.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.ShoppingBasket
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.paging.PagingSource
import app.cash.paging.compose.collectAsLazyPagingItems
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.InfoBox
import net.selsania.korona.pos.next.posClient.utils.InfoBoxItem
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapperTranslations
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

@Composable
fun PosView.PosViewProducts(
	posUI: PosUI,
	maxWidth: Dp,
	backFunction: () -> Unit
) {
	// Holds the clicked product; while it is null, supportingContent is null and the wrapper gets
	// no detail panel.
	var infoSchema by remember { mutableStateOf<MasterDataPageProductSchema.Results?>(null) }
	// Kept as a MutableState object rather than a delegate, so the same instance can be passed to
	// PosViewWrapper and also set by row clicks.
	val expandedSupportingContent = remember { mutableStateOf(false) }

	// Rebuilt from infoSchema on each recomposition, so clicking another row swaps the panel's
	// contents.
	val supportingContent: (@Composable RowScope.() -> Unit)? = infoSchema?.let { res ->
		{
			InfoBox(res) {
				add {
					InfoBoxItem(
						icon = Icons.Default.Numbers,
						caption = LocalStrings.current.number,
						text = it.number,
					)
				}
				add {
					InfoBoxItem(
						icon = Icons.Default.Sell,
						caption = LocalStrings.current.name,
						text = it.name,
					)
				}
				// Null codes become an empty list and give empty text. Otherwise they are joined
				// with joinToString's default ", " separator, so codes 123 and 456 show as "123,
				// 456".
				add {
					InfoBoxItem(
						icon = Icons.Default.QrCodeScanner,
						caption = LocalStrings.current.codes,
						text = (it.codes ?: emptyList())
							.joinToString(transform = remember { { code -> code.productCode.toString() } })
							.trim(),
					)
				}
				// A missing assortment passes null text; assortment "Drinks" with number 7 shows
				// as "Drinks (7)".
				add {
					InfoBoxItem(
						icon = Icons.Default.ShoppingBasket,
						caption = LocalStrings.current.assortment,
						text = it.assortment?.let { assortment ->
							"${assortment.name} (${assortment.number})"
						},
					)
				}
			}
		}
	}

	PosViewWrapper(
		translations = PosViewWrapperTranslations(LocalStrings.current.back, LocalStrings.current.close),
		title = { Icon(Icons.Default.Inventory, contentDescription = null) },
		backFunction = backFunction,
		supportingContent = supportingContent,
		expanded = expandedSupportingContent,
		maxWidth = maxWidth,
	) {
		var nameSearch by remember { mutableStateOf("") }

		val scope = rememberCoroutineScope()
		// Keyed on nameSearch, so every edit throws away the old pager and builds a new one whose
		// loader uses the new search value.
		val pager = remember(nameSearch) {
			nextPager<MasterDataPageProductSchema.Results>(posUI.posNextAppApiClient.value, scope) { params, client ->
				// pages are 1-based; an empty page ends paging
				val nextPage = params.key ?: 1

				// With no API client, products is null. The page is then empty and has a null
				// nextKey, which stops paging.
				val products = client?.master_data?.getProduct {
					this.page = nextPage
					this.size = params.loadSize

					sort = "name"
					sortDirection = Master_dataApi.GetProductSortDirectionEnum.ASCENDING

					// An empty search omits the name filter, so all products are listed by name.
					if (nameSearch.isNotEmpty()) {
						name = nameSearch
					}
				}

				// Example: a null key loads page 1 with prevKey null. Page 3 with results gives
				// prevKey 2 and nextKey 4. A page with no results gives nextKey null.
				PagingSource.LoadResult.Page(
					data = products?.response200Body?.results ?: emptyList(),
					prevKey = if (nextPage == 1) null else nextPage - 1,
					nextKey = if (products?.response200Body?.results.isNullOrEmpty()) null else nextPage + 1,
				)
			}
		}

		val lazyPagingItems = pager.collectAsLazyPagingItems()

		Row()
		{
			Column()
			{
				// Each edit is passed through trimIndent and stored in nameSearch, which re-keys
				// the pager above.
				TextField(
					value = nameSearch,
					onValueChange = remember { { nameSearch = it.trimIndent() } } ,
					modifier = Modifier.fillMaxWidth(),
					label = { Text(LocalStrings.current.name) },
					leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
					trailingIcon = {
						IconButton(
							content = { Icon(Icons.Default.Close, contentDescription = null) },
							onClick = remember { { nameSearch = "" } }
						)
					},
					singleLine = true,
				)
			}
		}

		Row()
		{
			Column(Modifier.weight(1f)) {
				val lazyListState = rememberLazyListState()

				LazyColumn(
					modifier = Modifier.verticalDragScrollLazy(lazyListState),
					state = lazyListState,
				) {
					// Reading lazyPagingItems[index] also asks the paging library to load nearby
					// pages. Rows that are still null are skipped.
					items(lazyPagingItems.itemCount) { index ->
						lazyPagingItems[index]?.let { res ->
							ListItem(
								headlineContent = { Text(res.name!!, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
								modifier = Modifier.clickable(
									onClick = remember(res) { {
										// Setting the selection and the expanded flag together
										// makes the wrapper open its panel on this product.
										infoSchema = res
										expandedSupportingContent.value = true
									} }
								),
								supportingContent = { Text(res.number!!, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
								trailingContent = {
									IconButton(
										content = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
										onClick = remember(posUI, res, backFunction) { { posUI.posWebsocket.value?.let { ws ->
											ws.send(AddSaleBundleAction(
												"internal",
												Reference.Id(res.id!!),
											)) {
												// backFunction is given to send as its callback, so
												// the view closes only when send calls it. With no
												// websocket, nothing is sent and the view stays
												// open.
												backFunction()
											}
										} } }
									)
								},
							)
						}
					}
				}
			}
		}
	}
}
