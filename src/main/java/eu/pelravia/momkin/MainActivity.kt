package eu.pelravia.momkin

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import eu.pelravia.momkin.fragments.MediaItemSelectionFragmentDirections

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 1 with RESULT_OK are handled. Cancelled picks and other
        // request codes are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            if (data != null) {
                handleLanguageMediaIntent(data)
            }
        }
    }

    private fun handleLanguageMediaIntent(data: Intent) {
        val filesList = mutableListOf<String>()
        val clipData = data.clipData

        // Multiple selections arrive in clipData. A single selection comes through data.data
        // instead.
        if (clipData != null) {
            val itemCount = clipData.itemCount
            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    filesList.add(clipData.getItemAt(i).uri.toString())
                }
            }
        } else {
            // single file selected
            filesList.add("${data.data}")
        }

        openLanguageMediaFile(filesList)
    }

    private fun openLanguageMediaFile(filePaths: MutableList<String>) {
        val action = MediaItemSelectionFragmentDirections
            .actionMediaItemSelectionFragmentToMediaItemDetailsFragment(filePaths.joinToString(" "))
        // The action starts at the selection fragment, so that fragment must be the current
        // destination when this runs.
        findNavController(R.id.nav_host_fragment).navigate(action)
    }
}
