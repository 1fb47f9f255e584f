/*
 * Builds a row of filter previews for a picked bitmap and applies the chosen filter to the
 * full-size image shown by ApplyFilterActivity. On construction, init reads allBitMaps once, which
 * scales the bitmap down and renders 17 previews: position 0 is a drawable, and 1 to 16 are
 * filtered thumbnails. Each bind shows the thumbnail for its position and attaches a click that
 * reruns the matching filter on the original bitmap, so the preview order and the click branches
 * must stay in step. The only state shared with other code is ApplyFilterActivity.img, which init
 * writes to, so that view must be ready before the adapter is created.
 */
package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.alhazmy13.imagefilter.ImageFilter

class RVAdapter(private var receivedImg: Bitmap, var context: Context) : RecyclerView.Adapter<RVAdapter.MyViewHolder>() {
    /**
     * Assigned once in init and never replaced, so getItemCount always reports 17 and each
     * position keeps its meaning for the adapter's lifetime.
     */
    private var bmpList: List<Bitmap>

    /**
     * A computed getter, so every read rescales the bitmap and reruns all sixteen filters; init
     * reads it once and caches the result in bmpList.
     */
    private val allBitMaps: List<Bitmap>
        get() {
            val tempList: MutableList<Bitmap> = ArrayList()
            // Thumbnail keeps the aspect ratio, with the shorter side at 100 px
            val bmpScaled = if (receivedImg.width > receivedImg.height) {
                // Integer arithmetic truncates; for example, a 400 x 250 image gives 400 * 100 /
                // 250 = 160, so the thumbnail is 160 x 100.
                Bitmap.createScaledBitmap(receivedImg, receivedImg.width * 100 / receivedImg.height, 100, false)
            } else {
                Bitmap.createScaledBitmap(receivedImg, 100, receivedImg.height * 100 / receivedImg.width, false)
            }
            // Position 0 shows a resource image instead of a filtered thumbnail; its click branch
            // puts back the unfiltered receivedImg.
            tempList.add(BitmapFactory.decodeResource(context.resources, R.drawable.nothing))


            // The order of these adds fixes the adapter positions 1 to 12, matching click branches
            // 1 to 12 below.
            tempList.add(ImageFilter.applyFilter(bmpScaled, ImageFilter.Filter.RELIEF))
            tempList.add(ImageFilter.applyFilter(bmpScaled, ImageFilter.Filter.NEON))
            tempList.add(ImageFilter.applyFilter(bmpScaled, ImageFilter.Filter.TV))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.INVERT))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.SKETCH))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.GOTHAM))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.BLOCK))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.OLD))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.SHARPEN))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.LIGHT))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.LOMO))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.HDR))

            // Positions 13 to 16 reuse NEON with three colour arguments; the click branches pass
            // the same colours.
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.NEON, Color.RED, Color.GREEN, Color.BLUE))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.NEON, Color.GREEN, Color.BLUE, Color.RED))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.NEON, Color.BLUE, Color.GREEN, Color.RED))
            tempList.add(ImageFilter.applyFilter(bmpScaled,ImageFilter.Filter.NEON, Color.WHITE, Color.GRAY, Color.RED))
            return tempList
        }

    /**
     * The inflated layout's root is cast straight to ImageView, so single_rv_item_layout must have
     * an ImageView as its root or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_rv_item_layout, parent, false) as ImageView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.imageView.setImageBitmap(bmpList[position])

        // The lambda captures the position passed to this bind; that stays correct because bmpList
        // never changes. Each click filters the full-size receivedImg rather than the thumbnail,
        // so the work scales with the picked image's size. A position with no branch does nothing.
        holder.imageView.setOnClickListener {
            when (position) {
                0 -> ApplyFilterActivity.img.setImageBitmap(receivedImg)
                1 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.RELIEF))
                2 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.NEON))
                3 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.TV))
                4 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.INVERT))
                5 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.SKETCH))
                6 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.GOTHAM))
                7 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.BLOCK))
                8 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.OLD))
                9 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.SHARPEN))
                10 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.LIGHT))
                11 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.LOMO))
                12 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.HDR))
                13 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.NEON, Color.RED, Color.GREEN, Color.BLUE))
                14 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.NEON, Color.GREEN, Color.BLUE, Color.RED))
                15 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.NEON, Color.BLUE, Color.GREEN, Color.RED))
                16 -> ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.NEON, Color.WHITE, Color.GRAY, Color.RED))
            }


        }
    }

    override fun getItemCount(): Int {
        return bmpList.size
    }

    class MyViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * Runs after the constructor stores receivedImg and context, which the allBitMaps getter
     * needs.
     */
    init {
        bmpList = allBitMaps
        // The preview starts as RELIEF once, when the strip is built, so binds keep the picked filter.
        ApplyFilterActivity.img.setImageBitmap(ImageFilter.applyFilter(receivedImg, ImageFilter.Filter.RELIEF))
    }
}
