package decor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.android.app.R;

import app.list.ClickableBottomSheet;

/**
 * Bottom sheet listing the OKR filters (1 teams I manage, 2 teams I manage or co-manage, 3 my managers, 4 teams I am on). The filter in use is marked; a tap on a row goes to the
 * listener as that row's view, and the sheet closes.
 */
public class OkrFilterDialog extends ClickableBottomSheet {

    /** Used by the system when it re-creates the sheet; the filter comes back from the arguments. */
    public OkrFilterDialog() {
    }

    public OkrFilterDialog(int selectedFilter) {
        Bundle arguments = new Bundle();
        arguments.putInt("selected_filter", selectedFilter);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.okr_filter_sheet, container, false);
        int selectedFilter = requireArguments().getInt("selected_filter");
        int[] rows = {R.id.filter_1_layout, R.id.filter_2_layout, R.id.filter_3_layout, R.id.filter_4_layout};
        int[] checks = {R.id.filter_1_check, R.id.filter_2_check, R.id.filter_3_check, R.id.filter_4_check};
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).setOnClickListener(this);
            view.findViewById(checks[i]).setVisibility(selectedFilter == i + 1 ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }
}
