/*
 * Reads, removes and registers image and video entries in the MediaStore by file path. Each public
 * method is a thin wrapper that passes the images or the videos content URI to one of three
 * private helpers.
 */
package com.fenrilor.lockapp.common

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import java.io.File

object GalleryUtils {

    fun getAllShownImagesPath(activity: Activity): ArrayList<String> =
        allPaths(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    fun getAllMediaVideo(activity: Activity): ArrayList<String> =
        allPaths(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

    fun deleteImage(ctx: Context, path: String) {
        deleteMedia(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path)
    }

    fun deleteVideo(ctx: Context, path: String) {
        deleteMedia(ctx, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)
    }

    fun addImageGallery(ctx: Context, file: File) {
        addMedia(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)
    }

    fun addVideoGallery(ctx: Context, file: File) {
        addMedia(ctx, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file)
    }

    private fun allPaths(ctx: Context, uri: Uri): ArrayList<String> {
        val paths = ArrayList<String>()
        // Only the file-path column is projected. A null cursor leaves the list empty, and use
        // closes the cursor after reading.
        ctx.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            while (it.moveToNext()) {
                // Column 0 is the only projected column, the file path.
                paths.add(it.getString(0))
            }
        }
        return paths
    }

    // Removes the file and its MediaStore row.
    private fun deleteMedia(ctx: Context, uri: Uri, path: String) {
        File(path).delete()
        ctx.contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf(path))
    }

    private fun addMedia(ctx: Context, uri: Uri, file: File) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        // The extension is lowercased before the MIME lookup, so "JPG" is looked up as "jpg". A
        // file with no known extension puts a null MIME type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()))
        values.put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        // The URI of the new row is not kept.
        ctx.contentResolver.insert(uri, values)
    }
}
