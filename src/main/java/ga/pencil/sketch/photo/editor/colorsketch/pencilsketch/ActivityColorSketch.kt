/*
 * Loads the picture file named by the "img_path" intent extra, shrinks it so its longer side is at
 * most 700 px, and shows a SketchImage rendering made with getImageAs and first argument 2. A seek
 * bar re-renders from the same SketchImage with its progress as the second argument. The field bmp
 * always holds the bitmap on screen, and the save and share buttons write it to MediaStore through
 * saveImage. A banner ad is created in onCreate and released in onDestroy.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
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

class ActivityColorSketch : AppCompatActivity() {

    /**
     * Starts as the scaled photo and is then replaced by each rendering; save and share read it,
     * so it must be reassigned whenever the image view changes.
     */
    private lateinit var bmp: Bitmap
    /**
     * Built once from the scaled bitmap; every later rendering comes from it rather than from an
     * earlier rendering in bmp.
     */
    private lateinit var sketchImage: SketchImage
    private var adView: AdView? = null

    /**
     * Also runs when onCreate stopped early on a decode failure; the ad view exists by then
     * because it is built before the decode.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pencil_sketch)

        adView = AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50)

        // Find the Ad Container
        val adContainer = findViewById<LinearLayout>(R.id.banner_container3)

        // Add the ad view to your activity layout
        adContainer.addView(adView)
        adView!!.loadAd()

        val imgPath = intent.getStringExtra("img_path")

        // When decoding fails, decodeFile returns null: the user is told, finish is requested, and
        // return leaves onCreate, so the lateinit fields stay unset and no listeners are attached.
        bmp = BitmapFactory.decodeFile(imgPath,  BitmapFactory.Options()) ?: run {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Limit the longer side to 700 px, keeping the aspect ratio
        if (bmp.width > bmp.height && bmp.width > 700) {
            // Landscape example: 1400x1000 becomes 700 x (1000/1400*700) = 700x500; toInt drops
            // any fraction.
            bmp = Bitmap.createScaledBitmap(bmp, 700, (bmp.height.toDouble() / bmp.width.toDouble() * 700).toInt(), false)
        } else if (bmp.height > 700) {
            // Reached by portrait and square images taller than 700: 1000x2000 becomes 350x700 and
            // 800x800 becomes 700x700. Images with both sides at most 700 skip both branches
            // unchanged.
            bmp = Bitmap.createScaledBitmap(bmp, (bmp.width.toDouble() / bmp.height.toDouble() * 700).toInt(), 700, false)
        }
        sketchImage = SketchImage.Builder(this, bmp).build()
        // The first rendering uses 100 before the seek bar is touched, and it replaces bmp, so an
        // immediate save stores the rendering and not the photo.
        bmp = sketchImage.getImageAs(2, 100)

        val imgView = findViewById<ImageView>(R.id.iv_pencil_sketch)
        imgView.setImageBitmap(bmp)

        val sb = findViewById<AppCompatSeekBar>(R.id.sb_pencil_control)

        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // Runs on every progress change, whether from the user or set in code, and each
                // time renders anew from sketchImage.
                val bitmap = sketchImage.getImageAs(2, progress)
                findViewById<ImageView>(R.id.iv_pencil_sketch).setImageBitmap(bitmap)
                // Keeping bmp in step with the view means save and share write exactly what is
                // shown.
                bmp = bitmap
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })
        // Computed once per onCreate, so every save and share in this activity instance uses the
        // same title; hh is the 12-hour clock.
        val imgTitle = SimpleDateFormat("_dd_M_yyyy_hh_mm_ss").format(Date())

        val btnSave = findViewById<ImageView>(R.id.save_image)
        btnSave.setOnClickListener (object: View.OnClickListener
        {
            override fun onClick(v: View) {
                // A null result returns early, because saveImage has already shown its own failure
                // toast.
                val imgUri = saveImage(bmp, "Img$imgTitle") ?: return
                Toast.makeText(this@ActivityColorSketch,"Saved $imgUri",Toast.LENGTH_SHORT).show()
            }
        })

        val btnShare = findViewById<ImageView>(R.id.shareImage)
        btnShare.setOnClickListener (object: View.OnClickListener
        {
            override fun onClick(v: View) {
                // Each share tap inserts a new MediaStore entry, because the sending intent needs
                // a content URI.
                val imgUri = saveImage(bmp, "Img$imgTitle") ?: return

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // Lets the receiving app read the content URI without needing its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The MIME type is looked up from the content resolver for the newly stored entry.
                intent.setDataAndType(imgUri,contentResolver.getType(imgUri))
                intent.putExtra(Intent.EXTRA_STREAM, imgUri)
                startActivity(Intent.createChooser(intent,"Choose an app"))
            }
        })
    }

    private fun saveImage(bitmap: Bitmap, title: String): Uri?{
        // insertImage returns the new entry's URI as a string, which is parsed back into a Uri; when
        // the image could not be stored, that is toasted and null returned.
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, title, "Image of $title")
        if (path == null) Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show()
        return path?.let { Uri.parse(it) }
    }
}
