package app.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.android.app.R;

import app.list.ClickableBottomSheet;

/**
 * Bottom sheet where the user chooses whether the Today list shows meetings next to the action
 * items (filter_1_layout) or the action items only (filter_2_layout). The choice in use is
 * marked; a tap on a row goes to the listener as that row's view, and the sheet closes.
 */
public class FilterDialog extends ClickableBottomSheet {

    /** Used by the system when it re-creates the sheet; the choice comes back from the arguments. */
    public FilterDialog() {
    }

    public FilterDialog(boolean showMeetings) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("show_meetings", showMeetings);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_today_filter, container, false);
        boolean showMeetings = requireArguments().getBoolean("show_meetings");
        view.findViewById(R.id.filter_1_layout).setOnClickListener(this);
        view.findViewById(R.id.filter_2_layout).setOnClickListener(this);
        view.findViewById(R.id.filter_1_check).setVisibility(showMeetings ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.filter_2_check).setVisibility(showMeetings ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
