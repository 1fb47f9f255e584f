/*
 * Runs MainActivity under Robolectric and follows each of its flows. These are the home buttons,
 * banner, permission request and menu; a photo picked through ImagePicker; the toasts for
 * unreadable and cancelled picks; and the privacy and store links. The tests answer the picker's
 * request by building ImagePickerActivity themselves and handing the results back by hand, as the
 * framework would. JUnit makes a new test instance for each test, so each test gets a fresh
 * activity from the field initializer.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.AdView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Finds the Button whose text contains [word], ignoring case. single() fails the test when no
     * Button or more than one matches, so calling this also checks that each label is on exactly
     * one Button.
     */
    private fun button(word: String): View {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT)
        return found.filterIsInstance<Button>().single()
    }

    /** Taps [word], answers the picker's request for an image and hands its result to MainActivity. */
    private fun pick(word: String, resultCode: Int, image: Uri?): Intent? {
        button(word).performClick()
        // The tap must start the picker for a result. This intent carries the size limits that the
        // picker reads.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity::class.java, request).setup().get())
        val getContent = picker.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.action)
        assertEquals("image/*", getContent.type)
        // The system's answer goes to the picker first. The picker's result is then delivered to
        // MainActivity against the original request intent.
        picker.receiveResult(getContent, resultCode, Intent().setData(image))
        shadowOf(activity).receiveResult(request, picker.resultCode, picker.resultIntent)
        // Returned so a caller can read the path of the JPEG that the picker wrote.
        return picker.resultIntent
    }

    @Test
    fun startShowsHomeScreenBannerPermissionRequestAndMenu() {
        listOf("Pencil sketch", "Colour sketch", "Soft sketch", "Filters", "Rate us").forEach { button(it) }
        // The banner must be the first child of the container.
        assertTrue(activity.findViewById<LinearLayout>(R.id.banner_container).getChildAt(0) is AdView)
        // Both storage permissions are requested at start, in this order.
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                shadowOf(activity).lastRequestedPermission.requestedPermissions)
        val menu = RoboMenu(activity)
        // The menu is filled by hand into a RoboMenu, and its titles are then read in order.
        activity.onCreateOptionsMenu(menu)
        assertEquals(listOf("More apps", "Rate us", "Privacy"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
    }

    @Test
    fun pickedPhotoIsFittedAndOpensTheChosenScreen() {
        // A 2400 x 1200 picture is expected to come back as 1080 x 540. Scaling by 1080 / 2400 =
        // 0.45 keeps the aspect ratio, and the file must also stay within 1024 KB.
        val path = ImagePicker.getFilePath(pick("Colour sketch", Activity.RESULT_OK, Uri.fromFile(File(writePicture(2400, 1200)))))!!
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        assertEquals(listOf("image/jpeg", 1080, 540), listOf(bounds.outMimeType, bounds.outWidth, bounds.outHeight))
        assertTrue(File(path).length() <= 1024 * 1024)
        // Two screens are expected to start: one at once, and one more when the interstitial is
        // dismissed. Both must be the colour sketch screen with the picked path.
        val direct = shadowOf(activity).nextStartedActivity
        // The test fires the dismissal itself, so interstitialAdListener and interstitialAd must
        // both be set by then.
        activity.interstitialAdListener!!.onInterstitialDismissed(activity.interstitialAd!!)
        for (opened in listOf(direct, shadowOf(activity).nextStartedActivity)) {
            assertEquals(ActivityColorSketch::class.java.name, opened.component!!.className)
            assertEquals(path, opened.getStringExtra("img_path"))
        }
    }

    @Test
    fun unreadableAndCancelledPicksAreToasted() {
        // A path with no file behind it makes the picker fail, and MainActivity is expected to
        // toast the picker's error text.
        pick("Filters", Activity.RESULT_OK, Uri.fromFile(File("/no/such/picture.png")))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not read the image"))
        // A cancelled pick carries no data, so the toast asks the user to pick again instead of
        // showing a picker error.
        pick("Soft sketch", Activity.RESULT_CANCELED, null)
        assertEquals("No Image Picked. Please Pick image to get sketch", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyPolicyAndStoreLinks() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.Privacy))
        // The intent that the Privacy item started is used to build the policy screen.
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val text = ArrayList<View>()
        privacy.window.decorView.findViewsWithText(text, "stays on your device", View.FIND_VIEWS_WITH_TEXT)
        // The one view containing the phrase must show the whole privacy_policy string.
        assertEquals(privacy.getString(R.string.privacy_policy), (text.single() as TextView).text.toString())
        button("Rate us").performClick()
        // Rate us must open the store page of the app's own package.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.MoreApps))
        assertEquals("market://developer?id=example+apps", shadowOf(activity).nextStartedActivity.dataString)
    }
}
