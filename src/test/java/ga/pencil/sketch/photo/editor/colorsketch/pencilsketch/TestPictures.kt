/*
 * Shared helpers for the screen tests. writePicture makes a source image whose path goes in the
 * img_path extra, and shownPicture reads the bitmap from the screen's iv_pencil_sketch view.
 * difference measures how far two same-size pictures are apart. The two assertions tap Save or
 * Share and check what reaches MediaStore or the started chooser. They expect MediaStore ids 1 and
 * 2 respectively, so Save must be checked before Share on a fresh application.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs

/** Writes a colourful PNG of the given size, with stripes for edges, and returns its path. */
fun writePicture(width: Int, height: Int): String {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(IntArray(width * height) {
        // Red rises from left to right and green from top to bottom, each from 0 up to just below
        // 255. Blue switches between 0 and 200 every 20 columns, which draws the stripes: column
        // 45 gives 45 / 20 = 2, an even number, so blue is 0, while column 25 gives 1, so blue is
        // 200.
        Color.rgb(it % width * 255 / width, it / width * 255 / height, it % width / 20 % 2 * 200)
    }, 0, width, 0, 0, width, height)
    // Each picture gets a unique file in the cache, so several pictures can coexist within one
    // test.
    val file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().cacheDir)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}

fun shownPicture(activity: Activity): Bitmap =
        (activity.findViewById<ImageView>(R.id.iv_pencil_sketch).drawable as BitmapDrawable).bitmap

/** Mean difference of the colour channels, 0 for the same picture. */
fun difference(a: Bitmap, b: Bitmap): Double {
    assertEquals(a.width to a.height, b.width to b.height)
    val channels = listOf<(Int) -> Int>({ Color.red(it) }, { Color.green(it) }, { Color.blue(it) })
    var sum = 0.0
    // Only every seventh pixel in each direction is compared.
    for (x in 0 until a.width step 7) for (y in 0 until a.height step 7) {
        sum += channels.sumOf { abs(it(a.getPixel(x, y)) - it(b.getPixel(x, y))) }
    }
    // Divides by the number of samples times 3 channels. Sample counts are rounded up, so 700 x
    // 525 gives 100 x 75 samples and 22,500 channel values.
    return sum / (3 * ((a.width + 6) / 7) * ((a.height + 6) / 7))
}

/** Taps [save], checks its toast and that the picture shown was written into MediaStore. */
fun assertSavesShownPicture(activity: Activity, save: Int) {
    val uri = Uri.parse("content://media/external/images/media/1")
    val stored = ByteArrayOutputStream()
    // Registering a stream for the URI captures whatever the screen writes there.
    shadowOf(activity.contentResolver).registerOutputStream(uri, stored)
    activity.findViewById<View>(save).performClick()
    assertEquals("Saved $uri", ShadowToast.getTextOfLatestToast())
    // The stored bytes are decoded and must be close to, not equal to, the shown picture. A mean
    // difference below 15 leaves room for a lossy format.
    assertTrue(difference(shownPicture(activity), BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size())) < 15)
}

/** Taps [share] and checks that a chooser for ACTION_SEND of the newly stored picture starts. */
fun assertShares(activity: Activity, share: Int) {
    activity.findViewById<View>(share).performClick()
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertEquals(Uri.parse("content://media/external/images/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    // The app that receives the share needs read access to the content URI.
    assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
}
