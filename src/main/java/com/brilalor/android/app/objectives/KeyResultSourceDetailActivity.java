/*
 * Lists the sources that feed one key result, loaded through a KeyResultController that reports
 * back through the DataListener methods. From the list the user can update the key result, ping a
 * source's owner or open a source. onCreate reads the intent extras, builds the views and the
 * controller, and starts the first fetch; onResult and onFailure then route each response by its
 * CompositeKey action. An update that returns RESULT_OK triggers a refetch and sets
 * sourcesChanged, which makes back navigation return RESULT_OK. Tapping a group source instead
 * closes this screen and returns that member's id, name and image.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;

import app.callback.ErrorInfo;
import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataListener;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.List;

public class KeyResultSourceDetailActivity extends WBSuperActivity implements
        MultiTypeAdapter.ItemClickListener2,
        SwipeRefreshLayout.OnRefreshListener, DataListener {

   private SwipeRefreshLayout swipeRefresh;
   private KeyResultController sourcesPresenter;
   private TextView emptyMessage;
   private TextView cascadePendingText;
   private RecyclerView sourcesRecyclerView;
   private MultiTypeAdapter sourcesAdapter;
   private String krTitle;
   private String metricId;
   private int krType;
   /**
    * The pending count taken from the intent. The pending text is shown only when this count is
    * nonzero and the controller has a next page.
    */
   private int cascadePendingNumber;
   /**
    * Stored when the ping is tapped, so the success toast can name the user once the ping_metric
    * response arrives.
    */
   private String pingUserName;
   private boolean sourcesChanged;
   private ActivityResultLauncher<Intent> activityLauncher;

   private void readIntentExtras() {
      if (getIntent() != null) {
         metricId = getIntent().getStringExtra("metric_id");
         krType = getIntent().getIntExtra("kr_type", 0);
         krTitle = getIntent().getStringExtra("kr_title");
         cascadePendingNumber = getIntent().getIntExtra("cascade_pending_number", 0);
      }
   }

   private void initViews() {
      swipeRefresh = findViewById(R.id.swipe_refresh_layout);
      swipeRefresh.setOnRefreshListener(this);
      TextView krHeading = findViewById(R.id.kr_heading);
      krHeading.setText(krTitle);
      cascadePendingText = findViewById(R.id.cascade_pending_text);
      emptyMessage = findViewById(R.id.empty_list_message);
      sourcesRecyclerView = findViewById(R.id.sources_recycler_view);
      DividerItemDecoration dkeyManager = new DividerItemDecoration(this,
              1, ContextCompat.getDrawable(this,
              R.drawable.list_divider_smaller));
      sourcesRecyclerView.addItemDecoration(dkeyManager);
      LinearLayoutManager llm1 = new LinearLayoutManager(
              AppHolder.getInstance().getApplication());
      sourcesRecyclerView.setLayoutManager(llm1);
   }

   /**
    * Only a RESULT_OK return refetches the sources and marks them as changed; any other result
    * leaves the list as it is.
    */
   private void onKeyResultUpdated(ActivityResult result) {
      if (result.getResultCode() == RESULT_OK) {
         sourcesChanged = true;
         sourcesPresenter.fetchKeyResultSources(metricId, krType);
      }
   }

   /**
    * The first non-empty list creates and attaches the adapter, and later lists replace its items.
    * A null or empty list shows the empty message instead.
    */
   private void showSources(List<ListItem> sourceList) {
      if (sourceList != null && !sourceList.isEmpty()) {
         emptyMessage.setVisibility(View.GONE);
         sourcesRecyclerView.setVisibility(View.VISIBLE);
         if (sourcesAdapter == null) {
            sourcesAdapter = new MultiTypeAdapter(this, this);
            sourcesRecyclerView.setAdapter(sourcesAdapter);
         }
         sourcesAdapter.setItems(sourceList);
         sourcesAdapter.notifyDataSetChanged();
      } else {
         emptyMessage.setVisibility(View.VISIBLE);
         sourcesRecyclerView.setVisibility(View.GONE);
      }
      // The pending text hides the empty message. The pending count is formatted into the string
      // resource, and the controller's next-page string is appended after it.
      if (!TextUtils.isEmpty(sourcesPresenter.getNextPage()) && cascadePendingNumber != 0) {
         emptyMessage.setVisibility(View.GONE);
         cascadePendingText.setVisibility(View.VISIBLE);
         cascadePendingText.setText(String.format("%s%s",
                 String.format(getString(R.string.cascade_source_details_pending_text), cascadePendingNumber),
                 sourcesPresenter.getNextPage()));
      } else {
         cascadePendingText.setVisibility(View.GONE);
      }

   }

   private void registerResultLauncher() {
      // Registered while onCreate is still running, before the activity starts, as the activity
      // result API requires.
      activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onKeyResultUpdated);
   }


   private void setupToolbar() {
      initToolbar();
      setToolbarTitle(getString(R.string.view_key_result));
   }

   @Override
   public void onRefresh() {
      sourcesPresenter.fetchKeyResultSources(metricId, krType);
      // The spinner is cleared as soon as the fetch is requested, not when the result arrives.
      swipeRefresh.setRefreshing(false);
   }

   @Override
   public void onBackPressed() {
      if (sourcesChanged) {
         setResult(RESULT_OK);
      }
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentLayout(R.layout.activity_kr_source_details);
      setupToolbar();
      readIntentExtras();
      initViews();
      sourcesPresenter = new KeyResultController(this);
      sourcesPresenter.fetchKeyResultSources(metricId, krType);
      registerResultLauncher();
   }

   @SuppressLint("NotifyDataSetChanged")
   private void loadSources() {
      // The sources are read on the calling thread and then shown on the UI thread.
      List<ListItem> sourceList = sourcesPresenter.getSources();
      runOnUiThread(() -> showSources(sourceList));
   }

   @Override
   public void onResult(Object tag) {
      if (tag instanceof CompositeKey) {
         String action = ((CompositeKey) tag).getSecond();
         switch (action) {
            case "fetch_mit_kr_source":
            case "fetch_ws_kr_source":
            case "fetch_group_kr_source":
            case "fetch_cascade_kr_source":
               loadSources();
               break;
            case "ping_metric":
               showToastAsync(String.format(getString(R.string.ping_success_message), pingUserName), Toast.LENGTH_LONG);
               break;
         }
      }
      hideProgress();
   }

   @Override
   public void onCancel() {
      showProgress();
   }

   @Override
   public void onFailure(ErrorInfo errorType, Object tag) {
      if (DialogUtils.isNetworkError(errorType)) {
         showMessageDialogAsync(getString(R.string.text_message_check_internet));
      } else if (tag instanceof CompositeKey) {
         String action = ((CompositeKey) tag).getSecond();
         switch (action) {
            case "fetch_mit_kr_source":
            case "fetch_ws_kr_source":
            case "fetch_group_kr_source":
            case "fetch_cascade_kr_source":
               showMessageDialogAsync(getString(R.string.fetch_sources_error));
               break;
            case "ping_metric":
               showMessageDialogAsync(getString(R.string.send_key_result_ping_error));
               break;
         }
      }
      hideProgress();
   }

   @Override
   public void onFinish() {
      showUnauthorisedDialogAsync();
   }

   /**
    * The button ids are checked first, so an update, ping or owner-image tap works the same for
    * every kind of source. Otherwise the kind of row is found by comparing getPriority with the
    * ItemType ordinals. getUnit serves as the user id for both the ping and the profile.
    */
   @Override
   public void onItemClick(BaseViewHolder holder,
                 ListItem viewType,
                 int actionSource, View view) {
      if (viewType instanceof KeyResultItem) {
         KeyResultItem item = (KeyResultItem) viewType;
         Intent intent = null;
         boolean forResult = false;
         if (view.getId() == R.id.update_button) {
            intent = new Intent(this, KeyResultUpdateActivity.class);
            intent.putExtra("metric_id", metricId);
            // Only the update screen is opened for a result, so only it can trigger the refetch in
            // onKeyResultUpdated.
            forResult = true;
         } else if (view.getId() == R.id.ping_button) {
            pingUserName = item.getDescription();
            sourcesPresenter.pingMetric(metricId, item.getUnit());
         } else if (view.getId() == R.id.owner_image) {
            intent = new Intent(this, MemberProfileActivity.class);
            intent.putExtra("key_profile_id", item.getUnit());
         } else if (item.getPriority() == ListItem.ItemType.WS_KR_SOURCE.ordinal()) {
            intent = new Intent(this, ActionItemListActivity.class);
            intent.putExtra("launch_work_stream_ai_key", item.getSubtitle());
            intent.putExtra("launch_work_stream_name_key", item.getTitle());
         } else if (item.getPriority() == ListItem.ItemType.CASCADE_KR_SOURCE.ordinal()) {
            intent = new Intent(this, KeyResultActivity.class);
            // The cascade row's getDueDate value is passed on as the metric_id of the key result
            // to open.
            intent.putExtra("metric_id", item.getDueDate());
         } else if (item.getPriority() == ListItem.ItemType.GROUP_KR_SOURCE.ordinal()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_profile_id", item.getUnit());
            resultIntent.putExtra("user_name", item.getDescription());
            resultIntent.putExtra("user_image", item.getImageUrl());
            setResult(RESULT_OK, resultIntent);
            finish();
         }
         if (intent != null) {
            // Every intent launched from here carries from_index.
            intent.putExtra("from_index", getFromIndex());
            if (forResult)
               activityLauncher.launch(intent);
            else startActivity(intent);
         }

      }

   }
}
