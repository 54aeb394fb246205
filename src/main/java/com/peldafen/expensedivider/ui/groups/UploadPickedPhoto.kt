/*
 * Suspends until the image read finishes; when readJpeg returns null, the upload call is skipped
 * and no error is reported.
 */
package com.peldafen.expensedivider.ui.groups

import android.content.Context
import android.net.Uri
import com.peldafen.expensedivider.data.ImageUtil

// Reads the picked image as JPEG bytes and passes them to the view model for upload.
internal suspend fun uploadPickedPhoto(context: Context, uri: Uri, vm: CreateGroupViewModel) {
    val jpeg = ImageUtil.readJpeg(context, uri, 1024)
    if (jpeg != null) vm.uploadImage(jpeg)
}
