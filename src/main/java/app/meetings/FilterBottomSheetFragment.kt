/*
 * Shows a bottom sheet with three filter rows (all meetings, meetings with agendas, one-on-one
 * with agendas) and hides a fourth row that the shared layout also contains. The row matching the
 * filter type given at construction gets a visible icon and blue text. The filter type is read
 * back from the fragment arguments. The sheet registers itself as each row's click listener, and
 * the click handling is inherited from ClickableBottomSheet.
 */
package app.meetings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.list.ClickableBottomSheet
import com.brilalor.android.app.R

/**
 * filterType 1, 2 or 3 selects a row; any other value, including the default 0, leaves no row
 * marked.
 */
class FilterBottomSheetFragment(filterType: Int = 0) : ClickableBottomSheet() {

    init {
        // Kept in the arguments, so a sheet that the system re-creates shows the same filter.
        arguments = Bundle().apply { putInt("filter_type", filterType) }
    }

    /**
     * Re-read from the arguments on each access rather than cached; the init block always puts the
     * key, so the getter sees the value passed at construction.
     */
    private val mFilterType: Int get() = requireArguments().getInt("filter_type")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val v = inflater.inflate(R.layout.bottom_sheet_layout, container, false)

        // Set filter title and listener
        val filterLayoutOne = v.findViewById<View>(R.id.filter_1_layout) as ConstraintLayout
        filterLayoutOne.setOnClickListener(this)
        // Every row reuses the ids filter_text and filter_image, so each lookup is scoped to its
        // row layout rather than to v.
        val filter1Text = filterLayoutOne.findViewById<TextView>(R.id.filter_text)!!
        filter1Text?.text = getString(R.string.all_meetings)
        val filter1Icon = filterLayoutOne.findViewById<ImageView>(R.id.filter_image)!!
        // Icons start hidden; only the selected row's icon is turned back on below.
        filter1Icon.visibility = View.GONE
        
        val layoutTwo = v.findViewById<View>(R.id.filter_2_layout) as ConstraintLayout
        layoutTwo.setOnClickListener(this)
        val filter2Text = layoutTwo.findViewById<TextView>(R.id.filter_text)!!
        filter2Text?.text = getString(R.string.meetings_with_agendas)
        val filter2Icon = layoutTwo.findViewById<ImageView>(R.id.filter_image)!!
        filter2Icon.visibility = View.GONE

        val layoutThree = v.findViewById<View>(R.id.filter_3_layout) as ConstraintLayout
        layoutThree.setOnClickListener(this)
        val filter3Text = layoutThree.findViewById<TextView>(R.id.filter_text)!!
        filter3Text?.text = getString(R.string.one_on_one_with_agendas)
        val filter3Icon = layoutThree.findViewById<ImageView>(R.id.filter_image)!!
        filter3Icon.visibility = View.GONE

        val filterLayoutFour = v.findViewById<View>(R.id.filter_4_layout) as ConstraintLayout
        // Hiding the fourth row leaves exactly three choices in this sheet.
        filterLayoutFour.visibility = View.GONE

        // Display image and text color for selected filter
        when (mFilterType) {
            // Type 1 maps to the first row; for example, FilterBottomSheetFragment(2) marks the
            // agendas row instead.
            1 -> {
                filter1Icon.visibility = View.VISIBLE
                filter1Text.setTextColor(
                    ContextCompat.getColor(
                        v.context,
                        R.color.blue_500
                    )
                )
            }
            2 -> {
                filter2Icon.visibility = View.VISIBLE
                filter2Text.setTextColor(
                    ContextCompat.getColor(
                        v.context,
                        R.color.blue_500
                    )
                )
            }
            3 -> {
                filter3Icon.visibility = View.VISIBLE
                filter3Text.setTextColor(
                    ContextCompat.getColor(
                        v.context,
                        R.color.blue_500
                    )
                )
            }
            else -> {
                // With no match, every icon stays hidden and all three texts keep their layout
                // color.
                filter1Icon.visibility = View.GONE
                filter2Icon.visibility = View.GONE
                filter3Icon.visibility = View.GONE

            }
        }

        return v
    }

}
