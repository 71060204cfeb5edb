/*
 * Starts the embedded browser engine on a background thread and shows a centered logo with a
 * status message until the engine reports readiness, then composes the caller's content instead.
 * Engine callbacks set three remembered flags, and each change recomposes the screen to pick the
 * matching view. A failure keeps the placeholder with an error message. Leaving composition
 * disposes the engine.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.next.shared.utils.logoImage
import org.cef.callback.CefCommandLine

@Composable
fun BrowserInit(
	storageDir: String,
	onInit: @Composable () -> Unit
) {
	// These flags are written from engine callbacks and read during composition; remember keeps
	// them across recompositions but not across leaving and re-entering composition.
	var restartRequired by remember { mutableStateOf(false) }
	var initialized by remember { mutableStateOf(false) }
	var failed by remember { mutableStateOf(false) }

	// The Unit key runs init once per entry into composition, not on every recomposition, and
	// Dispatchers.IO keeps the blocking init off the UI thread.
	LaunchedEffect(Unit) {
		withContext(Dispatchers.IO) {
			BrowserEngine.init(
				builder = {
					appHandler(
						object : BrowserEngine.AppHandler() {
							// The switches are appended after the base handler runs; they allow
							// media autoplay without a user gesture, enable media streams and
							// select the basic password store.
							override fun onBeforeCommandLineProcessing(process_type: String?, command_line: CefCommandLine?) {
								super.onBeforeCommandLineProcessing(process_type, command_line)
								command_line?.apply {
									appendSwitchWithValue("autoplay-policy", "no-user-gesture-required")
									appendSwitchWithValue("enable-media-stream", "true")
									appendSwitchWithValue("password-store", "basic")
								}
							}
						}
					)
					installDir(Paths.get("runtime/bin").toFile())
					progress {
						// Setting this flag is what swaps the placeholder for the caller's
						// content.
						onInitialized {
							initialized = true
						}
					}
					settings {
						// The cache sits under storageDir as an absolute path; for example,
						// storageDir "data" run from /opt/app gives /opt/app/data/cef-cache.
						cachePath = Paths.get(storageDir).resolve("cef-cache").toAbsolutePath().toString()
					}
				},
				onError = {
					it?.printStackTrace()
					failed = true
				},
				onRestartRequired = {
					restartRequired = true
				}
			)
		}
	}

	// Restart takes precedence over initialization. If init fails, the placeholder shows a failure
	// message instead of "Initializing...".
	if (initialized && !restartRequired) {
		// If restartRequired becomes true after this, the content is removed again and the
		// placeholder returns.
		onInit()
	} else {
		Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center) {
			// The outer row centers this box, which is at most 400 dp wide with 10 dp side
			// padding.
			Box(modifier = Modifier.widthIn(min = 0.dp, max = 400.dp).padding(start = 10.dp, end = 10.dp).fillMaxHeight()) {

				Column(
					modifier = Modifier.fillMaxSize(),
					verticalArrangement = Arrangement.Center,
					horizontalAlignment = Alignment.Start
				) {

					Row(
						modifier = Modifier.fillMaxWidth(),
						horizontalArrangement = Arrangement.Center
					) {
						Box(modifier = Modifier.clip(RoundedCornerShape(10.dp))) {
							logoImage(Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)))
						}
					}


					// With neither flag set, the placeholder stays on "Initializing...".
					if(restartRequired) {
						Text(
							"Restart required.",
							modifier = Modifier.fillMaxWidth(),
							textAlign = TextAlign.Center
						)
					} else if (failed) {
						Text(
							"Initialization failed.",
							modifier = Modifier.fillMaxWidth(),
							textAlign = TextAlign.Center
						)
					} else {
						Text(
							"Initializing...",
							modifier = Modifier.fillMaxWidth(),
							textAlign = TextAlign.Center
						)
					}
				}

			}
		}
	}

	// The engine is disposed whenever this composable leaves composition, whether or not init
	// finished.
	DisposableEffect(Unit) {
		onDispose {
			BrowserEngine.disposeBlocking()
		}
	}
}
