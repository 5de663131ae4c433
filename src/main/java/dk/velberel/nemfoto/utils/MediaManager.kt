/*
 * Copies media picked by the user into app-private storage and turns each copy into an AlbumItem.
 * convertSelectedMediaToAlbumItem drives the flow: for each uri it makes a private copy named by a
 * random UUID, reads the MIME type from the content resolver, and, for videos only, asks MediaUtil
 * for a thumbnail and a duration using the copy's path. The copy's file name is what the AlbumItem
 * stores, so loadBitmapFromInternalStorage can later read it back by resolving that name against
 * filesDir.
 */
package dk.velberel.nemfoto.utils

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import dk.velberel.nemfoto.album.AlbumItem
import dk.velberel.nemfoto.album.MediaCategoryType
import dk.velberel.nemfoto.album.MediaType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class MediaManager(val context: Context) {

    companion object {

        /**
         * Returns one item per copied uri, in the order given, so its result may be shorter than
         * the input.
         */
        fun convertSelectedMediaToAlbumItem(uris: List<Uri>, context: Context): List<AlbumItem> {
            val albumItems: ArrayList<AlbumItem> = arrayListOf()

            for (media: Uri in uris) {
                // Only VIDEO switches this to Video, so pictures, audio and unknown types all keep
                // the Image category.
                var categoryType = MediaCategoryType.Image
                // The copy must come first: the video path below is built from the copied file's
                // generated name, while the type is still read from the original uri. Media that
                // could not be copied is left out.
                val mediaName: String = createFileInInternalFolder(media, context) ?: continue
                val mediaType: MediaType = getFileType(media, context)

                var thumbnailUrl: String? = null
                // Non-video items keep 0 here and a null thumbnail.
                var duration: Int = 0
                if (mediaType == MediaType.VIDEO) {
                    categoryType = MediaCategoryType.Video
                    val path: String = AlbumItem.getPathForMedia(context, mediaName)
                    thumbnailUrl = getThumbnailFromVideo(path, context)
                    // Duration and thumbnail are read from the private copy, not from the original
                    // uri.
                    duration = MediaUtil().getDurationOfVideo(path, context)
                }

                val albumItem = AlbumItem(mediaName, mediaType, categoryType)
                albumItem.thumbnailUrl = thumbnailUrl
                // The video duration is stored in the timestamp field.
                albumItem.timestamp = duration

                albumItems.add(albumItem)
            }

            return albumItems

        }

        private fun getThumbnailFromVideo(path: String, context: Context): String {
            val thumbPath: String = MediaUtil().getThumbFromVideo(path, context)
            return thumbPath
        }

        /**
         * Maps the MIME prefix to a MediaType; for example "video/mp4" gives VIDEO and
         * "application/pdf" gives UNKNOWN.
         */
        private fun getFileType(uri: Uri, context: Context): MediaType {
            val cr = context.contentResolver
            // When the resolver returns no cursor, the type is UNKNOWN rather than an error.
            val cursor: Cursor = cr.query(uri, null, null, null, null) ?: return MediaType.UNKNOWN
            // use closes the cursor on every return path.
            return cursor.use {
                // Only the first row's MIME type is read; an empty result gives UNKNOWN.
                if (it.moveToFirst() && it.count > 0) {
                    val mimeType = it.getString(it.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                    if (mimeType != null) {
                        when {
                            mimeType.startsWith("image/") -> MediaType.PICTURE
                            mimeType.startsWith("video/") -> MediaType.VIDEO
                            mimeType.startsWith("audio/") -> MediaType.AUDIO
                            else -> MediaType.UNKNOWN
                        }
                    } else {
                        MediaType.UNKNOWN
                    }
                } else {
                    MediaType.UNKNOWN
                }
            }
        }

        /**
         * Copies the whole content into memory, then into filesDir under a random UUID name, and
         * returns that name. On IOException the trace is printed and null is returned.
         */
        private fun createFileInInternalFolder(uri: Uri, context: Context): String? {
            val inputStream = context.contentResolver.openInputStream(uri)
            val bytes = inputStream?.use { it.readBytes() }
            // A fresh UUID per call means picking the same uri twice yields two separate files.
            val file = File(context.filesDir, UUID.randomUUID().toString())

            try {
                FileOutputStream(file).use {
                    it.write(bytes)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }

            // Only the bare name is returned, so callers must join it with filesDir again to open
            // the file.
            return file.name
        }

        @Throws(IOException::class)
        fun getFile(uri: Uri, context: Context) {
            val iStream = context.contentResolver.openInputStream(uri) ?: return
            iStream.close()
        }

        fun loadBitmapFromInternalStorage(context: Context, fileName: String): Bitmap? {
            val file = File(context.filesDir, fileName)
            // Null for a missing file; BitmapFactory.decodeFile also returns null when the file
            // cannot be decoded.
            return if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else null
        }
    }
}
