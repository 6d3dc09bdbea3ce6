/*
 * Shows one user's objectives: a header with the user's name and picture, then a list that loads
 * more items as the user scrolls, with a promo block when there is nothing to show. The user id
 * comes from the arguments set by newInstance; onViewCreated starts the first load, and every load
 * goes through loadObjectives, which configures the loader and one reused callback. The
 * reloadRequested flag tells the callback whether a result is a first page, which binds header and
 * list, or a further page, which is appended. Pull-to-refresh and an OK result from the details
 * screen clear everything and load from the start.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import androidx.activity.result.contract.ActivityResultContracts;
import app.decor.SwipeObjectiveItem;
import dialog.AlertDialogBuilder;
import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.CompositeKey;
import app.request.AppHolder;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.ServerConfig;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;

public class UserObjectivesFragment extends BaseFragment
    implements MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  //members
  private ObjectivesLoader loader = null;
  private RecyclerView objectiveList = null;
  private MultiTypeAdapter adapter = null;
  private NetworkImageView userPic = null;
  private WBTextView userName = null;
  private SwipeRefreshLayout swipeRefresh = null;
  private String userId;
  private LinearLayout promoLayout;
  private RelativeLayout headerLayout;

  /**
   * Fires when the list nears its end; scrolling backwards does nothing.
   */
  private final EndlessScrollListener endlessScrollListener = new EndlessScrollListener(false) {
    @Override
    public void onLoadMore() {
      // The adapter exists only after a first load returned items, so an empty first result never
      // triggers paging.
      if (adapter != null) {
        // The placeholder row shown here is removed by the callback when the page arrives, fails
        // or is cancelled.
        adapter.addLoadingItem();
        // Marks this as a page load: the cache is bypassed and the result is appended instead of
        // rebinding the header.
        reloadRequested = true;
        loadObjectives(true);
      }
    }

    @Override
    public void onLoadPrevious() {
    }
  };

  /**
   * The id is kept in the arguments bundle under user_id, which the framework restores when it
   * recreates the fragment.
   */
  public static UserObjectivesFragment newInstance(String userId) {
    Bundle args = new Bundle();
    args.putString("user_id", userId);
    UserObjectivesFragment fragment = new UserObjectivesFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    setContentLayout(R.layout.fragment_objective);
    Bundle args = getArguments();
    if (args != null) {
      // userId stays null when no arguments were given and is still sent as the user_id parameter.
      userId = args.getString("user_id");
    }
    BrilaLorApplication.trackScreen("Objectives");
    BrilaLorApplication application = ((BrilaLorApplication) requireActivity().getApplication());
    UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_Objectives_View");
    // Views and the objectives list are set up only when the base class returned a view.
    if (v != null) {
      headerLayout = v.findViewById(R.id.header_layout);
      swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
      swipeRefresh.setOnRefreshListener(this);
      userPic = v.findViewById(R.id.userPic);
      userPic.setOnClickListener(this);
      userName = v.findViewById(R.id.userName);
      promoLayout = v.findViewById(R.id.promoLayoutWithSubscription);
      WBTextView linkText = v.findViewById(R.id.webAppLinkText);
      linkText.setOnClickListener(this);
      objectiveList = v.findViewById(R.id.myObjectiveList);
      // The same layout manager is handed to the scroll listener so both work on one list layout.
      LinearLayoutManager llm = new LinearLayoutManager(AppHolder.getInstance().getApplication());
      objectiveList.setLayoutManager(llm);
      objectiveList.addOnScrollListener(endlessScrollListener);
      endlessScrollListener.setLayoutManager(llm);
      objectives = new ArrayList<>();
    }
    return v;
  }

  /**
   * Accumulates every objective loaded since the last full reload; it is cleared on refresh and on
   * an OK return from details, and handed to the loader on each load.
   */
  private ArrayList<ListItem> objectives;
  /**
   * True only while a next-page load is pending; set by onLoadMore and cleared when that page
   * succeeds, fails or is cancelled, or when a full reload starts.
   */
  private boolean reloadRequested;
  /**
   * Created on the first load and reused for all later loads.
   */
  private ResponseListener fetchCallback;
  private ActivityResultLauncher<Intent> detailsLauncher;

  @Override
  public void onClick(View view) {
    int id = view.getId();
    Intent i = null;
    if (id == R.id.webAppLinkText) {
      Uri subscriptionLinkUri = Uri.parse(getString(R.string.okr_subscription_link));
      i = new Intent(Intent.ACTION_VIEW, subscriptionLinkUri);
    } else if (view.getTag() instanceof String
        && getActivity() instanceof UserObjectiveActivity
        && id == R.id.userPic) {
      // The picture opens the profile only after bindUserHeader has set the user's name as its
      // tag, and only inside UserObjectiveActivity; otherwise the click does nothing.
      i = new Intent(getActivity(), MemberProfileActivity.class);
      i.putExtra("key_profile_id", String.valueOf(view.getTag()));
      i.putExtra("from_index", ((UserObjectiveActivity) getActivity()).getFromIndex());
    }
    if (i != null) startActivity(i);
  }

  @Override
  public void onItemClick(BaseViewHolder holder, final ListItem item, final int position, View view) {
    // Every clicked item is expected to be a SwipeObjectiveItem. Any other type throws
    // ClassCastException here.
    SwipeObjectiveItem objectiveItem = (SwipeObjectiveItem) item;
    if (getActivity() != null && objectiveItem != null) {
      Intent intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
      intent.putExtra("objective_id", objectiveItem.getId());
      intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
      // detailsLauncher is registered in onViewCreated, before any row can be clicked; the details
      // screen's result comes back to onReturnResult.
      detailsLauncher.launch(intent);
    }
  }

  @Override
  public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // First load: with reloadRequested false the callback binds the header, the loader may use its
    // cache, and no progress indicator is requested.
    reloadRequested = false;
    loadObjectives(false);
    registerDetailsLauncher();
  }

  private void onReturnResult(ActivityResult result) {
    // Any other result, such as the user backing out, leaves the list as it is.
    if (result.getResultCode() == Activity.RESULT_OK) {
      // Same full reload as onRefresh, so the header is bound again and paging is re-enabled.
      reloadRequested = false;
      objectives.clear();
      if (adapter != null) adapter.clearItems();
      endlessScrollListener.setLoadingDisabled(false);
      loadObjectives(true);
    }
  }

  private void loadObjectives(boolean showProgressIndicator) {
    // The loader is fetched from DataFactory on every call; its result is read later through
    // loader.getTeamObjective().
    loader = (ObjectivesLoader) DataFactory.getInstance(DataFactory.DataType.OBJECTIVES);
    CompositeKey requestObject = new CompositeKey("objectives", "fetch_user_objectives");
    HashMap<String, Object> params = new HashMap<>();
    params.put("user_id", userId);
    loader.setParams(params);
    loader.setKey(requestObject);
    if (fetchCallback == null) {
      fetchCallback = createFetchCallback();
    }
    // The cache is skipped only for page loads; first loads and full reloads may be served from
    // cache.
    loader.setIgnoreCache(this.reloadRequested);
    // The loader receives the accumulated list, the same object this fragment clears and appends
    // to.
    loader.setGoalItems(this.objectives);
    loader.setListener(fetchCallback);
    loader.execute(showProgressIndicator);
  }

  @NonNull
  private EmptyResponseListener createFetchCallback() {
    return new EmptyResponseListener() {
      @Override
      public void onSuccess(Object requestObject) {
        // Results for other actions are skipped, but hideProgress() still runs.
        if ("fetch_user_objectives".equals(((CompositeKey) requestObject).getSecond())) {
          // UI work runs on the UI thread and is skipped when getActivity() returns null.
          if (getActivity() != null) getActivity().runOnUiThread(this::handleFetchSuccess);
        }
        hideProgress();
      }

      // A loaded next page is appended; otherwise the first load binds header and list.
      private void handleFetchSuccess() {
        // Page path: the placeholder from onLoadMore is removed before appending so new rows do
        // not land after it, then the scroll listener is re-armed for the next page.
        if (reloadRequested) {
          adapter.removeLastItem();
          displayFetchedObjectives();
          reloadRequested = false;
          endlessScrollListener.resetLoading();
        } else {
          // First-load path, also taken after refresh and after an OK return from details.
          bindUserAndObjectives();
        }
      }

      @Override
      public void onCancel() {
        // hideProgress() runs only when a first load is cancelled, not a page load.
        if (!reloadRequested) {
          hideProgress();
        } else if (getActivity() != null) {
          getActivity().runOnUiThread(this::recoverFromFailedPage);
        }
      }

      // Drops the loading row of a page that did not arrive and lets the scroll listener fire again.
      private void recoverFromFailedPage() {
        // Checked again on the UI thread because the flag may have changed since this was posted;
        // a first load has no placeholder to remove.
        if (reloadRequested) {
          if (adapter != null) adapter.removeLastItem();
          reloadRequested = false;
          endlessScrollListener.resetLoading();
        }
      }

      @Override
      public void onError(ErrorInfo errorInfo, Object requestObj) {
        // Checked first so a network failure shows the connectivity dialog instead of the fetch
        // error.
        boolean networkError = DialogUtils.isNetworkError(errorInfo);
        if (getActivity() != null) {
          // Runs for every error and acts only when a page load was pending.
          getActivity().runOnUiThread(this::recoverFromFailedPage);
          if (networkError) {
            getActivity().runOnUiThread(this::showNetworkErrorDialog);
          } else if (requestObj instanceof CompositeKey
              && "fetch_user_objectives".equals(((CompositeKey) requestObj).getSecond())) {
            getActivity().runOnUiThread(this::showFetchErrorDialog);
          }
        }
        // Runs even when getActivity() is null, so the progress indicator is cleared either way.
        hideProgress();
      }

      @Override
      public void onRetry() {
        // Asks the host activity to show its unauthorised dialog; does nothing when the fragment
        // is detached.
        if (getActivity() != null) ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
      }

      private void showNetworkErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder
            .setTitle(R.string.app_name)
            .setMessage(R.string.text_message_check_internet)
            .setPositiveButton(this::dismissDialog);
        dialogBuilder.show();
      }

      private void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }

      private void showFetchErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder
            .setTitle(R.string.app_name)
            .setMessage(R.string.fetch_my_objectives_error)
            .setPositiveButton(this::dismissFetchErrorDialog);
        dialogBuilder.show();
      }

      private void dismissFetchErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
  }

  @SuppressLint("NotifyDataSetChanged")
  private void displayFetchedObjectives() {
    // An empty objectives list in the page turns paging off until the next full reload; null data
    // changes nothing.
    ObjectiveListData data = loader.getTeamObjective();
    if (getActivity() != null && data != null) {
      ArrayList<ListItem> newObjectives = data.getObjectives();
      if (newObjectives != null && newObjectives.size() > 0) {
        objectives.addAll(newObjectives);
        objectiveList.setVisibility(View.VISIBLE);
        adapter.appendItems(newObjectives);
        adapter.notifyDataSetChanged();
      } else {
        endlessScrollListener.setLoadingDisabled(true);
      }
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  private void bindUserAndObjectives() {
    ObjectiveListData data = loader.getTeamObjective();
    if (getActivity() != null) {
      if (data != null) {
        bindUserHeader(data);
        ArrayList<ListItem> newObjectives = data.getObjectives();
        if (newObjectives != null && newObjectives.size() > 0) {
          objectives.addAll(newObjectives);
          promoLayout.setVisibility(View.GONE);
          objectiveList.setVisibility(View.VISIBLE);
          // The adapter is created once, on the first non-empty result, and reused by later
          // reloads, which clear it first.
          if (adapter == null) {
            adapter = new MultiTypeAdapter(getActivity(), this);
            objectiveList.setAdapter(adapter);
          }
          adapter.appendItems(newObjectives);
          adapter.notifyDataSetChanged();
        } else {
          // The header was already bound above, so an empty list still shows the user; only null
          // data leaves the header unbound.
          showEmptyState();
        }
      } else {
        showEmptyState();
      }
    }
  }

  private void bindUserHeader(ObjectiveListData data) {
    headerLayout.setVisibility(View.VISIBLE);
    userName.setText(data.getDescription());
    int defaultUserPicId = BrilaLorApplication.getDefaultImageResId(data.getDescription());
    userPic.setBackgroundColor(Color.WHITE);
    // -1 means no default image for this description, so the view keeps whatever default it
    // already had.
    if (defaultUserPicId != -1) {
      userPic.setDefaultImageResId(defaultUserPicId);
    }
    String userPicUrl = data.getImageUrl();
    // Relative picture paths are resolved against the server base URL.
    if (!TextUtils.isEmpty(userPicUrl) && !userPicUrl.contains("http")) {
      userPicUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), userPicUrl);
    }
    // onClick passes this tag to the profile screen as key_profile_id.
    userPic.setTag(data.getName());
    ImageLoader.getInstance().loadImage(userPicUrl, userPic);
  }

  private void showEmptyState() {
    promoLayout.setVisibility(View.VISIBLE);
    objectiveList.setVisibility(View.GONE);
  }

  @Override
  public void onRefresh() {
    // Clearing the flag makes the result take the first-load path and rebind the header; clearing
    // objectives and adapter items keeps rows from being added twice.
    reloadRequested = false;
    objectives.clear();
    if (adapter != null) adapter.clearItems();
    endlessScrollListener.setLoadingDisabled(false);
    loadObjectives(true);
    // The swipe spinner stops at once; progress is left to the loader, which was asked to show an
    // indicator.
    swipeRefresh.setRefreshing(false);
  }

  private void registerDetailsLauncher() {
    // registerForActivityResult must run before the fragment is started, which onViewCreated
    // satisfies.
    detailsLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onReturnResult);
  }
}
