package eu.pelravia.momkin.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import eu.pelravia.momkin.R

class MediaItemSelectionFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.media_item_selection_fragment, container, false)

        // The user picks the audio file together with its .srt files. The activity starts the
        // picker itself, so MainActivity.onActivityResult receives request code 1 unchanged.
        view.findViewById<Button>(R.id.button_open_files).setOnClickListener {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            requireActivity().startActivityForResult(intent, 1)
        }
        return view
    }
}
