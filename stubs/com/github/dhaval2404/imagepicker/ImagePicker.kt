/*
 * Small working replacement for com.github.dhaval2404.imagepicker, which no registry here serves,
 * with only the members that the app calls. The picker asks the system for an image, scales it to
 * fit maxResultSize and writes it as a JPEG of at most compress() KB in the app's cache.
 * crop() keeps its place in the chain, but the original's interactive crop screen is not rebuilt.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent

class ImagePicker {
    class Builder(private val activity: Activity) {
        private var maxSizeKb = Int.MAX_VALUE
        private var maxWidth = Int.MAX_VALUE
        private var maxHeight = Int.MAX_VALUE

        fun crop() = this

        fun compress(maxSize: Int) = apply { maxSizeKb = maxSize }

        fun maxResultSize(width: Int, height: Int) = apply {
            maxWidth = width
            maxHeight = height
        }

        fun start() {
            val intent = Intent(activity, ImagePickerActivity::class.java)
                    .putExtra(EXTRA_MAX_SIZE, maxSizeKb)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 2404
        const val RESULT_ERROR = 64
        internal const val EXTRA_MAX_SIZE = "extra.max_size"
        internal const val EXTRA_MAX_WIDTH = "extra.max_width"
        internal const val EXTRA_MAX_HEIGHT = "extra.max_height"
        internal const val EXTRA_FILE_PATH = "extra.file_path"
        internal const val EXTRA_ERROR = "extra.error"

        fun with(activity: Activity) = Builder(activity)

        fun getFilePath(data: Intent?): String? = data?.getStringExtra(EXTRA_FILE_PATH)

        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }
}
