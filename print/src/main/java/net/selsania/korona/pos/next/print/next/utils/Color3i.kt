/*
 * Holds an RGB colour as unbounded integers so error diffusion can push channels below 0 or above
 * 255; values are clamped only when converting back to a Color, and diff gives the squared
 * distance used to pick a palette entry.
 */
package net.selsania.korona.pos.next.print.next.utils

import java.awt.Color
import kotlin.math.max
import kotlin.math.min

class Color3i(private val r: Int, private val g: Int, private val b: Int) {
        /**
         * Alpha bits of the packed int are dropped; 0xFF8000 gives (255, 128, 0).
         */
        constructor(c: Int) : this(Color(c).red, Color(c).green, Color(c).blue)

        fun add(o: Color3i) = Color3i(r + o.r, g + o.g, b + o.b)
        fun sub(o: Color3i) = Color3i(r - o.r, g - o.g, b - o.b)
        /**
         * Each product is truncated toward zero, so 0.4375 times 100 gives 43.
         */
        fun mul(d: Double) = Color3i((d * r).toInt(), (d * g).toInt(), (d * b).toInt())
        fun diff(o: Color3i?): Int {
            // A null argument throws NullPointerException.
            val rDiff = o!!.r - r
            val gDiff = o.g - g
            val bDiff = o.b - b
            val distanceSquared = (rDiff * rDiff + gDiff * gDiff + bDiff * bDiff)
            return distanceSquared
        }

        fun toRGB() = toColor().rgb

        fun toColor(): Color {
            return Color(clamp(r), clamp(g), clamp(b))
        }

        fun clamp(c: Int): Int {
            return max(0.0, min(255.0, c.toDouble())).toInt()
        }
    }
