/*
 * Fragment that only inflates the album photo layout and binds it with ButterKnife, adding no
 * behavior of its own.
 */
package com.fenrilor.lockapp.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.fenrilor.lockapp.R

class TempFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fg_album_photo, container, false)
        ButterKnife.bind(this, view)

        return view
    }

    companion object {

        /**
         * Stores the message under "FragmentExtraMessage" in the arguments bundle before returning
         * the new fragment.
         */
        @JvmStatic
        fun newInstance(message: String): TempFragment {
            val fragment = TempFragment()
            val bundle = Bundle(1)
            bundle.putString("FragmentExtraMessage", message)
            fragment.arguments = bundle
            return fragment
        }
    }
}
