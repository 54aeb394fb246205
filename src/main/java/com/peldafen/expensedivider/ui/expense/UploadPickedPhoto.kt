/*
 * Must run inside a coroutine; a null from readJpeg ends the call quietly, with no upload and no
 * error shown.
 */
package com.peldafen.expensedivider.ui.expense

import android.content.Context
import android.net.Uri

import com.peldafen.expensedivider.data.ImageUtil

// Reads the picked image as JPEG and uploads it as the receipt when reading succeeded.
internal suspend fun uploadPickedPhoto(context: Context, uri: Uri, vm: AddExpenseViewModel) {
    ImageUtil.readJpeg(context, uri)?.let { vm.uploadReceipt(it) }
}
