/*
 * Checks the three sketch screens with native graphics, each opened on a picture from
 * writePicture. checkScreen verifies the shown size, that moving the slider redraws the picture,
 * and Save and Share, before each test compares colour or lightness. The last test runs all four
 * picture screens, the filter screen included, against a missing file. It then runs them against a
 * content resolver whose streams fail when closed.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SketchScreensTest {
    /**
     * Opens [screen] on a picture of the given size, checks the size that it shows, that the slider
     * draws again, and Save and Share; returns the first picture shown.
     */
    private fun checkScreen(screen: Class<out Activity>, width: Int, height: Int, shownWidth: Int, shownHeight: Int): Bitmap {
        val activity = Robolectric.buildActivity(screen, Intent().putExtra("img_path", writePicture(width, height))).setup().get()
        val first = shownPicture(activity)
        // The expected sizes all fit within 700 x 700 with the aspect ratio kept. 1400 x 1050
        // halves to 700 x 525, 600 x 1000 scales by 0.7 to 420 x 700, and 900 x 900 becomes 700 x
        // 700.
        assertEquals(shownWidth to shownHeight, first.width to first.height)
        // Setting progress from code still fires onProgressChanged, with fromUser false. A mean
        // difference above 10 means the screen clearly redrew the picture.
        activity.findViewById<SeekBar>(R.id.sb_pencil_control).progress = 30
        assertTrue(difference(first, shownPicture(activity)) > 10)
        assertSavesShownPicture(activity, R.id.save_image)
        assertShares(activity, R.id.shareImage)
        return first
    }

    /**
     * Samples every fifth pixel in both directions. A pixel counts as grey when its red, green and
     * blue values are equal.
     */
    private fun isGrey(picture: Bitmap) = (0 until picture.width step 5).all { x ->
        (0 until picture.height step 5).all { y ->
            val c = picture.getPixel(x, y)
            Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c)
        }
    }

    @Test
    fun pencilSketchIsGrey() {
        assertTrue(isGrey(checkScreen(ActivityPencilSketch::class.java, 1400, 1050, 700, 525)))
    }

    @Test
    fun colourSketchKeepsColours() {
        assertTrue(!isGrey(checkScreen(ActivityColorSketch::class.java, 600, 1000, 420, 700)))
    }

    @Test
    fun softSketchIsLighterThanPencilSketch() {
        val soft = checkScreen(ActivitySoftSketch::class.java, 900, 900, 700, 700)
        // writePicture depends only on the size, so this source has the same pixels as the soft
        // sketch's source. The two results can therefore be compared for lightness against white.
        val pencil = shownPicture(Robolectric.buildActivity(ActivityPencilSketch::class.java,
                Intent().putExtra("img_path", writePicture(900, 900))).setup().get())
        val white = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertTrue(difference(soft, white) < difference(pencil, white))
    }

    @Test
    fun everyScreenReportsAnUnreadablePictureAndAFailedStore() {
        // Written bytes are dropped and close() throws, so each store fails only when the screen
        // finishes writing.
        val failing = object : OutputStream() {
            override fun write(b: Int) {}
            override fun close() = throw IOException("Storage not writable")
        }
        // Save and Share on the four screens store under the ids 1 to 8, and each of them fails.
        for (id in 1..8) shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                .registerOutputStream(Uri.parse("content://media/external/images/media/$id"), failing)
        // The filter screen uses different view ids for its Save and Share buttons.
        for ((screen, save, share) in listOf(Triple(ActivityPencilSketch::class.java, R.id.save_image, R.id.shareImage),
                Triple(ActivityColorSketch::class.java, R.id.save_image, R.id.shareImage),
                Triple(ActivitySoftSketch::class.java, R.id.save_image, R.id.shareImage),
                Triple(ApplyFilterActivity::class.java, R.id.simg, R.id.shimg))) {
            // A missing file must toast and make the screen finish at once.
            assertTrue(Robolectric.buildActivity(screen, Intent().putExtra("img_path", "${RuntimeEnvironment.getApplication().cacheDir}/missing.png")).setup().get().isFinishing)
            assertEquals("Could not open the image", ShadowToast.getTextOfLatestToast())
            val activity = Robolectric.buildActivity(screen, Intent().putExtra("img_path", writePicture(60, 40))).setup().get()
            activity.findViewById<View>(save).performClick()
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast())
            // Both toasts have the same text, so the Save toast is cleared first. Otherwise the
            // Share check could pass on it.
            ShadowToast.reset()
            activity.findViewById<View>(share).performClick()
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast())
            // A failed store must not start the chooser.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
