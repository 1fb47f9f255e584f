/*
 * Drives the filter screen with native graphics, so pixels can be compared. The first test checks
 * the preview against ImageFilter results as strip items are tapped and scrolled, with Save and
 * Share in between. The second checks that the source, every filter and three NEON tints give
 * pictures that all differ from one another.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import net.alhazmy13.imagefilter.ImageFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApplyFilterActivityTest {
    /**
     * Scrolling only posts layout work. Idling the main looper runs it, so the view holder at
     * [position] exists before the caller looks it up with findViewHolderForAdapterPosition.
     */
    private fun scroll(strip: RecyclerView, position: Int) {
        strip.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun stripFiltersThePreviewWhichSaveShareAndScrollingKeep() {
        val path = writePicture(300, 200)
        val activity = Robolectric.buildActivity(ApplyFilterActivity::class.java, Intent().putExtra("img_path", path)).setup().get()
        val source = BitmapFactory.decodeFile(path)
        val strip = activity.findViewById<RecyclerView>(R.id.rv_ps)
        assertEquals(17, strip.adapter!!.itemCount)
        // The screen opens with the RELIEF picture shown, not the source.
        assertTrue(shownPicture(activity).sameAs(ImageFilter.applyFilter(source, ImageFilter.Filter.RELIEF)))

        scroll(strip, 4)
        strip.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // The source bitmap is only read for comparison, so it can be filtered again here to build
        // the expected picture.
        val inverted = ImageFilter.applyFilter(source, ImageFilter.Filter.INVERT)
        assertTrue(shownPicture(activity).sameAs(inverted))
        assertSavesShownPicture(activity, R.id.simg)
        assertShares(activity, R.id.shimg)

        // Scrolling to the last item, 16, must leave the preview inverted.
        scroll(strip, 16)
        assertTrue(shownPicture(activity).sameAs(inverted))

        scroll(strip, 0)
        // Tapping item 0 gives back the unfiltered source.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(shownPicture(activity).sameAs(source))
    }

    @Test
    fun everyFilterAndColourTripleGivesItsOwnPicture() {
        val source = BitmapFactory.decodeFile(writePicture(90, 60))
        val pictures = listOf(source) + ImageFilter.Filter.values().map { ImageFilter.applyFilter(source, it) } +
                listOf(Color.GREEN, Color.BLUE, Color.WHITE).map { ImageFilter.applyFilter(source, ImageFilter.Filter.NEON, it, Color.GRAY, Color.RED) }
        // Each pair is compared once, with j below i. The 16 pictures (the source, 12 filters and
        // 3 tints) give 120 pairs.
        for (i in pictures.indices) for (j in 0 until i) {
            assertFalse("picture $i is picture $j", pictures[i].sameAs(pictures[j]))
        }
    }
}
