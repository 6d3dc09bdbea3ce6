package app.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.android.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that asks what to create: an action item (only from the Today list, source
 * "daily_actions"), a meeting or a 1:1 meeting, and hands the choice to the host.
 */
public class ActionItemCreateDialog extends BottomSheetDialogFragment {

    private TodayCallbacks callbacks;

    /**
     * Used by the system when it re-creates the sheet: the source comes back from the arguments,
     * and the host hands its callbacks on again through setCallbacks.
     */
    public ActionItemCreateDialog() {
    }

    public ActionItemCreateDialog(String source, TodayCallbacks callbacks) {
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        setArguments(arguments);
        this.callbacks = callbacks;
    }

    public void setCallbacks(TodayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_item, container, false);
        String source = requireArguments().getString("source");
        View actionItemRow = view.findViewById(R.id.create_action_item_layout);
        actionItemRow.setVisibility("daily_actions".equals(source) ? View.VISIBLE : View.GONE);
        actionItemRow.setOnClickListener(v -> {
            dismiss();
            callbacks.onCreateActionItem();
        });
        view.findViewById(R.id.create_meeting_layout).setOnClickListener(v -> {
            dismiss();
            callbacks.onCreateMeeting();
        });
        view.findViewById(R.id.create_one_on_one_layout).setOnClickListener(v -> {
            dismiss();
            callbacks.onCreateOneOnOne();
        });
        return view;
    }
}
