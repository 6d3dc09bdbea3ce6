/*
 * Collects edits made to key results across many metrics and sends the changed ones in one
 * request. The update menu action clears focus and the keyboard, then submitUpdate reads the
 * MultiTypeAdapter from KeyResultUpdateAllFragment's RecyclerView, buildUpdates turns changed
 * items into JSON entries, and sendUpdate issues an ObjectiveRequest keyed by
 * send_key_result_update_all. Each entry names its own metric and metric data record, so no metric
 * id is sent at request level, and no analytics events are posted. The listener from
 * createUpdateListener shows a toast and a confirmation dialog on success, and closing that dialog
 * ends the screen with RESULT_OK.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.decor.MetricItem;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.service.DataFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyResultUpdateAllActivity extends WBSuperActivity {

    /**
     * Set from the layout in onCreate; if the layout lacks the fragment it stays null, and
     * submitUpdate and onBackPressed skip it.
     */
    private KeyResultUpdateAllFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_key_result_update_all);
        // This lookup must follow setContentLayout, which places the fragment.
        fragment = (KeyResultUpdateAllFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentKeyResultUpdateAll);
        setupToolbar();
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Key Results");
    }

    /**
     * Builds one JSON entry per changed _ALL update item among the first count adapter rows; rows
     * of any other type are skipped.
     */
    private JSONArray buildUpdates(MultiTypeAdapter adapter, int count) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < count; ++i) {
            try {
                int priority = adapter.getItem(i).getPriority();
                // Only the three _ALL update item types are read as MetricItem, matched by
                // comparing the stored priority with their enum ordinals.
                if (priority == ListItem.ItemType.KR_UPDATE_DEFAULT_ALL.ordinal() | priority == ListItem.ItemType.KR_UPDATE_RANGE_ALL.ordinal() | priority == ListItem.ItemType.KR_UPDATE_YES_NO_ALL.ordinal()) {
                    MetricItem item = (MetricItem) adapter.getItem(i);
                    int metricId = Integer.parseInt(item.getId());
                    // The metric data id is parsed from getLastUpdated; a non-numeric id or data
                    // id throws, and the catch below ends the loop.
                    int metricDataId = Integer.parseInt(item.getLastUpdated());
                    String value = item.getValue();
                    String comment = item.getComment();
                    String newValue = item.getEditedValue();
                    String newComment = item.getEditedComment();
                    boolean isCommentUpdate = false, isValueUpdate = false;
                    // An edited comment always replaces the original in the payload, but only
                    // differing text counts as a change.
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
                    // Unchanged items add nothing, so a list with no real edits yields an empty
                    // array and submitUpdate stops.
                    if (isValueUpdate || isCommentUpdate) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("metric_id", metricId);
                        jsonObject.put("metric_data_id", metricDataId);
                        jsonObject.put("value", value);
                        jsonObject.put("comment", comment);
                        jsonArray.put(jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure ends the loop; entries already built are still returned and later
                // items are dropped.
                break;
            }
        }
        return jsonArray;
    }

    private void submitUpdate() {
        if (fragment != null) {
            RecyclerView recyclerView = fragment.getRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) adapter;
                int count = multiTypeAdapter.getItemCount();
                if (count > 0) {
                    // for each key result - create a JSON object
                    JSONArray jsonArray = buildUpdates(multiTypeAdapter, count);
                    if (jsonArray.length() < 1) {
                        // Nothing changed, so no request is sent and the user is asked to edit a
                        // key result first.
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
        CompositeKey key = new CompositeKey("metric", "send_key_result_update_all");
        HashMap<String, Object> params = new HashMap<>();
        // Only the payload is passed, under json_object_update_all; no metric_id parameter is
        // added, since each entry carries its own.
        params.put("json_object_update_all", jsonObject);
        request.setParams(params);
        request.setKey(key);
        EmptyResponseListener listener = createUpdateListener();
        request.setListener(listener);
        request.execute(true);
    }

    private EmptyResponseListener createUpdateListener() {
        return new EmptyResponseListener() {
            private void showUpdateConfirm() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateAllActivity.this);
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
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateAllActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showUpdateError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateAllActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.key_result_update_all_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            @Override
            public void onSuccess(Object key) {
                // Progress is hidden before the key check, so it is cleared for any key; a toast
                // is then posted ahead of the confirmation dialog.
                hideProgress();
                if ("send_key_result_update_all".equals(((CompositeKey) key).getSecond())) {
                    showToastAsync("Key results have been updated", 1);
                    runOnUiThread(this::showUpdateConfirm);
                }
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
                } else if ((key instanceof CompositeKey) && "send_key_result_update_all".equals(((CompositeKey) key).getSecond())) {
                    runOnUiThread(this::showUpdateError);
                }
                // Runs on every error path, so progress never stays visible after a failure.
                hideProgress();
            }

            @Override
            public void onRetry() {
                // Delegates to the base activity's unauthorised dialog.
                KeyResultUpdateAllActivity.this.showUnauthorisedDialogAsync();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, and the keyboard is hidden from the list afterwards.
        super.onBackPressed();
        if (fragment != null) {
            if (fragment.getRecyclerView() != null) {
                DialogUtils.hideKeyboard(fragment.getRecyclerView());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_update) {
            // Focus is cleared and the keyboard hidden before submitUpdate reads the adapter
            // items.
            if (getWindow().getCurrentFocus() != null) {
                getWindow().getCurrentFocus().clearFocus();
            }
            DialogUtils.hideKeyboard(findViewById(R.id.fragmentKeyResultUpdateAll));
            submitUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
