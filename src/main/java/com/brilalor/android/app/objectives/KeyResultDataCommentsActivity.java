/*
 * Shows a key result's comments in a paged list and lets the user delete comments and toggle emoji
 * reactions. Every network call goes through one ObjectiveRequest and one listener from
 * createRequestCallback, which routes each response by its CompositeKey action to show the first
 * page, append a further page, remove the deleted row or report a reaction error. onCreate reads
 * the metric id and builds the current user's entry, then initViews sets up the list and starts
 * the first fetch. Once a comment has been deleted, back navigation returns RESULT_OK.
 */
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

public class KeyResultDataCommentsActivity extends WBSuperActivity implements
        MultiTypeAdapter.ItemClickListener2, ReactionSheet.OnReactionListener, RefreshCallback {

   private RecyclerView commentsRecyclerView;
   private TextView emptyView;
   private ObjectiveRequest keyResultRequest;
   private ResponseListener requestListener;
   /**
    * Starts at the metric's child count in initViews and is sent as the offset of every fetch.
    */
   private int commentOffset;
   /**
    * Holds the comment rows in the same order as the adapter, because reaction clicks and deletes
    * look rows up by adapter position. Every change must be made to both lists.
    */
   private List<ListItem> comments;
   /**
    * Stays -1 while no delete is pending. onItemClick sets it, and removeSelectedComment clears it
    * once the delete response is handled.
    */
   private int deletingPosition = -1;
   private MultiTypeAdapter commentsAdapter;
   private TaskItem currentUser;
   /**
    * Set after a successful delete so that onBackPressed reports RESULT_OK.
    */
   private boolean commentDeleted;
   /**
    * Set to true only in onCreate. After a load-more or a reaction clears it, later deletes and
    * fetches also run without the progress dialog.
    */
   private boolean showProgressOnRequest = true;
   /**
    * True while a further-page fetch is pending. It decides whether the result is appended and
    * whether a trailing loading row has to be removed.
    */
   private boolean loadingMore = false;
   private String metricId;
   private BrilaLorApplication app;
   private int userId;
   /**
    * onLoadMore appends a loading row and sets loadingMore, so the next fetch result is appended
    * instead of replacing the list. It clears showProgressOnRequest so no progress dialog is shown.
    */
   private final EndlessScrollListener scrollListener = new EndlessScrollListener(true) {
      @Override
      public void onLoadMore() {
         if (commentsAdapter != null) {
            commentsAdapter.addLoadingItem();
            loadingMore = true;
            showProgressOnRequest = false;
            fetchMetricComments();
         }
      }

      @Override
      public void onLoadPrevious() {

      }
   };
   private void deleteComment(String commentId) {
      // The deletion event is logged before the request is sent, so it is recorded whatever the
      // outcome.
      UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_KR_COMMENT_DELETED");
      if (keyResultRequest == null) {
         // keyResultRequest and requestListener are shared by the delete, fetch and reaction
         // requests. The response handler tells them apart only by the CompositeKey's second part.
         keyResultRequest = (ObjectiveRequest) DataFactory.getInstance(
                 DataFactory.DataType.KEY_RESULT);
      }
      CompositeKey compositeKey = new CompositeKey("metric",
              "delete_comment");
      HashMap<String, Object> params = new HashMap<>();
      params.put("comment_id", commentId);
      keyResultRequest.setParams(params);
      keyResultRequest.setKey(compositeKey);
      if (requestListener == null)
         requestListener = createRequestCallback();
      keyResultRequest.setListener(requestListener);
      keyResultRequest.execute(true);
   }

   private void readIntentExtras() {
      if (getIntent() != null) {
         metricId = getIntent().getStringExtra("metric_id");
      }
   }


   /**
    * Requests one page of comments for metricId, starting at commentOffset. The first page and
    * further pages use this same call, and the callback tells them apart through loadingMore.
    */
   private void fetchMetricComments() {
      if (keyResultRequest == null) {
         keyResultRequest = (ObjectiveRequest) DataFactory.getInstance(
                 DataFactory.DataType.KEY_RESULT);
      }
      CompositeKey compositeKey = new CompositeKey("metric",
              "fetch_metric_comments");
      HashMap<String, Object> params = new HashMap<>();
      params.put("metric_id", metricId);
      keyResultRequest.setParams(params);
      keyResultRequest.setKey(compositeKey);
      if (requestListener == null)
         requestListener = createRequestCallback();
      // The paging offset counts the comments already held: it grows on every page loaded and
      // drops by one per successful delete.
      keyResultRequest.setOffset(commentOffset);
      keyResultRequest.setListener(requestListener);
      keyResultRequest.execute(true);
   }


   /**
    * Built once and stored in requestListener, so a single instance serves the delete, fetch and
    * reaction responses.
    */
   private EmptyResponseListener createRequestCallback() {
      return new EmptyResponseListener() {
         @Override
         public void onSuccess(Object tag) {
            // Progress is hidden for every successful action before the action is dispatched.
            hideProgress();
            String action = ((CompositeKey) tag).getSecond();
            if ("delete_comment".equals(action)) {
               // The removal and the fetch handling both post to the UI thread before they touch
               // the adapter or the views.
               runRemoveComment();
            } else if ("kr_comments_reactions".equals(action)) {
               // A reaction response can succeed yet carry a message in getReactionsError; the
               // dialog is shown only when that message is non-empty.
               if (!TextUtils.isEmpty(keyResultRequest.getReactionsError())) {
                  showMessageDialogAsync(keyResultRequest.getReactionsError());
               }
            } else if ("fetch_metric_comments"
                    .equals(action)) {
               runOnUiThread(() -> onMetricCommentsFetched());
            }
         }

         // For a further page, removes the loading row that onLoadMore added, appends the page and
         // resets the scroll listener so the next page can trigger. Any other fetch result is
         // handled as the first page.
         private void onMetricCommentsFetched() {
            if (loadingMore) {
               commentsAdapter.removeLastItem();
               appendComments();
               loadingMore = false;
               scrollListener.resetLoading();
            } else {
               showCommentsResult();
            }
         }

         @Override
         public void onStart() {
            // Only requests made while showProgressOnRequest is true show the progress dialog.
            // Load-more and reactions clear it.
            if (showProgressOnRequest) {
               showProgress();
            }
         }

         @Override
         public void onCancel() {
            hideProgress();
         }

         @Override
         public void onError(ErrorInfo errorType, Object tag) {
            // A failed further page drops its loading row so a later scroll can ask again.
            runOnUiThread(() -> {
               if (loadingMore) {
                  commentsAdapter.removeLastItem();
                  loadingMore = false;
                  scrollListener.resetLoading();
               }
            });
            // A network error takes priority over the messages for each action. Any other error
            // whose tag or action is not matched shows nothing but still hides progress.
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

      emptyView = findViewById(R.id.empty_view);


      commentsRecyclerView = findViewById(R.id.metricDataCommentRecyclerView);

      LinearLayoutManager llm = new LinearLayoutManager(
              AppHolder.getInstance().getApplication());
      commentsRecyclerView.setLayoutManager(llm);

      DividerItemDecoration dKeyManager = new DividerItemDecoration(this,
              1, ContextCompat.getDrawable(this,
              R.drawable.list_divider_kr_comment));
      commentsRecyclerView.addItemDecoration(dKeyManager);


      commentsRecyclerView.addOnScrollListener(scrollListener);
      scrollListener.setLayoutManager(llm);

      commentsAdapter = new MultiTypeAdapter(this, this, this, currentUser);
      commentsAdapter.setItemIds(app.getReactionTypes());

      commentsRecyclerView.setAdapter(commentsAdapter);
      commentsAdapter.setCallback(this);
      keyResultRequest = (ObjectiveRequest) DataFactory.getInstance(
              DataFactory.DataType.KEY_RESULT);
      if (keyResultRequest != null) {
         // The first page is loaded only when the request already holds a metric, because its
         // child count sets the starting offset. For example, a metric with 3 children starts
         // paging at offset 3.
         GoalDetail myGoal = keyResultRequest.getMetric();
         if (myGoal != null) {
            commentOffset = myGoal.getChildren().size();
            fetchMetricComments();
         }
      }
   }

   private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   /**
    * Runs on the UI thread after a delete request succeeds. An empty getDeleteError means the
    * server removed the comment; otherwise the error is shown in a dialog with a dismiss button.
    * deletingPosition is cleared in both cases.
    */
   private void removeSelectedComment() {
      if (TextUtils.isEmpty(keyResultRequest.getDeleteError())) {
         if (comments != null && comments.size() > 0) {
            // For example, after 20 comments have been held, the offset becomes 19, so the next
            // page starts at the comment that moved up into the freed slot.
            commentOffset--;
            // Removes by index. deletingPosition holds the clicked row position, so it must still
            // match both comments and the adapter.
            comments.remove(deletingPosition);
            commentsAdapter.removeItemSilently(deletingPosition);
            commentsAdapter.notifyDataSetChanged();
            commentDeleted = true;
         }
      } else {
         AlertDialogBuilder builder = new AlertDialogBuilder(this);
         builder.setTitle(R.string.app_name)
                 .setMessage(keyResultRequest.getDeleteError())
                 .setPositiveButton(KeyResultDataCommentsActivity::dismissDialog);
         builder.show();
      }
      deletingPosition = -1;
   }

   /**
    * Adds a further page to both comments and the adapter and advances the offset. A null or empty
    * page disables loading, so scrolling to the end stops sending requests.
    */
   @SuppressLint("NotifyDataSetChanged")
   private void appendComments() {
      List<ListItem> results = keyResultRequest.getComments();
      if (results != null && results.size() > 0) {
         commentOffset += results.size();
         comments.addAll(results);
         commentsAdapter.appendItems(results);
         commentsAdapter.notifyDataSetChanged();
      } else {
         scrollListener.setLoadingDisabled(true);
      }
   }

   /**
    * Sends a reaction toggle that onReactionClick has already applied to the row: action 1 adds
    * the emoji and action 2 removes it. The item is handed to the request as its reactions holder.
    */
   private void sendReaction(ObjectiveDetail item, int actionType, int typeId) {
      if (keyResultRequest == null) {
         keyResultRequest = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
      }
      showProgressOnRequest = false;
      CompositeKey compositeKey = new CompositeKey("metric", "kr_comments_reactions");
      HashMap<String, Object> params = new HashMap<>();
      params.put("obj_id", item.getObjectId());
      params.put("obj_type", item.getObjectType());
      params.put("emoji_id", typeId);
      params.put("action", actionType);
      keyResultRequest.setParams(params);
      keyResultRequest.setKey(compositeKey);
      keyResultRequest.setReactionsHolder(item);

      if (requestListener == null)
         requestListener = createRequestCallback();
      keyResultRequest.setListener(requestListener);
      keyResultRequest.execute(true);
   }

   private void setupToolbar() {
      initToolbar();
      setToolbarTitle("Key Result Comments");
   }

   @Override
   public void onRefresh() {
      // Only logs the swipe; nothing is reloaded.
      UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_KR_COMMENT_SWIPE_USED", "direction", "LEFT");
   }

   @Override
   public void onReset() {

   }

   @Override
   public void onBackPressed() {
      if (commentDeleted) {
         setResult(RESULT_OK);
      }
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentLayout(R.layout.activity_metric_data_comments);
      // metricId has to be read before initViews, because the first fetch sends it.
      readIntentExtras();
      setupToolbar();
      loadingMore = false;
      showProgressOnRequest = true;
      // comments and the session fields must be set before initViews, which starts the first
      // fetch and passes currentUser and app's item ids to the adapter.
      comments = new ArrayList<>();
      app = (BrilaLorApplication) getApplication();
      userId = app.getUserInfo().getCode();
      // currentUser is the signed-in user's entry in reaction lists. Reaction toggling looks it up
      // there.
      currentUser = new TaskItem();
      currentUser.setUserId(userId);
      currentUser.setUserName(app.getUserInfo().getFullName());
      currentUser.setPicture(app.getUserInfo().getPhone());
      initViews();
   }

   @SuppressLint("NotifyDataSetChanged")
   private void runRemoveComment() {
      runOnUiThread(this::removeSelectedComment);
   }

   @SuppressLint("NotifyDataSetChanged")
   private void showCommentsResult() {
      List<ListItem> results = keyResultRequest.getComments();
      if (results != null && results.size() > 0) {
         commentsRecyclerView.setVisibility(View.VISIBLE);
         emptyView.setVisibility(View.GONE);

         commentOffset += results.size();
         comments.addAll(results);
         commentsAdapter.appendItems(results);
         commentsAdapter.notifyDataSetChanged();
      } else {
         commentsRecyclerView.setVisibility(View.GONE);
         emptyView.setVisibility(View.VISIBLE);
      }
   }


   @Override
   public void onItemClick(BaseViewHolder holder, ListItem viewType,
                 int actionSource, View view) {
      // Only taps on the delete area of a comment row act here, and actionSource is taken as that
      // row's position.
      if (viewType instanceof ObjectiveDetail && view.getId() == R.id.delete_layout) {
         ObjectiveDetail item = (ObjectiveDetail) viewType;
         // The row position is kept so the row can be removed once the delete succeeds.
         deletingPosition = actionSource;
         deleteComment(item.getCommentId());
      }

   }

   @Override
   public void onReactionClick(View view, int position, String v) {
      // Toggles the current user in the tapped emoji's reaction list, updates the row at once and
      // then sends the change. View ids map to type ids 1 to 5, and any other view leaves typeId
      // at -1, so nothing happens. If the user is not yet in the like list, they are added with
      // action 1. A second tap removes them with action 2, and the type's entry is dropped when
      // the list becomes empty.
      if (comments.get(position) instanceof ObjectiveDetail) {
         int id = view.getId();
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
         ObjectiveDetail item = (ObjectiveDetail) comments.get(position);
         TreeMap<Integer, List<TaskItem>> itemsMap = item.getItemsByPeriod();
         // Works on a copy of that type's list and then puts the copy back into the map. Finding
         // currentUser in the list depends on how TaskItem compares for equality.
         List<TaskItem> items = new ArrayList<>();
         if (typeId != -1) {
            if (itemsMap.size() > 0) {
               List<TaskItem> existing = itemsMap.get(typeId);
               if (existing != null) items.addAll(existing);
            }
            if (!items.contains(currentUser)) {
               items.add(currentUser);
               itemsMap.put(typeId, items);
               actionType = 1;
               UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_REACTION_ADDED", "source", "KR_DETAILS");
            } else {
               items.remove(currentUser);
               if (items.isEmpty()) {
                  itemsMap.remove(typeId);
               } else {
                  itemsMap.put(typeId, items);
               }
               UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_REACTION_DELETED", "source", "KR_DETAILS");
            }
            commentsAdapter.setItemAt(item, position);
            commentsAdapter.notifyItemChanged(position);
            sendReaction(item, actionType, typeId);
         }
      }

   }
}
