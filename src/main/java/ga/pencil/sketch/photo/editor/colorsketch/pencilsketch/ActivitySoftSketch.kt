/*
 * Shows a pencil-sketch rendering of the image file named by the "img_path" extra, re-rendered
 * live from a seek bar, with buttons to save or share the current result. onCreate decodes the
 * file, shrinks it, builds one SketchImage from it and draws the first rendering with level 98.
 * Each seek-bar change asks that same SketchImage for a new rendering and stores it in bmp, which
 * the save and share handlers read. A banner ad is attached on create and destroyed in onDestroy.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar

import com.devs.sketchimage.SketchImage
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

import java.text.SimpleDateFormat
import java.util.Date

class ActivitySoftSketch : AppCompatActivity() {
    private var adView: AdView? = null
    private lateinit var sketchImage : SketchImage
    private lateinit var bmp : Bitmap

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pencil_sketch)
        adView = AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50)

        val adContainer = findViewById<LinearLayout>(R.id.banner_container3)
        adContainer.addView(adView)
        adView!!.loadAd()

        // A null path or an undecodable file makes decodeFile return null, so the activity toasts,
        // finishes and returns before any view, sketch or listener is set up, leaving sketchImage
        // and bmp uninitialised.
        bmp = BitmapFactory.decodeFile(intent.getStringExtra("img_path"), BitmapFactory.Options()) ?: run {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Scale down so the longer side is at most 700 px, keeping the aspect ratio
        if (bmp.width > bmp.height && bmp.width > 700){
            // Landscape case, e.g. 1400x1000 becomes 700x500 (1000/1400.0*700); the Double keeps
            // the ratio from truncating to 0 in integer division.
            bmp = Bitmap.createScaledBitmap(bmp, 700, (bmp.height/bmp.width.toDouble() * 700).toInt(), false)
        } else if (bmp.height > 700){
            bmp = Bitmap.createScaledBitmap(bmp, (bmp.width/bmp.height.toDouble() * 700).toInt(), 700, false)
        }

        sketchImage = SketchImage.Builder(this@ActivitySoftSketch, bmp).build()
        // bmp now holds the rendering, while sketchImage keeps being asked for new ones, so later
        // changes start from the same object, not the previous output.
        bmp = sketchImage.getImageAs(3, 98)

        val img = findViewById<ImageView>(R.id.iv_pencil_sketch)
        img.setImageBitmap(bmp)

        val sb = findViewById<AppCompatSeekBar>(R.id.sb_pencil_control)
        // Set before the listener is attached, so this does not trigger an extra rendering; it
        // matches the slider to the level-98 image already shown.
        sb.progress = 98
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for both user and programmatic changes; reassigning bmp makes save and
                // share use the latest rendering.
                bmp = sketchImage.getImageAs(3, progress)
                img.setImageBitmap(bmp)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }

        })
        // Computed once per onCreate, so every save from this screen uses the same title.
        val date = SimpleDateFormat("_dd_M_yyyy_hh_mm_ss").format(Date())
        findViewById<ImageView>(R.id.save_image).setOnClickListener{
            // A null result has already been toasted by saveImage, so the handler just stops.
            val uri = saveImage(bmp, "Img$date") ?: return@setOnClickListener
            Toast.makeText(this, "Saved $uri", Toast.LENGTH_SHORT).show()
        }

        findViewById<ImageView>(R.id.shareImage).setOnClickListener {
            // Sharing inserts a fresh copy into MediaStore each tap, then sends its content URI.
            val uri = saveImage(bmp, "Img$date") ?: return@setOnClickListener
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the chosen app read the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)

            startActivity(Intent.createChooser(intent, "Choose an app"))
        }
    }

    private fun saveImage(bitmap: Bitmap, title: String): Uri?{
        // insertImage returns the new item's URI as a string, or null when the image could not be
        // stored.
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, title, "Image of $title")
        if (path == null) Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show()
        return path?.let { Uri.parse(it) }
    }
}
