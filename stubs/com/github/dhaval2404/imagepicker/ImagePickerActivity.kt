/*
 * The replacement picker's own screen (see ImagePicker.kt): it shows nothing itself, asks the
 * system for an image and returns the path of the JPEG that it wrote.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                setResult(RESULT_OK, Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, writeJpeg(uri)))
            } catch (e: Exception) {
                setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, "Could not read the image: ${e.message}"))
            }
        }
        finish()
    }

    private fun writeJpeg(uri: Uri): String {
        var bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: error("not an image: $uri")
        val scale = minOf(1.0, intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0).toDouble() / bitmap.width,
                intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0).toDouble() / bitmap.height)
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()),
                    maxOf(1, (bitmap.height * scale).toInt()), true)
        }
        val maxBytes = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE, 0) * 1024L
        val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
        var quality = 100
        do {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            quality -= 10
        } while (file.length() > maxBytes && quality > 0)
        return file.absolutePath
    }
}
