/*
 * Meeting search screen: it focuses the search field, opens the keyboard, and shows a clear icon
 * only while the field holds text. Taps on the back icon close the keyboard and finish the host
 * activity. A MeetingListPresenter is created with this fragment passed in, and the fragment also
 * implements the DataListener callbacks.
 */
package app.meetings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.common.WBSuperActivity
import base.BaseFragment
import app.request.DialogUtils
import app.service.DataListener
import app.callback.ErrorInfo

class MeetingSearchFragment : BaseFragment(), DataListener, View.OnClickListener, TextWatcher {

    private var searchHandler: MeetingListPresenter? = null
    private lateinit var app: BrilaLorApplication
    private var clearIcon: ImageView? = null
    private var isSearching: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are looked up on the root returned by super.onCreateView, after setContentLayout
        // has set the layout.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.custom_meeting_search_fragment)
        app = requireActivity().application as BrilaLorApplication
        searchHandler = MeetingListPresenter(this)
        // Reset each time the view is created, so onCancel hides progress until a search is marked
        // as running.
        isSearching = false
        val editText = rootView?.findViewById<EditText>(R.id.search_text)
        editText?.addTextChangedListener(this)
        editText?.requestFocus()
        // Bring up the keyboard shortly after the search field takes focus
        editText?.postDelayed({ this.showKeyboard() }, 200)

        val backButtonIcon = rootView?.findViewById<ImageView>(R.id.back_icon)
        backButtonIcon?.setOnClickListener(this)

        clearIcon = rootView?.findViewById(R.id.cross_icon)

        return rootView
    }

    private fun showKeyboard() {
        DialogUtils.toggleKeyboard(activity)
    }

    override fun onResult(data: Any?) {
    }

    override fun onFailure(error: ErrorInfo?, data: Any?) {
        TODO("Not yet implemented")
    }

    /**
     * Shows the unauthorised dialog only when attached to a WBSuperActivity; when detached or on
     * any other activity it does nothing.
     */
    override fun onFinish() {
        activity?.let { activity ->
            if (activity is WBSuperActivity) activity.showUnauthorisedDialogAsync()
        }
    }

    override fun onCancel() {
        // Progress is left showing while a search is running.
        if (!this.isSearching) {
            hideProgress()
        }
    }

    override fun onClick(view: View?) {
        // Dismisses the keyboard before the activity finishes.
        if (view?.id == R.id.back_icon) {
            DialogUtils.hideKeyboard(view)
            activity?.finish()
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence compares null != 0, which is true, so the icon is shown. Typing "a"
        // (length 1) shows it, and clearing to "" hides it with GONE.
        if (charSequence?.length != 0) {
            this.clearIcon?.visibility = View.VISIBLE
        } else {
            this.clearIcon?.visibility = View.GONE
        }
    }

    override fun afterTextChanged(editable: Editable?) = Unit
}
