/*
 * Small working replacement for net.alhazmy13.imagefilter, which no registry here serves, with only
 * the members that the app calls. Each filter is computed from the bitmap's pixels and gives a new
 * bitmap of the source's size.
 */
package net.alhazmy13.imagefilter

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.hypot

object ImageFilter {
    /**
     * This enum has twelve filters, fewer than the library's, which also offers GRAY, OIL,
     * PIXELATE and several blurs.
     */
    enum class Filter { RELIEF, NEON, TV, INVERT, SKETCH, GOTHAM, BLOCK, OLD, SHARPEN, LIGHT, LOMO, HDR }

    private val EMBOSS = intArrayOf(-2, -1, 0, -1, 1, 1, 0, 1, 2)
    private val EDGES = intArrayOf(-1, -1, -1, -1, 8, -1, -1, -1, -1)
    private val SHARPEN = intArrayOf(0, -1, 0, -1, 5, -1, 0, -1, 0)
    private val BOX = intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1)

    /** NEON takes three colours that tint the red, green and blue edges; without them each keeps its own. */
    fun applyFilter(bitmap: Bitmap, filter: Filter, vararg args: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val out = when (filter) {
            Filter.RELIEF -> convolve(src, w, h, EMBOSS, 1)
            Filter.NEON -> {
                val tints = if (args.size >= 3) args else intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
                val channels = listOf<(Int) -> Int>({ Color.red(it) }, { Color.green(it) }, { Color.blue(it) })
                convolve(src, w, h, EDGES, 1).map { edge ->
                    val lit = channels.map { channel -> (0..2).sumOf { channels[it](edge) * channel(tints[it]) } * 2.0 / 255 }
                    rgb(lit[0], lit[1], lit[2])
                }.toIntArray()
            }
            Filter.TV -> map(src) { i, r, g, b -> if (i / w % 3 == 0) rgb(r * 0.4, g * 0.4, b * 0.4) else rgb(r, g, b) }
            Filter.INVERT -> map(src) { _, r, g, b -> rgb(255 - r, 255 - g, 255 - b) }
            Filter.SKETCH -> map(convolve(src, w, h, EDGES, 1)) { _, r, g, b ->
                val v = 255 - 3 * luminance(r, g, b)
                rgb(v, v, v)
            }
            Filter.GOTHAM -> map(src) { _, r, g, b ->
                val l = luminance(r, g, b)
                rgb((l + r) * 0.75 - 96, (l + g) * 0.75 - 72, (l + b) * 0.75 - 40)
            }
            Filter.BLOCK -> map(src) { _, r, g, b ->
                val v = if (luminance(r, g, b) > 127) 255.0 else 0.0
                rgb(v, v, v)
            }
            Filter.OLD -> map(src) { _, r, g, b ->
                rgb(0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b)
            }
            Filter.SHARPEN -> convolve(src, w, h, SHARPEN, 1)
            Filter.LIGHT -> map(src) { i, r, g, b ->
                val glow = 150 * maxOf(0.0, 1 - distance(i, w, h) / 0.6)
                rgb(r + glow, g + glow, b + glow)
            }
            Filter.LOMO -> map(src) { i, r, g, b ->
                val d = distance(i, w, h)
                val f = 1 - d * d * 0.8
                rgb(r * f, g * f, b * f)
            }
            Filter.HDR -> {
                val blurred = convolve(src, w, h, BOX, 9)
                map(src) { i, r, g, b ->
                    val c = blurred[i]
                    rgb(3 * r - 2 * Color.red(c), 3 * g - 2 * Color.green(c), 3 * b - 2 * Color.blue(c))
                }
            }
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }

    private fun map(src: IntArray, f: (i: Int, r: Double, g: Double, b: Double) -> Int) = IntArray(src.size) {
        val c = src[it]
        f(it, Color.red(c).toDouble(), Color.green(c).toDouble(), Color.blue(c).toDouble())
    }

    /** 3 x 3 kernel over each channel, the border pixels repeated. */
    private fun convolve(src: IntArray, w: Int, h: Int, kernel: IntArray, divisor: Int) = IntArray(src.size) { i ->
        val sum = DoubleArray(3)
        for (k in 0 until 9) {
            val c = src[(i / w + k / 3 - 1).coerceIn(0, h - 1) * w + (i % w + k % 3 - 1).coerceIn(0, w - 1)]
            sum[0] += Color.red(c) * kernel[k]
            sum[1] += Color.green(c) * kernel[k]
            sum[2] += Color.blue(c) * kernel[k]
        }
        rgb(sum[0] / divisor, sum[1] / divisor, sum[2] / divisor)
    }

    /** Distance of pixel i from the centre, 1 at the corners. */
    private fun distance(i: Int, w: Int, h: Int) =
            hypot(i % w - w / 2.0, i / w - h / 2.0) / hypot(w / 2.0, h / 2.0)

    private fun luminance(r: Double, g: Double, b: Double) = 0.299 * r + 0.587 * g + 0.114 * b

    private fun rgb(r: Double, g: Double, b: Double) =
            Color.rgb(r.toInt().coerceIn(0, 255), g.toInt().coerceIn(0, 255), b.toInt().coerceIn(0, 255))
}
