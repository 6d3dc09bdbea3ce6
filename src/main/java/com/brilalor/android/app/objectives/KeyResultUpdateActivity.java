/*
 * Lets the user edit the key-result entries of one metric and send only the changed ones to the
 * server in a single request. The hosting fragment supplies a RecyclerView whose MultiTypeAdapter
 * holds the editable items. Tapping the update menu action clears focus and the keyboard, then
 * submitUpdate walks the adapter through buildUpdates, wraps the result and passes it to
 * sendUpdate. sendUpdate issues an ObjectiveRequest keyed by send_key_result_update, and the
 * listener from createUpdateListener turns the outcome into dialogs, closing the screen with
 * RESULT_OK after a confirmed success. The metric id read from the launching intent in onCreate
 * travels with the request.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import app.decor.MetricValueItem;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.service.DataFactory;
import app.util.UserApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyResultUpdateActivity extends WBSuperActivity {

    private BrilaLorApplication app;
    /**
     * User code taken from the application's user info; every analytics event posted by this
     * screen carries it.
     */
    private int accountId;
    private KeyResultUpdateFragment fragment = null;
    /**
     * Id of the metric being updated, from the intent's metric_id extra; it stays null when the
     * intent or extra is missing and is then put into the request params as null.
     */
    private String metricId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BrilaLorApplication) getApplication();
        accountId = app.getUserInfo().getCode();
        // Records that the update screen was opened, before the layout is built.
        UserApi.postUserEmail(accountId, app.getUserInfo().getDescription(), "A_KR_UPDATE_VIEWED");
        readMetricId();
        setContentLayout(R.layout.activity_key_result_update);
        // The fragment comes from the inflated layout, so this lookup must follow
        // setContentLayout; if it is not found the field stays null, and submitUpdate and
        // onBackPressed then skip it.
        fragment = (KeyResultUpdateFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentKeyResultUpdate);
        setupToolbar();
    }

    private void readMetricId() {
        if (getIntent() != null) {
            metricId = getIntent().getStringExtra("metric_id");
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Key Results");
    }

    /**
     * Turns each changed update item among the first count adapter rows into a JSON entry with id,
     * value and comment, and posts one analytics event per changed item.
     */
    private JSONArray buildUpdates(MultiTypeAdapter adapter, int count) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < count; ++i) {
            try {
                int priority = adapter.getItem(i).getPriority();
                // Only the three KR update item types are read as MetricValueItem, by comparing
                // the stored priority with their enum ordinals; every other row is skipped.
                if (priority == ListItem.ItemType.KR_UPDATE_DEFAULT.ordinal() | priority == ListItem.ItemType.KR_UPDATE_RANGE.ordinal() | priority == ListItem.ItemType.KR_UPDATE_YES_NO.ordinal()) {
                    MetricValueItem item = (MetricValueItem) adapter.getItem(i);
                    // A non-numeric id throws here, and the catch below then ends the whole loop.
                    int id = Integer.parseInt(item.getId());
                    String value = item.getValue();
                    String comment = item.getComment();
                    String newValue = item.getEditedValue();
                    String newComment = item.getEditedComment();
                    boolean isCommentUpdate = false, isValueUpdate = false;
                    // An edited comment always replaces the original in the payload, but only
                    // differing text counts as a change; e.g. a comment "ok" left as "ok" sets no
                    // flag and adds nothing on its own.
                    if (item.isCommentEdited()) {
                        // comment allowed
                        if (!TextUtils.equals(comment, newComment)) {
                            isCommentUpdate = true;
                        }
                        comment = newComment;
                    }
                    if (item.isValueEdited()) {
                        // value allowed
                        if (!TextUtils.isEmpty(newValue) && !TextUtils.equals(value, newValue)) {
                            isValueUpdate = true;
                            value = newValue;
                        }
                    }
                    // Unchanged items add no entry, which lets submitUpdate spot the
                    // nothing-changed case by an empty array.
                    if (isCommentUpdate || isValueUpdate) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", id);
                        jsonObject.put("value", value);
                        jsonObject.put("comment", comment);
                        jsonArray.put(jsonObject);
                    }
                    // The target_type of the event tells whether both parts, only the value, or
                    // only the comment changed.
                    if (isValueUpdate && isCommentUpdate) {
                        //Both Comment and Reaction update
                        UserApi.postUserEmailField(accountId, app.getUserInfo().getDescription(),
                                "A_REACTION_ADDED",
                                "target_type", "RESULT_UPDATE_WITH_COMMENT");
                    } else if (isValueUpdate) {
                        //Reaction update only
                        UserApi.postUserEmailField(accountId, app.getUserInfo().getDescription(),
                                "A_REACTION_ADDED",
                                "target_type", "RESULT_UPDATE");
                    } else if (isCommentUpdate) {
                        UserApi.postUserEmailField(accountId, app.getUserInfo().getDescription(),
                                "A_REACTION_ADDED",
                                "target_type", "RESULT_UPDATE_COMMENT_ONLY");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a parse or cast error, stops the loop; entries already
                // built are still returned and later items are left out.
                break;
            }
        }
        return jsonArray;
    }

    private void submitUpdate() {
        if (fragment != null) {
            RecyclerView recyclerView = fragment.getUpdateRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) adapter;
                int count = multiTypeAdapter.getItemCount();
                if (count > 0) {
                    // for each key result - create a JSON object
                    JSONArray jsonArray = buildUpdates(multiTypeAdapter, count);
                    // Nothing changed, so no request is sent and the user is asked to edit a key
                    // result first.
                    if (jsonArray.length() < 1) {
                        showMessage("No changes found to update. Please update the Key Result");
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The entries are sent as one object under the data key.
                        jsonObject.put("data", jsonArray);
                        sendUpdate(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void sendUpdate(final JSONObject jsonObject) {
        DialogUtils.hideKeyboard(getRootView());
        // The KEY_RESULT factory instance must be an ObjectiveRequest, otherwise this cast throws
        // ClassCastException.
        BaseRequest request = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        // The second part of this key is what the listener compares to recognise callbacks for
        // this request.
        CompositeKey key = new CompositeKey("metric", "send_key_result_update");
        HashMap<String, Object> params = new HashMap<>();
        params.put("json_object_update", jsonObject);
        params.put("metric_id", metricId);
        request.setParams(params);
        request.setKey(key);
        EmptyResponseListener listener = createUpdateListener();
        request.setListener(listener);
        request.execute(true);
    }

    /**
     * Maps request outcomes to dialogs and progress state; the dialog helpers are private to the
     * anonymous listener.
     */
    private EmptyResponseListener createUpdateListener() {
        return new EmptyResponseListener() {
            private void showUpdateConfirm() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.key_result_update_msg)
                        .setPositiveButton((dialog, which) -> {
                            dialog.dismiss();
                            // RESULT_OK reports the accepted update to the caller; the screen
                            // closes only after the user acknowledges the dialog.
                            setResult(RESULT_OK);
                            finish();
                        });
                builder.show();
            }

            private void showNoInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showUpdateError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.key_result_update_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            @Override
            public void onSuccess(Object key) {
                if ("send_key_result_update".equals(((CompositeKey) key).getSecond())) {
                    // Dialogs go through runOnUiThread so they are shown on the main thread
                    // whatever thread calls this listener.
                    runOnUiThread(this::showUpdateConfirm);
                }
                // Progress is hidden for any key, matching or not.
                hideProgress();
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            @Override
            public void onError(ErrorInfo error, Object key) {
                // A network error is checked first and shows the connectivity message for any key;
                // other errors show the update error only for this request's key.
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(this::showNoInternetError);
                } else if ((key instanceof CompositeKey) && "send_key_result_update".equals(((CompositeKey) key).getSecond())) {
                    runOnUiThread(this::showUpdateError);
                }
                // Runs on every error path, so progress never stays visible after a failure.
                hideProgress();
            }

            @Override
            public void onRetry() {
                // Delegates to the base activity's unauthorised dialog.
                KeyResultUpdateActivity.this.showUnauthorisedDialogAsync();
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            if (fragment.getUpdateRecyclerView() != null) {
                // The keyboard is hidden from the list before the default back handling closes the
                // screen.
                DialogUtils.hideKeyboard(fragment.getUpdateRecyclerView());
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_update) {
            // Focus is cleared and the keyboard hidden before the adapter items are read by
            // submitUpdate.
            if (getWindow().getCurrentFocus() != null) {
                getWindow().getCurrentFocus().clearFocus();
            }
            DialogUtils.hideKeyboard(findViewById(R.id.fragmentKeyResultUpdate));
            submitUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the metric id taken from the intent, or null if none was passed.
     */
    public String getMetricId() {
        return metricId;
    }
}
