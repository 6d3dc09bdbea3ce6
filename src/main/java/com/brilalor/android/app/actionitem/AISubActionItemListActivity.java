package com.brilalor.android.app.actionitem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import ai.history.ListGroup;
import ai.history.SubActionItem;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.SwipeActionCallback;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.service.DataFactory;

import androidx.activity.result.contract.ActivityResultContracts;

import dialog.AlertDialogBuilder;

/**
 * Full-screen list of subactions (checklist items) for an action item.
 *
 * Receives 'action_item_id', 'mode', 'local_sub_ai_list',
 * 'is_for_uri_to_app_notification' and 'can_add' from the Intent. Lets the user
 * view, add (when can_add is true), check/uncheck, and delete subactions.
 * In update mode changes are saved to the server via the request layer; in
 * create mode they are kept locally. On back the activity returns RESULT_OK
 * with 'done_sub_ai_count' and 'total_sub_ai_count' extras when subactions
 * were changed on the server, otherwise with the local subaction list.
 */
public class AISubActionItemListActivity extends WBSuperActivity implements
        SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2 {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private String actionItemId;          // From Intent: 'action_item_id'
    private String mode;                  // "update_mode" = persisted, "create_mode" = local only

    private boolean forUriToAppNotification;

    private ActionItemRequest actionItemRequest;
    private ResponseListener responseListener;
    private MultiTypeAdapter adapter;
    private ActivityResultLauncher<Intent> detailsLauncher;

    // UI
    private WBTextView emptyListMessage;
    private WBEditText addSubAiEditText;

    // Data
    private ArrayList<ListItem> localSubActionItems;
    private int doneSubAiCount;
    private int totalSubAiCount;
    /**
     * Set only after a successful update, delete or add response. It decides which extras
     * onBackPressed returns.
     */
    private boolean subActionsChanged;
    private boolean canAdd;               // From Intent: 'can_add'

    // Swipe-to-delete tracking
    private int selectedPosition;

    /**
     * Deletes the subaction item from the server.
     */
    private void deleteSubActionItem(String subActionId) {
        // Every request takes a fresh controller from DataFactory and replaces actionItemRequest.
        // loadSubActionItems reads the checklist from whichever controller ran last.
        actionItemRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey keys = new CompositeKey("action_item", "delete_sub_ai");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("sub_ai_id", subActionId);
        parameters.put("ai_id", actionItemId);

        // Update data with request parameters
        actionItemRequest.setParams(parameters);

        // Set request key
        actionItemRequest.setKey(keys);

        // Register response listener
        if (responseListener == null)
            createResponseListener();
        actionItemRequest.setListener(responseListener);
        actionItemRequest.execute(true); // Execute request
    }

    /**
     * Reads extras from the launching intent.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            actionItemId = getIntent().getStringExtra("action_item_id");
            mode = getIntent().getStringExtra("mode");
            // This is an unchecked cast. A missing extra leaves the list null; only create mode
            // replaces it with an empty list.
            localSubActionItems = (ArrayList<ListItem>) getIntent().getSerializableExtra("local_sub_ai_list");
            forUriToAppNotification = getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);
            // A missing can_add extra allows adding, while a missing notification flag counts as
            // false.
            canAdd = getIntent().getBooleanExtra("can_add", true);
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before initViews looks up the swipe layout, list, empty
        // message and edit text.
        setContentLayout(com.brilalor.android.app.R.layout.activity_ai_sub_action_item_list);

        // Read intent extras
        readIntentExtras();

        // Initialize UI
        initViews();

        // Set up toolbar
        setupToolbar();

        // Check if this is for URI to app notification
        boolean isForUriToAppNotification = getIntent() != null &&
                getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);

        // Load data based on mode
        if (mode.equals("update_mode")) {
            // Update mode - fetch from server
            fetchSubActionItemsOnUiThread(isForUriToAppNotification);
        } else {
            // Create mode - use local data
            if (localSubActionItems == null) {
                // showSubActionItems is not called for a new empty list, so the empty message
                // keeps its layout visibility and no adapter exists until the first local add.
                localSubActionItems = new ArrayList<>();
            } else {
                showSubActionItems();
            }
            // Pull-to-refresh is turned off because local items have nothing on the server to
            // re-fetch.
            swipeRefreshLayout.setEnabled(false);
        }

        // Register activity result launcher for details navigation
        registerDetailsLauncher();
    }

    /**
     * Initializes UI components.
     */
    private void initViews() {
        // Swipe refresh layout
        swipeRefreshLayout = findViewById(com.brilalor.android.app.R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Initialize the RecyclerView
        recyclerView = findViewById(com.brilalor.android.app.R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);

        // Setup swipe-to-delete
        setupSwipeToDelete();

        // Initialize UI components
        emptyListMessage = findViewById(com.brilalor.android.app.R.id.emptyListMessage);
        addSubAiEditText = findViewById(com.brilalor.android.app.R.id.addSubAI);
        addSubAiEditText.setOnEditorActionListener(this::onEditorAction);

        // Set visibility based on canAdd flag
        if (canAdd) {
            addSubAiEditText.setVisibility(View.VISIBLE);
        } else {
            addSubAiEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up swipe-to-delete functionality for the RecyclerView.
     */
    private void setupSwipeToDelete() {
        // Dragging is off (0) and only left swipes are enabled. The onSwiped override also forwards only
        // LEFT.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    onSwipeToDelete(viewHolder);
                }
            }
        };

        // Configure swipe action appearance
        swipeCallback.setDeleteIcon(com.brilalor.android.app.R.drawable.swipe_delete);
        swipeCallback.setDeleteColor(ContextCompat.getColor(this, com.brilalor.android.app.R.color.swipe_bg_left));

        // Attach to RecyclerView
        ItemTouchHelper callback = new ItemTouchHelper(swipeCallback);
        callback.attachToRecyclerView(recyclerView);
    }

    /**
     * Sets up the toolbar.
     */
    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(com.brilalor.android.app.R.string.title_sub_actions));
    }

    /**
     * Registers the activity result launcher for details navigation.
     */
    private void registerDetailsLauncher() {
        detailsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDetailsResult);
    }

    /**
     * The spinner is cleared at once; the list itself updates when the fetch response arrives.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        fetchSubActionItemsOnUiThread(true);
    }

    /**
     * Handles the result from ActionItemDetailsActivity.
     */
    private void onDetailsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // A RESULT_OK triggers a server re-fetch; any other result code leaves the list as it
            // is.
            fetchSubActionItemsOnUiThread(true);
        }
    }


    /**
     * Returns whether new subactions may be added.
     */
    public boolean getCanAdd() {
        return canAdd;
    }

    /**
     * Shows a confirmation dialog before deleting a subaction.
     */
    public void onSwipeToDelete(RecyclerView.ViewHolder viewHolder) {
        // The adapter position is used both as the adapter index here and as the localSubActionItems
        // index in confirmDelete.
        selectedPosition = viewHolder.getAdapterPosition();
        SubActionItem subActionItem = null;

        // With no adapter, nothing has been shown yet, so the item stays null and no dialog opens.
        // The cast throws if the item is not a SubActionItem.
        if (adapter != null)
            subActionItem = (SubActionItem) adapter.getItem(selectedPosition);

        showDeleteConfirmation(subActionItem);
    }

    /**
     * Handles checking or unchecking a subaction.
     */
    public void onSubActionChecked(SubActionItem subActionItem, boolean isChecked) {
        if (mode.equals("create_mode")) {
            // Update local data
            subActionItem.setChecked(isChecked);
            showSubActionItems();
        } else {
            // Update via network request
            updateSubActionItem(subActionItem, isChecked);
        }
    }


    /**
     * Shows a delete confirmation dialog.
     */
    private void showDeleteConfirmation(SubActionItem subActionItem) {
        // The item is captured in the lambda, while the list index comes from selectedPosition
        // when the button is pressed.
        DialogInterface.OnClickListener positiveFunction = (dialog, which) -> confirmDelete(subActionItem, dialog, which);
        DialogInterface.OnClickListener negativeFunction = this::cancelDelete;

        if (subActionItem != null) {
            AlertDialog alert = DialogUtils.createDialog(this, "",
                    "Are you sure you want to delete this subaction?",
                    "DELETE", positiveFunction, getString(com.brilalor.android.app.R.string.cancel), negativeFunction, null);

            // AlertDialog buttons do not exist until the dialog is shown, so the colour is applied
            // in the show listener.
            alert.setOnShowListener(dialog -> colorDeleteButton(alert, dialog));
            alert.show();
        }
    }

    /**
     * Handles confirmation of subaction deletion.
     */
    private void confirmDelete(SubActionItem subActionToBeRemoved, DialogInterface dialogInterface, int which) {
        if (subActionToBeRemoved != null) {
            if (mode.equals("create_mode")) {
                // Removing by index only matches the swiped row because, in create mode, the
                // adapter is fed localSubActionItems itself.
                localSubActionItems.remove(selectedPosition);
                showSubActionItems();
            } else {
                // In update mode the row stays until the server confirms; success then re-fetches
                // the whole list.
                deleteSubActionItem(subActionToBeRemoved.getId());
            }
        }
        dialogInterface.dismiss();
    }

    /**
     * Cancels subaction deletion.
     */
    private void cancelDelete(DialogInterface dialogInterface, int which) {
        if (adapter != null)
            adapter.notifyItemChanged(selectedPosition);
        dialogInterface.dismiss();
    }

    /**
     * Colors the delete button red in the confirmation dialog.
     */
    private void colorDeleteButton(AlertDialog alertDialog, DialogInterface dialog) {
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setTextColor(ContextCompat.getColor(this, com.brilalor.android.app.R.color.swipe_action_delete));
    }

    /**
     * Shows the subaction items returned by the last server request.
     */
    private void loadSubActionItems() {
        if (actionItemRequest != null) {
            ListGroup checklist = actionItemRequest.getChecklist();
            if (checklist != null) {
                ArrayList<ListItem> subActionItems = checklist.getChildren();
                // doneSubAiCount comes from getPosition() and totalSubAiCount from
                // getChildCount(). These are the values onBackPressed returns, and they are
                // updated even when the list is empty.
                doneSubAiCount = checklist.getPosition();
                totalSubAiCount = checklist.getChildCount();

                // A null or empty child list shows the empty message without clearing the
                // adapter's items.
                if (subActionItems != null && subActionItems.size() > 0) {
                    emptyListMessage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Initialize adapter if needed
                    if (adapter == null) {
                        // The adapter is created lazily and shared with the local path; this
                        // activity is both its context and its click listener.
                        adapter = new MultiTypeAdapter(this, this);
                        recyclerView.setAdapter(adapter);
                    }

                    adapter.setItems(subActionItems);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyListMessage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // updateEmptyState switches to the empty message only when there is no adapter or
                // getItemCount() is 0; otherwise the current rows stay visible.
                updateEmptyState();
            }
        }
    }

    /**
     * Shows the fetched subaction items on the UI thread.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadSubActionItemsOnUiThread() {
        // Views are touched only via runOnUiThread, so this can be called from the response
        // listener whatever thread that runs on.
        runOnUiThread(this::loadSubActionItems);
    }

    /**
     * Shows local subaction items.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showSubActionItems() {
        if (localSubActionItems != null && localSubActionItems.size() > 0) {
            emptyListMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Initialize adapter if needed
            if (adapter == null) {
                adapter = new MultiTypeAdapter(this, this);
                recyclerView.setAdapter(adapter);
            }

            adapter.setItems(localSubActionItems);
            adapter.notifyDataSetChanged();
        } else {
            emptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the empty state display.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Initiates fetching subaction items from the server on the UI thread.
     *
     * @param isForUriNotification Flag passed on to the request execution.
     */
    private void fetchSubActionItemsOnUiThread(boolean isForUriNotification) {
        runOnUiThread(() -> fetchSubActionItems(isForUriNotification));
    }

    /**
     * Fetches subaction items for the action item from the server.
     *
     * @param isForUriNotification Flag passed on to the request execution.
     */
    private void fetchSubActionItems(boolean isForUriNotification) {
        // Get request bean/network class based on active action item
        actionItemRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        // The second key, "tw_fetch_sub_ai", must match the strings checked in onSuccess and
        // onError, which route responses by getSecond().
        CompositeKey keys = new CompositeKey("action_item", "tw_fetch_sub_ai");

        // Set request parameters
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("ai_id", actionItemId);

        // Update data with request parameters
        actionItemRequest.setParams(parameters);

        // Set request key
        actionItemRequest.setKey(keys);

        // Register response listener
        if (responseListener == null) createResponseListener();
        actionItemRequest.setListener(responseListener);
        actionItemRequest.execute(isForUriNotification); // Execute request
    }




    /**
     * Handles editor actions (e.g., ENTER key) to save a new subaction item.
     *
     * @param textView    The TextView from which the action originates.
     * @param i           The action ID.
     * @param keyEvent    The key event causing the action.
     * @return always true.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // This accepts the IME Done action, or an unspecified action on key-down, as from a
        // hardware Enter. The short-circuit avoids reading keyEvent for Done.
        if (i == EditorInfo.IME_ACTION_DONE || (i == EditorInfo.IME_ACTION_UNSPECIFIED && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // Save the new subaction item
            if (!TextUtils.isEmpty(textView.getText().toString()))
                saveSubActionItem();
            else
                showToastAsync("Subaction cannot be empty", Toast.LENGTH_SHORT);
        }
        // Returning true marks every editor action as handled, including ones that are ignored.
        return true;
    }

    /**
     * Saves a new subaction item.
     */
    private void saveSubActionItem() {
        DialogUtils.hideKeyboard(recyclerView);
        // requireNonNull throws if the field has no Editable.
        String subActionText = Objects.requireNonNull(addSubAiEditText.getText()).toString();

        // In update mode the field is cleared only after the server confirms the add
        // (onSubActionAdded). Locally it is cleared at once.
        if (mode.equals("update_mode")) {
            // Add to server via request
            addSubActionItem(subActionText);
        } else {
            // Create local subaction item
            addSubAiEditText.setText("");
            SubActionItem newSubItem = new SubActionItem();
            newSubItem.setText(subActionText);
            // onItemClick opens details only for items whose getPriority() equals this ordinal,
            // and only in update mode.
            newSubItem.setPriority(ListItem.ItemType.AI_SUB_AI.ordinal());
            newSubItem.setChecked(false);
            newSubItem.setReference(actionItemId);
            newSubItem.setStatus("1");

            localSubActionItems.add(newSubItem);
            showSubActionItems();
        }
    }

    /**
     * Adds a new subaction item via request (update mode only).
     */
    private void addSubActionItem(String subActionName) {
        actionItemRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey keys = new CompositeKey("action_item", "add_sub_ai");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("ai_id", actionItemId);
        // The same "sub_ai_descrition" key is sent by updateSubActionItem; keep both spellings
        // identical.
        parameters.put("sub_ai_descrition", subActionName);

        // Update data with request parameters
        actionItemRequest.setParams(parameters);

        // Set request key
        actionItemRequest.setKey(keys);

        // Register response listener
        if (responseListener == null)
            createResponseListener();
        actionItemRequest.setListener(responseListener);
        actionItemRequest.execute(true); // Execute request
    }

    /**
     * Updates a subaction item via network request.
     */
    private void updateSubActionItem(SubActionItem subActionItem, boolean isChecked) {
        actionItemRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey keys = new CompositeKey("action_item", "update_sub_ai");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("sub_ai_id", subActionItem.getId());
        parameters.put("ai_id", actionItemId);
        // An update sends the checked state together with the current text.
        parameters.put("sub_ai_checked", isChecked);
        parameters.put("sub_ai_descrition", subActionItem.getText());

        // Update data with request parameters
        actionItemRequest.setParams(parameters);

        // Set request key
        actionItemRequest.setKey(keys);

        // Register response listener
        if (responseListener == null)
            createResponseListener();
        actionItemRequest.setListener(responseListener);
        actionItemRequest.execute(true); // Execute request
    }

    /**
     * Creates a response listener for network calls.
     */
    private void createResponseListener() {
        responseListener = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                // A success response is the CompositeKey of the finished request; its second part
                // picks the handler.
                CompositeKey readKeys = (CompositeKey) response;

                if ("tw_fetch_sub_ai".equals(readKeys.getSecond())) {
                    loadSubActionItemsOnUiThread();
                } else if ("update_sub_ai".equals(readKeys.getSecond())) {
                    // Update and delete mark the list changed and re-fetch, so the counts returned
                    // on back come from the server.
                    subActionsChanged = true;
                    fetchSubActionItemsOnUiThread(true);
                } else if ("delete_sub_ai".equals(readKeys.getSecond())) {
                    subActionsChanged = true;
                    fetchSubActionItemsOnUiThread(true);
                } else if ("add_sub_ai".equals(readKeys.getSecond())) {
                    // Runs on the UI thread because it clears the edit text before re-fetching.
                    runOnUiThread(this::onSubActionAdded);
                }
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onError(ErrorInfo errorInfo, Object errorData) {
                // Network errors are handled first for every request type. onRequestError casts
                // errorData to CompositeKey without checking.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(() -> onRequestError(errorData));
                } else if (errorData instanceof CompositeKey) {
                    CompositeKey keys = (CompositeKey) errorData;
                    String actionValue = keys.getSecond();
                    if ("tw_fetch_sub_ai".equals(actionValue)) {
                        runOnUiThread(this::showFetchError);
                    } else if ("delete_sub_ai".equals(actionValue)) {
                        runOnUiThread(this::showDeleteError);
                    } else if ("update_sub_ai".equals(actionValue)) {
                        runOnUiThread(this::showUpdateError);
                    } else if ("add_sub_ai".equals(actionValue)) {
                        runOnUiThread(this::showAddError);
                    }
                }
                // Progress is hidden after dispatch for every error, including unmatched keys.
                hideProgress();
            }

            /**
             * Handles subaction added success - clears edit text and refreshes list.
             */
            private void onSubActionAdded() {
                addSubAiEditText.setText("");
                subActionsChanged = true;
                fetchSubActionItemsOnUiThread(true);
            }

            /**
             * Handles network error during requests.
             */
            private void onRequestError(Object errorData) {
                CompositeKey keys = (CompositeKey) errorData;
                String actionValue = keys.getSecond();
                if ("update_sub_ai".equals(actionValue) ||
                    "delete_sub_ai".equals(actionValue)) {
                    // Update and delete failures call notifyDataSetChanged() on the adapter before the dialog; add
                    // and fetch failures do not.
                    adapter.notifyDataSetChanged();
                }
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AISubActionItemListActivity.this);
                dialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name);
                dialogBuilder.setMessage(com.brilalor.android.app.R.string.text_message_check_internet)
                        .setPositiveButton(this::dismissNetworkErrorDialog);
                dialogBuilder.show();
                updateEmptyState();
            }

            /**
             * Shows error when adding a subaction fails.
             */
            private void showAddError() {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AISubActionItemListActivity.this);
                dialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name);
                dialogBuilder.setMessage(com.brilalor.android.app.R.string.subaction_add_error)
                        .setPositiveButton(this::dismissAddErrorDialog);
                dialogBuilder.show();
            }

            /**
             * Shows error when deleting a subaction fails.
             */
            private void showDeleteError() {
                // Uses the position saved by the swipe that started this delete.
                adapter.notifyItemChanged(selectedPosition);
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AISubActionItemListActivity.this);
                dialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name);
                dialogBuilder.setMessage(com.brilalor.android.app.R.string.subaction_delete_error)
                        .setPositiveButton(this::dismissDeleteErrorDialog);
                dialogBuilder.show();
            }

            /**
             * Shows error when updating a subaction fails.
             */
            private void showUpdateError() {
                adapter.notifyDataSetChanged();
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AISubActionItemListActivity.this);
                dialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name);
                dialogBuilder.setMessage(com.brilalor.android.app.R.string.subaction_update_error)
                        .setPositiveButton(this::dismissUpdateErrorDialog);
                dialogBuilder.show();
            }

            /**
             * Shows error when fetching subactions fails.
             */
            private void showFetchError() {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AISubActionItemListActivity.this);
                dialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name);
                dialogBuilder.setMessage(com.brilalor.android.app.R.string.fetch_sub_ai_error)
                        .setPositiveButton(this::dismissFetchErrorDialog);
                dialogBuilder.show();
                updateEmptyState();
            }

            /**
             * Dismisses network error dialog.
             */
            private void dismissNetworkErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * Dismisses add error dialog.
             */
            private void dismissAddErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * Dismisses delete error dialog.
             */
            private void dismissDeleteErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * Dismisses update error dialog.
             */
            private void dismissUpdateErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * Dismisses fetch error dialog.
             */
            private void dismissFetchErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Handles navigation to ActionItemDetailsActivity when a subaction item is clicked.
     *
     * @param viewHolder The ViewHolder for the clicked item.
     * @param item      The clicked ListItem.
     * @param i         The position of the clicked item.
     * @param view      The view that was clicked.
     */
    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem item, int i, View view) {
        if (item.getPriority() == ListItem.ItemType.AI_SUB_AI.ordinal()) {
            if (mode.equals("update_mode")) {
                Intent subDetailsIntent = new Intent(this, ActionItemDetailsActivity.class);
                subDetailsIntent.putExtra("action_item_id", item.getId());
                subDetailsIntent.putExtra("mode", "update_mode");
                subDetailsIntent.putExtra("hide_navigation_drawer", true);
                subDetailsIntent.putExtra("is_for_uri_to_app_notification", forUriToAppNotification);
                // Launched through detailsLauncher so a RESULT_OK from details re-fetches the
                // list.
                detailsLauncher.launch(subDetailsIntent);
            }
        }
    }

    /**
     * Handles back button pressed. Returns intent data with subaction counts.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(recyclerView);
        Intent returnIntent = new Intent();
        // After a server change only the counts are returned; otherwise the local list is
        // returned, which in update mode may be null.
        if (subActionsChanged) {
            // Return counts for the parent ActionItemDetailsActivity
            returnIntent.putExtra("done_sub_ai_count", doneSubAiCount);
            returnIntent.putExtra("total_sub_ai_count", totalSubAiCount);
        } else {
            // Return local subaction items for create mode
            returnIntent.putExtra("local_sub_ai_list", localSubActionItems);
        }
        setResult(RESULT_OK, returnIntent);
        // setResult must come before super.onBackPressed so the result is set before the activity
        // finishes.
        super.onBackPressed();
    }
}
