/*
 * Builds the navigation action from the selection screen to the details screen. It stores fileUri
 * under the same "fileUri" key that MediaItemDetailsFragmentArgs.fromBundle reads.
 */
package eu.pelravia.momkin.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import eu.pelravia.momkin.R

/**
 * The constructor is private, so callers use the companion factory, which returns the private
 * action type as NavDirections.
 */
class MediaItemSelectionFragmentDirections private constructor() {
    private data class ActionMediaItemSelectionFragmentToMediaItemDetailsFragment(
            val fileUri: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_mediaItemSelectionFragment_to_mediaItemDetailsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("fileUri", this.fileUri)
            return result
        }
    }

    companion object {
        fun actionMediaItemSelectionFragmentToMediaItemDetailsFragment(fileUri: String): NavDirections = ActionMediaItemSelectionFragmentToMediaItemDetailsFragment(fileUri)
    }
}
