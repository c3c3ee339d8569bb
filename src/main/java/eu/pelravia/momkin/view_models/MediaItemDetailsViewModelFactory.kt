/*
 * Builds a MediaItemDetailsViewModel from the fragment's navigation arguments and a
 * ContentResolver that may be null; create ignores modelClass and always returns that view model,
 * cast to the requested type.
 */
package eu.pelravia.momkin.view_models

import android.content.ContentResolver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import eu.pelravia.momkin.fragments.MediaItemDetailsFragmentArgs

class MediaItemDetailsViewModelFactory(private val mFilePaths: MediaItemDetailsFragmentArgs, private val mContentResolver: ContentResolver?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MediaItemDetailsViewModel(mFilePaths, mContentResolver) as T
    }
}
