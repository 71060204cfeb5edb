/*
 * A setup step that always counts as valid and shows an animated greeting. Shortly after it first
 * appears, the logo and two translated texts fade and slide in together. The logo also keeps
 * pulsing in size for as long as the step is on screen. The error callback passed to Content is
 * stored on the shared object.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WavingHand
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import net.selsania.korona.pos.next.shared.utils.logoImage

/**
 * A singleton step with the waving-hand icon; its only changing state is the stored error
 * callback, which every user of the object shares.
 */
object Welcome : SetupStep(Icons.Filled.WavingHand) {

    // The welcome step is always valid, whatever value is assigned
    override var isValid: Boolean = true
        set(value) {
            // The setter ignores the assigned value and stores true, so the step can never be
            // marked invalid.
            field = true
        }

    /**
     * Starts as a no-op and is replaced each time Content composes.
     */
    override var onError:(String) -> Unit = {}

    @Composable
    override fun Content(translations: StepTranslations, onError: (String) -> Unit) {
        // Stores the caller's callback so that code reading the property later gets the most
        // recent one; it is reassigned on every recomposition.
        this.onError = onError

        // Starts false so AnimatedVisibility has a change from hidden to visible to animate.
        var visible by remember { mutableStateOf(false) }

        // Keyed on Unit, so it runs once each time the step enters composition; the 100 ms wait
        // delays the enter animation slightly.
        LaunchedEffect(Unit) {
            delay(100)
            visible = true
        }

        val infiniteTransition = rememberInfiniteTransition()
        // A 1000 ms linear tween that reverses each cycle takes the scale from 1.0 to 1.1 and
        // back, so one full pulse lasts 2 seconds.
        val scale by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The fade and the slide both last 1000 ms; the slide starts half the content's height
            // below, so content 200 px tall begins 100 px lower.
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(1000), initialAlpha = 0f) +
                        slideInVertically(tween(1000)) { fullHeight -> fullHeight / 2 }
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Scale is applied before clip, so the 16 dp rounded corners grow and shrink
                    // with the logo.
                    Box(
                        modifier = Modifier
                            .padding(bottom = 24.dp)
                            .scale(scale)
                            .clip(RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        logoImage(
                            modifier = Modifier.size(120.dp)
                        )
                    }

                    Text(
                        text = translations.welcomeToKoronaPosNext,
                        modifier = Modifier.padding(bottom = 8.dp),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = translations.startSetup,
                        modifier = Modifier.padding(bottom = 16.dp),
                        fontSize = 18.sp
                    )
                }
            }
        }
    }

    /**
     * Always returns true, matching isValid.
     */
    override suspend fun checkValidity(): Boolean {
        return true
    }
}
