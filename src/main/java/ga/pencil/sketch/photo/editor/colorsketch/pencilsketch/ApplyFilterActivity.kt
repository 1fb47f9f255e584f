/*
 * Lets the user pick among filtered versions of the image file named by the "img_path" extra and
 * save or share the one on screen. onCreate decodes the file, passes the full bitmap to an
 * RVAdapter shown in a horizontal RecyclerView, and publishes the preview ImageView through the
 * companion's img. Save and share read the bitmap currently in that view rather than holding their
 * own copy. A banner ad is attached on create and destroyed in onDestroy.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdSize
import com.facebook.ads.AdView

import java.text.SimpleDateFormat
import java.util.Date

class ApplyFilterActivity : AppCompatActivity() {
    private var adView: AdView? = null

    companion object {
        /**
         * Shared by all instances and reassigned by each onCreate; reading it before any onCreate
         * throws UninitializedPropertyAccessException.
         */
        lateinit var img: ImageView
    }
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var rvAdapter: RVAdapter
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_filter)

        adView = AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50)

        val adContainer = findViewById<LinearLayout>(R.id.banner_container2)
        adContainer.addView(adView)
        adView!!.loadAd()

        viewManager  = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Assigned before decoding, so img is set even when the activity finishes early below.
        img = findViewById(R.id.iv_pencil_sketch)

        // On a null path or unreadable file the activity toasts and finishes without building the
        // list or wiring the buttons.
        val bmp = BitmapFactory.decodeFile(intent.getStringExtra("img_path"), BitmapFactory.Options()) ?: run {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The adapter receives the decoded bitmap at full size, with no downscaling.
        rvAdapter = RVAdapter(bmp, this)
        val rv = findViewById<RecyclerView>(R.id.rv_ps)
        rv.setHasFixedSize(true)
        rv.layoutManager = viewManager
        rv.adapter = rvAdapter
        // One timestamp per onCreate, so repeated saves here share a title.
        val date = SimpleDateFormat("_dd_M_yyyy_hh_mm_ss").format(Date())
        findViewById<ImageView>(R.id.simg).setOnClickListener{
            // Requires the preview to hold a BitmapDrawable at tap time; the cast throws for a
            // null or other drawable.
            val uri = saveImage((img.drawable as BitmapDrawable).bitmap, "Img$date") ?: return@setOnClickListener
            Toast.makeText(this, "Saved $uri", Toast.LENGTH_SHORT).show()
        }
        findViewById<ImageView>(R.id.shimg).setOnClickListener {
            val uri = saveImage((img.drawable as BitmapDrawable).bitmap, "Img$date") ?: return@setOnClickListener
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Grants the receiving app read access to the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)

            startActivity(Intent.createChooser(intent, "Choose an app"))
        }
    }
    /**
     * Returns the URI string from insertImage, parsed, and shown in the toast; when the image could
     * not be stored, that is toasted and null returned.
     */
    private fun saveImage(bitmap: Bitmap, title: String): Uri?{
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, title, "Image of $title")
        if (path == null) Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show()
        return path?.let { Uri.parse(it) }
    }
}
