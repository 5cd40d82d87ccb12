/*
 * Subclasses File so it can go anywhere a File is expected. Only delete() is redirected to the
 * content Uri; every other File method works on the cache-folder path. The resolver comes from the
 * application context, so no field keeps the given context.
 */
package com.dortalor.tuanpin.other

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * A File standing for content that only a content [uri] reaches (from Android 10 the crop result
 * comes back that way): the app reads it through [uri], [displayName] is the content's name (it
 * carries the suffix), and delete() removes the content through the ContentResolver. Its path is
 * displayName under the app's cache folder, where the app's own provider keeps such content.
 */
class ContentUriFile(context: Context, val uri: Uri, val displayName: String?) :
    File(context.cacheDir, displayName ?: uri.lastPathSegment.orEmpty()) {

    private val resolver: ContentResolver = context.applicationContext.contentResolver

    /**
     * True only when the resolver reports at least one row deleted.
     */
    override fun delete(): Boolean = resolver.delete(uri, null, null) > 0
}
