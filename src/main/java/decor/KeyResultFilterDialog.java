package decor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.android.app.R;

import app.list.ClickableBottomSheet;

/**
 * Bottom sheet listing the key result filters (1 I update, 2 I own, 3 I own or update). The filter in use is marked; a tap on a row goes to the
 * listener as that row's view, and the sheet closes.
 */
public class KeyResultFilterDialog extends ClickableBottomSheet {

    /** Used by the system when it re-creates the sheet; the filter comes back from the arguments. */
    public KeyResultFilterDialog() {
    }

    public KeyResultFilterDialog(int selectedFilter) {
        Bundle arguments = new Bundle();
        arguments.putInt("selected_filter", selectedFilter);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kr_filter_sheet, container, false);
        int selectedFilter = requireArguments().getInt("selected_filter");
        int[] rows = {R.id.filter_1_layout, R.id.filter_2_layout, R.id.filter_3_layout};
        int[] checks = {R.id.filter_1_check, R.id.filter_2_check, R.id.filter_3_check};
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).setOnClickListener(this);
            view.findViewById(checks[i]).setVisibility(selectedFilter == i + 1 ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }
}
