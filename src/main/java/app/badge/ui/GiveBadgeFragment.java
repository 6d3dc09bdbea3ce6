/*
 * Shows a pull-to-refresh grid of badges and takes the user through giving one. Badges load
 * through a BadgeRequest whose listener calls onBadgesFetched or onBadgesFetchFailed, which fill
 * the grid or show an error on the UI thread. Tapping a badge opens GiveBadgeActivity directly
 * when a team id is set; otherwise SelectBadgeMemberActivity opens first, and its result then
 * opens GiveBadgeActivity. A badge given there leads to SuccessBadgeActivity. The id setters need
 * to run before a badge is tapped, since the click and result handlers read those fields.
 */
package app.badge.ui;

import android.annotation.SuppressLint;
import androidx.activity.result.contract.ActivityResultContracts;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.badge.GiveBadgeActivity;
import com.brilalor.android.app.badge.SelectBadgeMemberActivity;
import com.brilalor.android.app.badge.SuccessBadgeActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.HeaderGridView;

import java.util.HashMap;
import java.util.List;

import app.board.BadgeRequest;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import dialog.AlertDialogBuilder;
import app.model.Tag;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;

public class GiveBadgeFragment extends base.BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Kept so that populateBadges can read the fetched badges from the same request that ran.
   */
  private BadgeRequest badgeService;
  private HeaderGridView gridView = null;
  private BadgeListAdapter badgeAdapter;
  /**
   * Built once and reused for every fetch, including refreshes.
   */
  private EmptyResponseListener fetchCallback;
  private SwipeRefreshLayout refreshLayout;
  private ActivityResultLauncher<Intent> giveBadgeLauncher;
  private ActivityResultLauncher<Intent> successLauncher;
  private ActivityResultLauncher<Intent> selectMemberLauncher;
  private List<Tag> badges;
  /**
   * Set on tap and read again in onSelectMemberResult, so the chosen badge survives the trip
   * through the member picker.
   */
  private Tag selectedBadge;

  private int userId;
  /**
   * A teamId of 0 is the no-team case: taps go through the member picker, and the screen stays
   * open after success.
   */
  private int actionItemId;
  private int teamId;

  static void onFetchSuccess(final GiveBadgeFragment parent) {
    parent.onBadgesFetched();
  }

  static void onFetchFailure(final GiveBadgeFragment parent) {
    parent.onBadgesFetchFailed();
  }

  private void fetchBadges(final boolean fetchFromNetwork) {
    badgeService = (BadgeRequest) DataFactory.getInstance(
            DataFactory.DataType.BADGE);

    // The second part, "fetch_badge", is what onSuccess and onError compare against to recognise
    // this request.
    CompositeKey compositeKey =
            new CompositeKey("type_badge", "fetch_badge");
    final HashMap<String, Object> params = new HashMap<>();

    badgeService.setParams(params);
    badgeService.setKey(compositeKey);

    if (fetchCallback == null) {
      createFetchCallback();
    }
    badgeService.setListener(fetchCallback);
    // Pull-to-refresh passes true; the first load in onViewCreated passes false.
    badgeService.execute(fetchFromNetwork);
  }

  private void createFetchCallback() {
    fetchCallback = new EmptyResponseListener() {
      private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }

      private void showNetworkErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
            .setMessage(R.string.text_message_check_internet)
            .setPositiveButton((dialog, which) -> dismissDialog(dialog, which));

        dialogBuilder.show();
      }

      @Override
      public void onSuccess(Object response) {

        // The success payload is cast to CompositeKey, so any other type throws ClassCastException
        // here.
        CompositeKey caller = (CompositeKey) response;

        if ("fetch_badge".equals(caller.getSecond())) {
          onFetchSuccess(GiveBadgeFragment.this);
        }
        // Progress is hidden after every success, whatever the key.
        hideProgress();
      }

      @Override
      public void onCancel() {
        showProgress();
      }

      @Override
      public void onError(ErrorInfo error, Object referer) {
        boolean isNetworkError = DialogUtils.isNetworkError(error);
        // When isAdded() is false, the error is dropped and hideProgress is not called.
        if (isAdded()) {
          if (isNetworkError) {
            // A network error shows only this dialog and never the fetch-failure dialog; it is
            // checked before the key.
            requireActivity().runOnUiThread(this::showNetworkErrorDialog);

          } else if (referer instanceof CompositeKey
              && "fetch_badge".equals(((CompositeKey) referer).getSecond())) {
            onFetchFailure(GiveBadgeFragment.this);
          }
          hideProgress();
        }
      }

      @Override
      public void onRetry() {
        // Runs only while attached, and the host is cast to WBSuperActivity.
        if (getActivity() != null) {
          ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
        }
      }
    };
  }

  @Override
  public void onRefresh() {
    fetchBadges(true);
    // The spinner stops right after the request starts, not when its result arrives.
    refreshLayout.setRefreshing(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle bundle) {
    View root = super.onCreateView(inflater, container, bundle);

    setContentLayout(R.layout.fragment_give_badge);

    return root;
  }

  public void setActionItemId(int actionItemId) {
    this.actionItemId = actionItemId;
  }

  public void setBadges(List<Tag> badges) {
    this.badges = badges;
  }

  public void setTeamId(int teamId) {
    this.teamId = teamId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  @SuppressLint("InflateParams")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    BrilaLorApplication.trackScreen("Give Badge");

    View headerView = requireActivity().getLayoutInflater().inflate(
        R.layout.list_view_header_badges, null);
    gridView = view.findViewById(R.id.gridView);
    refreshLayout = view.findViewById(R.id.badgeSwipeRefresh);
    refreshLayout.setOnRefreshListener(this);
    // The header is added before any adapter exists; populateBadges sets the adapter later.
    gridView.addHeaderView(headerView);

    fetchBadges(false);

    gridView.setOnItemClickListener(this::onBadgeItemClick);
    // Registration happens here, before the fragment starts, as registerForActivityResult
    // requires; the launchers are used only after a tap.
    registerGiveBadgeLauncher();
    registerSuccessLauncher();
    registerSelectMemberLauncher();
  }

  private void onBadgeItemClick(final AdapterView<?> adapterView,
      final View view, final int index, final long l) {

    // Only rows with an id other than -1 are handled. BadgeListAdapter ids equal positions, so l
    // indexes badges directly; for example, id 3 picks badges.get(3).
    if (l != -1) {
      selectedBadge = badges.get((int) l);
      // Without a team the member has to be picked first
      if (teamId == 0) {
        Intent intent = new Intent(getActivity(), SelectBadgeMemberActivity.class);
        // Only the origin index goes to the picker; the badge waits in selectedBadge.
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        selectMemberLauncher.launch(intent);
      } else {

        Intent intent = new Intent(getActivity(), GiveBadgeActivity.class);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        intent.putExtra("user_id", userId);
        intent.putExtra("team_id", teamId);
        // actionItemId is sent as its setter left it, or 0 if the setter never ran.
        intent.putExtra("action_item_id", actionItemId);
        intent.putExtra("badge_object", selectedBadge);

        giveBadgeLauncher.launch(intent);
      }
    }
  }

  private void registerGiveBadgeLauncher() {
    giveBadgeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        this::onGiveBadgeResult);
  }

  /**
   * Any other result code, such as a cancel, leaves the grid as it is.
   */
  private void onGiveBadgeResult(final ActivityResult activityResult) {
    // 210: the badge was given in GiveBadgeActivity
    if (activityResult.getResultCode() == 210) {
      Intent intent = new Intent(getActivity(), SuccessBadgeActivity.class);
      intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
      successLauncher.launch(intent);
    }
  }

  private void registerSelectMemberLauncher() {
    selectMemberLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onSelectMemberResult);
  }

  private void onSelectMemberResult(final ActivityResult result) {
    // 212: a member was picked in SelectBadgeMemberActivity
    if (result.getResultCode() == 212) {
      Intent intent = result.getData();
      if (intent != null) {
        // Falls back to 0 when the picker returned no user_id. Unlike the direct path, team and
        // action item ids are not passed.
        int memberId = intent.getIntExtra("user_id", 0);
        Intent giveBadgeIntent = new Intent(getActivity(), GiveBadgeActivity.class);
        giveBadgeIntent.putExtra("user_id", memberId);
        giveBadgeIntent.putExtra("badge_object", selectedBadge);
        giveBadgeIntent.putExtra("from_index",
            ((WBSuperActivity) requireActivity()).getFromIndex());
        giveBadgeLauncher.launch(giveBadgeIntent);
      }
    }
  }

  private void registerSuccessLauncher() {
    successLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        this::onSuccessResult);
  }

  /**
   * After the success screen returns 209, the host activity finishes only when a team was
   * set. With no team, the grid stays open so another badge can be given.
   */
  private void onSuccessResult(final ActivityResult activityResult) {
    if (activityResult.getResultCode() == 209) {
      if(teamId != 0){
        requireActivity().finish();
      }
    }
  }

  /**
   * Skipped when the fragment is detached, since requireActivity would throw.
   */
  private void onBadgesFetched() {
    if (isAdded()) {
      requireActivity().runOnUiThread(GiveBadgeFragment.this::populateBadges);
    }
  }

  private void onBadgesFetchFailed() {
    requireActivity().runOnUiThread(GiveBadgeFragment.this::showFetchError);
  }

  /**
   * Reads the badges stored on the request and builds a new adapter over them each time, replacing
   * any earlier one.
   */
  private void populateBadges() {
    if (badgeService != null) {
      List<Tag> fetched = badgeService.getBadges();

      // A null or empty result sets no adapter on the grid and keeps the shown list.
      if (fetched != null && !fetched.isEmpty()) {
        setBadges(fetched);
        badgeAdapter = new BadgeListAdapter(getActivity(), this.badges);
        gridView.setAdapter(badgeAdapter);
      }
    }
  }

  /**
   * Same dialog pattern as the network error, but with the fetch-failure message.
   */
  private void showFetchError() {
    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
    dialogBuilder.setTitle(R.string.app_name)
        .setMessage(R.string.text_message_badges_fetch_error)
        .setPositiveButton(GiveBadgeFragment::dismissDialog);

    dialogBuilder.show();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
