package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.dhaval2404.imagepicker.ImagePicker
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

class MainActivity : AppCompatActivity() {
    /**
     * Banner and interstitial are nullable so onDestroy can release only the ones that were
     * actually created.
     */
    private var adView: AdView? = null
    var interstitialAd: InterstitialAd? = null

    var filePath: String? = null
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        super.onDestroy()
    }


    /**
     * Holds "a" to "d", set by the button handlers before the picker starts; openActivity reads it
     * to pick the target screen, and a value outside those four opens nothing. It is kept in the
     * saved state, as the picker's result can reach an activity that was recreated meanwhile.
     */
    lateinit var activity: String
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::activity.isInitialized) outState.putString("activity", activity)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("activity")?.let { activity = it }
        setContentView(R.layout.activity_main)
        methodWithPermissions()
        adView = AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50)
        // Find the Ad Container
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)

        // Add the ad view to your activity layout
        adContainer.addView(adView)

        // Request an ad
        adView!!.loadAd()

        // The listener must exist before the interstitial loads below, since each load passes
        // it in through the load config.
        interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) { // Interstitial ad displayed callback

            }

            // Dismissing the ad is what moves on to the chosen screen, so filePath must already be
            // set by onActivityResult before show() is called; then the next ad is loaded for the
            // following pick.
            override fun onInterstitialDismissed(ad: Ad) {
                openActivity(filePath!!)
                interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().withAdListener(interstitialAdListener).build())
            }

            // A failed load only retries loading; onActivityResult then finds no loaded ad and
            // opens the screen directly.
            override fun onError(ad: Ad, adError: AdError) { // Ad error callback

                interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().withAdListener(interstitialAdListener).build())
            }

            override fun onAdLoaded(ad: Ad) { // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) { // Ad clicked callback

            }

            override fun onLoggingImpression(ad: Ad) { // Ad impression logged callback
            }
        }

        // Created after the listener is assigned; the same instance is reused and reloaded after
        // every dismissal or error.
        interstitialAd = InterstitialAd(this, getString(R.string.fb_inter))
        interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().withAdListener(interstitialAdListener).build())
    }

    var interstitialAdListener: InterstitialAdListener? = null


    /**
     * Sets the target before starting the picker because the result arrives later in
     * onActivityResult, which relies on activity already being set.
     */
    fun goOnPencilSketch(view: View) {
        activity = "a"
        ImagePicker.with(this)
                .crop()                    //Crop image(Optional)
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                .start()

    }

    /**
     * Results from the image picker arrive here; an OK result either shows a loaded interstitial,
     * deferring navigation to its dismissal, or opens the chosen screen at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The path is kept in a field because, when an ad is shown, navigation happens later
            // in the listener, not here.
            filePath = ImagePicker.getFilePath(data)!!

            if (interstitialAd!!.isAdLoaded)
               interstitialAd!!.show()
            else
                openActivity(filePath!!)
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "No Image Picked. Please Pick image to get sketch", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every target receives the picked image path under the extra key "img_path".
     */
    private fun openActivity(filePath: String) {
        when(activity){
            "a" ->{
                val intent = Intent(this, ActivityPencilSketch::class.java)
                intent.putExtra("img_path", filePath)
                startActivity(intent)
            }

            "b" ->{
                val intent = Intent(this, ActivityColorSketch::class.java)
                intent.putExtra("img_path", filePath)
                startActivity(intent)
            }
            "c" ->{
                val intent = Intent(this, ActivitySoftSketch::class.java)
                intent.putExtra("img_path", filePath)
                startActivity(intent)
            }
            "d" ->{
                val intent = Intent(this, ApplyFilterActivity::class.java)
                intent.putExtra("img_path", filePath)
                startActivity(intent)
            }

        }
    }

    /**
     * Storage permissions are requested on launch; the empty block means nothing runs once they
     * are granted.
     */
    fun methodWithPermissions() = runWithPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) {

    }




    fun goOnColorSketch(view: View) {
        activity = "b"
        ImagePicker.with(this)
                .crop()                    //Crop image(Optional)
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                .start()    }

    fun goOnSoftSketch(view: View) {
        activity = "c"
        ImagePicker.with(this)
                .crop()                    //Crop image(Optional)
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080(Optional)
                .start()
    }

    fun goonapplyFilters(view: View) {
        activity = "d"
        ImagePicker.with(this)
                .crop()                    //Crop image(Optional)
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080(Optional)
                .start()
    }

    /**
     * Opening the store may throw if no app handles the market scheme, so the exception is caught
     * and only logged.
     */
    fun rateUsBTN(view: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Returns true for every item, including ids not listed, so the menu event is always treated
     * as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.MoreApps ->  try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=example+apps")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
            R.id.rateus -> try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
            R.id.Privacy -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        return true
    }
}
