/*
 * Asks the user for the runtime permissions that one feature needs. The constructor maps the
 * RequestType to a request code once, and requestPermissions then picks the permission set for
 * that code: Camera needs RECORD_AUDIO and CAMERA (code 1), Gallery needs WRITE_EXTERNAL_STORAGE
 * (code 2), and PhotoSound needs RECORD_AUDIO (code 3). The system dialog is shown only when at
 * least one permission in the set is not yet granted. The code is passed along so the activity's
 * permission result callback can tell these requests apart.
 */
package dk.velberel.nemfoto.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(private val activity: Activity, private val type: RequestType) {
    enum class RequestType {
        Camera,
        Gallery,
        PhotoSound
    }

    private var currentManifest: String? = null
    /**
     * Holds 1, 2 or 3 after construction and decides which branch requestPermissions takes.
     */
    private var currentReuqestCode: Int = 0

    companion object {
        private const val REQUEST_CODE = 10
        private const val REQUEST_PERMISSIONS_CAMERA = 1
        private const val REQUEST_PERMISSIONS_GALLERY = 2
        private const val REQUEST_PERMISSIONS_PHOTO_SOUND = 3
    }

    init {
        // Runs during construction, so the code is already set before requestPermissions can be
        // called.
        setRequestType(type)
    }

    private fun setRequestType(type: RequestType) {
        when (type) {
            RequestType.Camera -> {
                currentReuqestCode = REQUEST_PERMISSIONS_CAMERA
            }
            RequestType.Gallery -> {
                currentReuqestCode = REQUEST_PERMISSIONS_GALLERY
            }
            RequestType.PhotoSound -> {
                currentReuqestCode = REQUEST_PERMISSIONS_PHOTO_SOUND
            }
        }

    }

    /**
     * Checks against the activity given to the constructor; a null permission throws because of
     * the !! operator.
     */
    fun hasPermission(permission: String?): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns at the first permission that is not granted; a null context skips every check and
     * counts as granted.
     */
    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission!!) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    fun requestPermissions() {
        val permissions: Array<String>

        //check all needed permissions for a specific request type and ask for them
        if (currentReuqestCode == REQUEST_PERMISSIONS_CAMERA) {
            permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
            // When any permission is missing, the whole set is requested, including permissions
            // that were already granted.
            if (!hasPermissions(activity, *permissions))
                ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    REQUEST_PERMISSIONS_CAMERA
                )
        } else if (currentReuqestCode == REQUEST_PERMISSIONS_GALLERY) {
            permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (!hasPermissions(activity, *permissions))
                ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    REQUEST_PERMISSIONS_GALLERY
                )
        } else if (currentReuqestCode == REQUEST_PERMISSIONS_PHOTO_SOUND) {
            permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO
            )
            if (!hasPermissions(activity, *permissions))
                ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    REQUEST_PERMISSIONS_PHOTO_SOUND
                )
        }
    }
}
