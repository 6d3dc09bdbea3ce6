package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.RefreshCallback;
import app.list.ReactionSheet;
import app.model.TaskItem;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists a metric's comments page by page and supports deleting and reacting to them. It returns
 * RESULT_OK on back once a comment was deleted.
 */
public class KeyResultDataCommentsActivity extends WBSuperActivity implements
        MultiTypeAdapter.ItemClickListener2, ReactionSheet.OnReactionListener, RefreshCallback {

   private RecyclerView b0;
   private TextView c0;
   private ObjectiveRequest d0;
   private ResponseListener e0;
   private int f0;
   private List<ListItem> g0;
   private int h0 = -1;
   private MultiTypeAdapter i0;
   private TaskItem j0;
   private boolean k0;
   private boolean l0 = true;
   private boolean m0 = false;
   private String n0;
   private BrilaLorApplication o0;
   private int p0;
   /**
    * onLoadMore appends a loading row and sets m0, so the next fetch result is appended instead of
    * replacing the list. It clears l0 so no progress dialog is shown.
    */
   private final EndlessScrollListener q0 = new EndlessScrollListener(true) {
      @Override
      public void onLoadMore() {
         if (i0 != null) {
            i0.addLoadingItem();
            m0 = true;
            l0 = false;
            fetchMetricComments();
         }
      }

      @Override
      public void onLoadPrevious() {

      }
   };
   private void deleteComment(String commentId) {
      UserApi.postUserEmail(p0, o0.getUserInfo().getDescription(), "A_KR_COMMENT_DELETED");
      if (d0 == null) {
         // d0 and e0 are shared by the delete, fetch and reaction requests. The response handler
         // tells them apart only by the CompositeKey's second part.
         d0 = (ObjectiveRequest) DataFactory.getInstance(
                 DataFactory.DataType.KEY_RESULT);
      }
      CompositeKey compositeKey = new CompositeKey("metric",
              "delete_comment");
      HashMap<String, Object> params = new HashMap<>();
      params.put("comment_id", commentId);
      d0.setParams(params);
      d0.setKey(compositeKey);
      if (e0 == null)
         e0 = createRequestCallback();
      d0.setListener(e0);
      d0.execute(true);
   }

   private void readIntentExtras() {
      if (getIntent() != null) {
         n0 = getIntent().getStringExtra("metric_id");
      }
   }


   private void fetchMetricComments() {
      if (d0 == null) {
         d0 = (ObjectiveRequest) DataFactory.getInstance(
                 DataFactory.DataType.KEY_RESULT);
      }
      CompositeKey compositeKey = new CompositeKey("metric",
              "fetch_metric_comments");
      HashMap<String, Object> params = new HashMap<>();
      params.put("metric_id", n0);
      d0.setParams(params);
      d0.setKey(compositeKey);
      if (e0 == null)
         e0 = createRequestCallback();
      // f0 is the paging offset. It counts the comments already held: it grows on every page
      // loaded and drops by one per successful delete.
      d0.setOffset(f0);
      d0.setListener(e0);
      d0.execute(true);
   }


   private EmptyResponseListener createRequestCallback() {
      return new EmptyResponseListener() {
         @Override
         public void onSuccess(Object tag) {
            hideProgress();
            // This cast assumes every success tag is a CompositeKey. onError checks the type
            // first.
            String action = ((CompositeKey) tag).getSecond();
            if ("delete_comment".equals(action)) {
               runRemoveComment();
            } else if ("kr_comments_reactions".equals(action)) {
               if (!TextUtils.isEmpty(d0.getReactionsError())) {
                  showMessageDialogAsync(d0.getReactionsError());
               }
            } else if ("fetch_metric_comments"
                    .equals(action)) {
               // List and adapter changes must run on the UI thread.
               runOnUiThread(() -> onMetricCommentsFetched());
            }
         }

         private void onMetricCommentsFetched() {
            if (m0) {
               // Removes the loading row added by onLoadMore before the new page is appended.
               // resetLoading then allows the next load-more.
               i0.removeLastItem();
               appendComments();
               m0 = false;
               q0.resetLoading();
            } else {
               showCommentsResult();
            }
         }

         @Override
         public void onCancel() {
            // Only requests made while l0 is true show the progress dialog. Load-more and
            // reactions clear it.
            if (l0) {
               showProgress();
            }
         }

         @Override
         public void onError(ErrorInfo errorType, Object tag) {
            // A failed further page drops its loading row so a later scroll can ask again.
            runOnUiThread(() -> {
               if (m0) {
                  i0.removeLastItem();
                  m0 = false;
                  q0.resetLoading();
               }
            });
            if (DialogUtils.isNetworkError(errorType)) {
               showMessageDialogAsync(getString(R.string.text_message_check_internet));
            } else if (tag instanceof CompositeKey) {
               String action = ((CompositeKey) tag).getSecond();
               if ("delete_comment".equals(action)) {
                  showMessageDialogAsync(getString(R.string.comment_delete_error));
               } else if ("kr_comments_reactions".equals(action) || "fetch_metric_comments"
                       .equals(action)) {
                  showMessageDialogAsync(getString(R.string.text_message_server_error));
               }
            }
            hideProgress();
         }

         @Override
         public void onRetry() {
            showUnauthorisedDialogAsync();
         }
      };
   }

   private void initViews() {

      c0 = findViewById(R.id.empty_view);


      b0 = findViewById(R.id.metricDataCommentRecyclerView);

      LinearLayoutManager llm = new LinearLayoutManager(
              AppHolder.getInstance().getApplication());
      b0.setLayoutManager(llm);

      DividerItemDecoration dKeyManager = new DividerItemDecoration(this,
              1, ContextCompat.getDrawable(this,
              R.drawable.list_divider_kr_comment));
      b0.addItemDecoration(dKeyManager);


      b0.addOnScrollListener(q0);
      q0.setLayoutManager(llm);

      i0 = new MultiTypeAdapter(this, this, this, j0);
      i0.setItemIds(o0.getReactionTypes());

      b0.setAdapter(i0);
      i0.setCallback(this);
      d0 = (ObjectiveRequest) DataFactory.getInstance(
              DataFactory.DataType.KEY_RESULT);
      if (d0 != null) {
         GoalDetail myGoal = d0.getMetric();
         if (myGoal != null) {
            // The first offset comes from the metric's children count. Nothing is fetched if the
            // request or the metric is absent.
            f0 = myGoal.getChildren().size();
            fetchMetricComments();
         }
      }
   }

   private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   private void removeSelectedComment() {
      // An empty delete error means the delete succeeded.
      if (TextUtils.isEmpty(d0.getDeleteError())) {
         if (g0 != null && g0.size() > 0) {
            f0--;
            // Removes by index. h0 holds the clicked row position, so it must still match both g0
            // and the adapter.
            g0.remove(h0);
            i0.removeItemSilently(h0);
            i0.notifyDataSetChanged();
            // Makes back return RESULT_OK.
            k0 = true;
         }
      } else {
         AlertDialogBuilder builder = new AlertDialogBuilder(this);
         builder.setTitle(R.string.app_name)
                 .setMessage(d0.getDeleteError())
                 .setPositiveButton(KeyResultDataCommentsActivity::dismissDialog);
         builder.show();
      }
      // The position is cleared whether the delete succeeded or failed.
      h0 = -1;
   }

   @SuppressLint("NotifyDataSetChanged")
   private void appendComments() {
      List<ListItem> results = d0.getComments();
      if (results != null && results.size() > 0) {
         f0 += results.size();
         g0.addAll(results);
         i0.appendItems(results);
         i0.notifyDataSetChanged();
      } else {
         // An empty page means the end of the list, so further load-more calls stop.
         q0.setLoadingDisabled(true);
      }
   }

   private void sendReaction(ObjectiveDetail item, int actionType, int typeId) {
      if (d0 == null) {
         d0 = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
      }
      // Reactions run without the progress dialog.
      l0 = false;
      CompositeKey compositeKey = new CompositeKey("metric", "kr_comments_reactions");
      HashMap<String, Object> params = new HashMap<>();
      params.put("obj_id", item.getStatus());
      params.put("obj_type", item.getOwnerName());
      params.put("emoji_id", typeId);
      params.put("action", actionType);
      d0.setParams(params);
      d0.setKey(compositeKey);
      d0.setReactionsHolder(item);

      if (e0 == null)
         e0 = createRequestCallback();
      d0.setListener(e0);
      d0.execute(true);
   }

   private void setupToolbar() {
      initToolbar();
      setToolbarTitle("Key Result Comments");
   }

   @Override
   public void onRefresh() {
      UserApi.postUserEmailField(p0, o0.getUserInfo().getDescription(), "A_KR_COMMENT_SWIPE_USED", "direction", "LEFT");
   }

   @Override
   public void onReset() {

   }

   @Override
   public void onBackPressed() {
      if (k0) {
         setResult(RESULT_OK);
      }
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentLayout(R.layout.activity_metric_data_comments);
      readIntentExtras();
      setupToolbar();
      m0 = false;
      l0 = true;
      // g0 and the session fields must be set before initViews, which starts the first fetch and
      // passes j0 and o0's item ids to the adapter.
      g0 = new ArrayList<>();
      o0 = (BrilaLorApplication) getApplication();
      p0 = o0.getUserInfo().getCode();
      // j0 stands for the signed-in user in reaction lists. Reaction toggling looks it up there.
      j0 = new TaskItem();
      j0.setUserId(p0);
      j0.setUserName(o0.getUserInfo().getFullName());
      j0.setPicture(o0.getUserInfo().getPhone());
      initViews();
   }

   @SuppressLint("NotifyDataSetChanged")
   private void runRemoveComment() {
      runOnUiThread(this::removeSelectedComment);
   }

   @SuppressLint("NotifyDataSetChanged")
   private void showCommentsResult() {
      List<ListItem> results = d0.getComments();
      if (results != null && results.size() > 0) {
         b0.setVisibility(View.VISIBLE);
         c0.setVisibility(View.GONE);

         f0 += results.size();
         g0.addAll(results);
         i0.appendItems(results);
         i0.notifyDataSetChanged();
      } else {
         b0.setVisibility(View.GONE);
         c0.setVisibility(View.VISIBLE);
      }
   }


   @Override
   public void onItemClick(BaseViewHolder holder, ListItem viewType,
                 int actionSource, View view) {
      if (viewType instanceof ObjectiveDetail && view.getId() == R.id.delete_layout) {
         ObjectiveDetail item = (ObjectiveDetail) viewType;
         // The row position is kept so the row can be removed once the delete succeeds. The item's
         // getDueDate value is sent as the comment id.
         h0 = actionSource;
         deleteComment(item.getDueDate());
      }

   }

   @Override
   public void onReactionClick(View view, int position, String v) {
      if (g0.get(position) instanceof ObjectiveDetail) {
         int id = view.getId();
         // actionType 1 adds a reaction and 2 removes one. typeId runs from 1 to 5 by button. An
         // unknown view id leaves -1, and nothing is sent.
         int actionType = 2;
         int typeId = -1;
         if (id == R.id.like_reaction) {
            typeId = 1;
         } else if (id == R.id.clap_reaction) {
            typeId = 2;
         } else if (id == R.id.party_reaction) {
            typeId = 3;
         } else if (id == R.id.heart_reaction) {
            typeId = 4;
         } else if (id == R.id.hundred_reaction) {
            typeId = 5;
         }
         ObjectiveDetail item = (ObjectiveDetail) g0.get(position);
         TreeMap<Integer, List<TaskItem>> itemsMap = item.getItemsByPeriod();
         // Works on a copy of the current list for this reaction, then writes it back.
         List<TaskItem> items = new ArrayList<>();
         if (typeId != -1) {
            if (itemsMap.size() > 0) {
               List<TaskItem> existing = itemsMap.get(typeId);
               if (existing != null) items.addAll(existing);
            }
            // Toggles the current user's reaction. The local map and row are updated before the
            // request is sent. contains and remove depend on TaskItem equality.
            if (!items.contains(j0)) {
               items.add(j0);
               itemsMap.put(typeId, items);
               actionType = 1;
               UserApi.postUserEmailField(p0, o0.getUserInfo().getDescription(), "A_REACTION_ADDED", "source", "KR_DETAILS");
            } else {
               items.remove(j0);
               if (items.isEmpty()) {
                  // An empty reaction list is removed from the map rather than kept as an empty
                  // entry.
                  itemsMap.remove(typeId);
               } else {
                  itemsMap.put(typeId, items);
               }
               UserApi.postUserEmailField(p0, o0.getUserInfo().getDescription(), "A_REACTION_DELETED", "source", "KR_DETAILS");
            }
            i0.setItemAt(item, position);
            i0.notifyItemChanged(position);
            sendReaction(item, actionType, typeId);
         }
      }

   }
}
