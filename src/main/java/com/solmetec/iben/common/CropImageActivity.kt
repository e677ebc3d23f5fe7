/*
 * Decodes an image from a content Uri, crops and shrinks it once in initialize, and shows a
 * preview; on confirm it writes a JPEG into the cache directory before returning. A failed decode
 * shows a toast and closes without setting a result.
 */
package com.solmetec.iben.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import com.solmetec.iben.R
import com.solmetec.iben.tools.showCenterToast
import java.io.File
import kotlin.math.min

/**
 * Crops the image of intent.data to its centre square, at most 480 px wide, and returns the file's path as "arg1".
 */
class CropImageActivity : CommonActivity() {

    private var cropped: Bitmap? = null

    override fun setViewLayout(): Int = R.layout.activity_crop_image

    override fun initialize() {
        setAppBarTitle(R.string.crop_image)
        // Null when there is no data Uri, when the stream cannot be opened, or when the bytes do
        // not decode.
        val source = intent.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        if (source == null) {
            showCenterToast(R.string.upload_failed)
            finish()
            return
        }
        val side = min(source.width, source.height)
        // The offsets centre the square: a 1200×800 image gives side 800 and origin (200, 0).
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        // Only larger squares are scaled down: an 800 px square becomes 480×480, while a 300 px
        // square keeps its size.
        cropped = if (side > 480) Bitmap.createScaledBitmap(square, 480, 480, true) else square
        findViewById<ImageView>(R.id.cropPreview).setImageBitmap(cropped)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<MaterialButton>(R.id.commit).setOnClickListener {
            // The timestamp gives each saved file a new name, so an earlier result is not
            // overwritten.
            val file = File(cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
            // JPEG quality is 90 on a 0–100 scale.
            file.outputStream().use { cropped?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(Activity.RESULT_OK, Intent().putExtra("arg1", file.absolutePath))
            finish()
        }
    }
}
