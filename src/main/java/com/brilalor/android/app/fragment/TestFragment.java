/*
 * Shows a test screen with a sliding-menu button and a filter-and-sort layout added into a parent
 * container. It also wires a button found in the host activity's view to an empty
 * onTestButtonClicked. Its handler shows a short toast naming a request and whether it succeeded,
 * for each listed code from 510 to 661, and ignores any other code. Back presses are passed to the
 * host activity through the listener cast in onAttach.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;

/**
 * Only IBackPressListener is implemented. No refresh or data interfaces are used, and the handler
 * reacts to messages only with toasts.
 */
public class TestFragment extends Fragment implements IBackPressListener {

    private OnFragmentBackPressListener listener = null;

    private ImageButton slidingMenuButton = null;
    /**
     * The filter-and-sort layout inflated at runtime and attached to filterSortParentLayout.
     */
    private ViewGroup filterSortLayout;
    private ViewGroup filterSortParentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toggling the menu requires the host to be a WBHomeActivity, or the cast throws.
        slidingMenuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
        slidingMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
            }
        });

        filterSortParentLayout = (ViewGroup) view.findViewById(R.id.layout_filter_sort_parent);
        // Inflated against the parent so the XML's layout params are resolved for that container.
        // Because attachToRoot is false, the view has to be added explicitly on the next line.
        filterSortLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_filter_sort_activities, filterSortParentLayout, false);
        filterSortParentLayout.addView(filterSortLayout);

        // Looked up in the activity's view hierarchy rather than the fragment's view. The button
        // must therefore already exist in the activity layout when onViewCreated runs, or
        // setOnClickListener hits a null.
        Button testButton = (Button) getActivity().findViewById(R.id.test_button);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the public method so the click action can be changed in one place.
                TestFragment.this.onTestButtonClicked();
            }
        });
    }

    /**
     * Empty body, so a click on the test button currently has no effect.
     */
    public void onTestButtonClicked() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host cannot take back presses, before onBackPressed
            // needs the listener.
            listener = (OnFragmentBackPressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the press as consumed, and the host activity decides what follows.
        listener.onFragmentBackPress();
        return true;
    }

    private View myGetView(int id) {
        // With no parent, the inflated root gets no layout params from the XML.
        return LayoutInflater.from(getActivity()).inflate(id, null, false);
    }

    /**
     * Maps each response code to a toast and does not delegate to BrilaLorHandler's own handling.
     */
    private Handler handler = new BrilaLorHandler() {

        @Override
        public Activity getCurrentActivity() {
            return getActivity();
        }

        @Override
        public ProgressDialog getProgressDialog() {
            // No progress dialog exists here, so BrilaLorHandler gets null from this accessor.
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes come in pairs: a round number for success and the next number for failure. For
            // example, 510 and 511 are get-profile success and failure, and 530 and 531 are
            // create-action-item success and failure.
            switch (msg.what) {

                case 510:
                    // Each toast uses getActivity() as its context and Toast.LENGTH_SHORT.
                    Toast.makeText(getActivity(), "Get profile successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 511:
                    Toast.makeText(getActivity(), "Get profile Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 512:
                    Toast.makeText(getActivity(), "Update profile successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 513:
                    Toast.makeText(getActivity(), "Update profile Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 520:
                    Toast.makeText(getActivity(), "WS and members list successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 521:
                    Toast.makeText(getActivity(), "WS and members list Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 530:
                    Toast.makeText(getActivity(), "Create Action Item successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 531:
                    Toast.makeText(getActivity(), "Create Action Item Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 532:
                    Toast.makeText(getActivity(), "Update Action Item successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 533:
                    Toast.makeText(getActivity(), "Update Action Item Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 540:
                    Toast.makeText(getActivity(), "Delete Action Item successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 541:
                    Toast.makeText(getActivity(), "Delete Action Item Failed!", Toast.LENGTH_SHORT).show();
                    break;

                // 550 and 551 concern the unseen notification count, which NotificationsFragment
                // resets through ResetUnseenNotificationCountTask.
                case 550:
                    Toast.makeText(getActivity(), "Unseen Notification count successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 551:
                    Toast.makeText(getActivity(), "Unseen Notification count Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 560:
                    Toast.makeText(getActivity(), "AI List for WS selection successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 561:
                    Toast.makeText(getActivity(), "AI List for WS selection Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 570:
                    Toast.makeText(getActivity(), "Add comment successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 571:
                    Toast.makeText(getActivity(), "Add comment Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 580:
                    Toast.makeText(getActivity(), "Delete comment successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 581:
                    Toast.makeText(getActivity(), "Delete comment Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 590:
                    Toast.makeText(getActivity(), "Update device token successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 591:
                    Toast.makeText(getActivity(), "Update device token Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 600:
                    Toast.makeText(getActivity(), "Ping action item successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 601:
                    Toast.makeText(getActivity(), "Ping action item Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 620:
                    Toast.makeText(getActivity(), "Forgot password successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 621:
                    Toast.makeText(getActivity(), "Forgot password Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 630:
                    Toast.makeText(getActivity(), "Reset password successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 631:
                    Toast.makeText(getActivity(), "Reset password Failed!", Toast.LENGTH_SHORT).show();
                    break;

                case 640:
                    Toast.makeText(getActivity(), "Work stream all successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 641:
                    Toast.makeText(getActivity(), "Work stream all Failed!", Toast.LENGTH_SHORT).show();
                    break;

                // 650 and 651 are the same codes NotificationsFragment's handler acts on for the
                // notification list; here they only produce a toast.
                case 650:
                    Toast.makeText(getActivity(), "Notification list successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 651:
                    Toast.makeText(getActivity(), "Notification list Failed!", Toast.LENGTH_SHORT).show();
                    break;

                // 660 and 661 are the highest codes listed; codes such as 552, 553 or 202 fall to
                // default.
                case 660:
                    Toast.makeText(getActivity(), "My work list successful!", Toast.LENGTH_SHORT).show();
                    break;

                case 661:
                    Toast.makeText(getActivity(), "My work list Failed!", Toast.LENGTH_SHORT).show();
                    break;

                // Unlisted codes do nothing. super.handleMessage is never called, so
                // BrilaLorHandler's own handling never runs here.
                default:
                    break;
            }
        }
    };
}
