/*
 * Small working replacement for com.devs.sketchimage, which no registry here serves, with only the
 * members that the app calls. It draws from the builder's bitmap on its pixels: a greyscale copy
 * colour-dodged with its blurred negative gives the pencil strokes.
 */
package com.devs.sketchimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

class SketchImage private constructor(source: Bitmap) {
    class Builder(context: Context, private val bitmap: Bitmap) {
        fun build() = SketchImage(bitmap)
    }

    private val w = source.width
    private val h = source.height
    private val pixels = IntArray(w * h).also { source.getPixels(it, 0, w, 0, 0, w, h) }
    private val grey = IntArray(pixels.size) {
        val c = pixels[it]
        (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)).toInt()
    }

    /** The blurred negative of [grey] for each blur radius, kept since every slider move needs it. */
    private val blurredNegatives = HashMap<Int, IntArray>()

    /**
     * Style 1 is a grey pencil sketch, 2 the same strokes keeping the picture's colours (each
     * channel moved by the sketch's change of brightness), 3 a softer and lighter pencil sketch.
     * Level 0 gives the picture as it is, 100 the full effect. The result has the source's size and
     * the source is left as it is.
     */
    fun getImageAs(style: Int, level: Int): Bitmap {
        val radius = if (style == 3) 3 else 6
        val blurred = blurredNegatives.getOrPut(radius) { blur(IntArray(grey.size) { 255 - grey[it] }, radius) }
        val amount = level.coerceIn(0, 100) / 100.0
        val out = IntArray(pixels.size) {
            val b = blurred[it]
            var stroke = if (b >= 255) 255 else minOf(255, grey[it] * 255 / (255 - b))
            if (style == 3) stroke = 255 - (255 - stroke) / 2
            val c = pixels[it]
            val channels = intArrayOf(Color.red(c), Color.green(c), Color.blue(c)).map { ch ->
                val sketched = if (style == 2) (ch + stroke - grey[it]).coerceIn(0, 255) else stroke
                (ch + (sketched - ch) * amount).toInt()
            }
            Color.argb(Color.alpha(c), channels[0], channels[1], channels[2])
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }

    /** Box blur of the given radius, across the rows and then down the columns. */
    private fun blur(values: IntArray, radius: Int): IntArray {
        val across = IntArray(values.size) { i ->
            val y = i / w
            (-radius..radius).sumOf { values[y * w + (i % w + it).coerceIn(0, w - 1)] } / (2 * radius + 1)
        }
        return IntArray(values.size) { i ->
            val x = i % w
            (-radius..radius).sumOf { across[(i / w + it).coerceIn(0, h - 1) * w + x] } / (2 * radius + 1)
        }
    }
}
