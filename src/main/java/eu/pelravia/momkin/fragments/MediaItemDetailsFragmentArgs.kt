/*
 * Carries the one required fileUri string for the details screen and converts it to and from a
 * Bundle under the key "fileUri". MainActivity fills it with one or more URIs joined by spaces.
 */
package eu.pelravia.momkin.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class MediaItemDetailsFragmentArgs(
        val fileUri: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("fileUri", this.fileUri)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MediaItemDetailsFragmentArgs {
            bundle.classLoader = MediaItemDetailsFragmentArgs::class.java.classLoader
            val __fileUri : String?
            if (bundle.containsKey("fileUri")) {
                __fileUri = bundle.getString("fileUri")
                if (__fileUri == null) {
                    throw IllegalArgumentException("Argument \"fileUri\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fileUri\" is missing and does not have an android:defaultValue")
            }
            return MediaItemDetailsFragmentArgs(__fileUri)
        }
    }
}
