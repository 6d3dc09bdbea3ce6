/*
 * Lists attachments passed in through the intent and opens a tapped one in AttachmentViewActivity,
 * passing its URL and name. onCreate binds views before reading extras, because the meeting branch
 * hides the attach label. It reads extras before setupAdapter, because the adapter is built over
 * the chosen list.
 */
package com.brilalor.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.adapter.AttachmentListAdapter;
import comparator.AttachmentDateComparator;
import app.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsActivity extends WBSuperActivity implements View.OnClickListener {

    private WBTextView attachFileText;
    private ListView attachmentList;
    private List<FileInfo> attachments;
    private String mode;


    /**
     * Outside a meeting, update mode sorts with AttachmentDateComparator while create mode keeps
     * the given order; a null or empty list leaves the fresh empty list. From a meeting, a single
     * "attachment_model" takes priority over "attachment_file_list", and either one hides the
     * attach label.
     */
    private void readIntentExtras() {
        boolean fromMeeting = false;
        FileInfo model = null;
        attachments = new ArrayList<>();
        ArrayList<FileInfo> fileList = null;
        Intent intent = getIntent();
        if (intent != null) {
            fromMeeting = getIntent().getBooleanExtra("launch_from_meeting", false);
            model = (FileInfo) getIntent().getSerializableExtra("attachment_model");
            fileList = (ArrayList<FileInfo>) getIntent().getSerializableExtra("attachment_file_list");
            mode = getIntent().getStringExtra("mode");
        }
        if (!fromMeeting) {
            if (mode.equals("update_mode")) {
                if (fileList != null && fileList.size() > 0) {
                    attachments = fileList;
                }
                // Sorts whichever list was chosen in place; the empty fallback list sorts to
                // itself.
                attachments.sort(new AttachmentDateComparator());

            } else if (mode.equals("create_mode")) {
                if (fileList != null && fileList.size() > 0) {
                    attachments = fileList;
                }
            }

        } else {
            if (model != null) {
                attachFileText.setVisibility(View.GONE);
                attachments.add(model);

            } else if (fileList != null) {
                attachFileText.setVisibility(View.GONE);
                attachments = fileList;
            }
        }
    }

    private void bindViews() {
        attachFileText = (WBTextView) findViewById(R.id.attach_file_text);
        attachFileText.setOnClickListener(this);
        attachmentList = (ListView) findViewById(R.id.list_view_attachments);
    }

    private void openAttachmentAt(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(AttachmentsActivity.this, AttachmentViewActivity.class);
        intent.putExtra("from_index", fromIndex);
        // The tapped position indexes attachments directly, which holds because the adapter was
        // built over this same list.
        intent.putExtra("attachment_url", attachments.get(position)
                .getUrl());

        intent.putExtra("attachment_name", attachments.get(position)
                .getName());
        startActivity(intent);
    }

    private void setupAdapter() {
        AttachmentListAdapter adapter = new AttachmentListAdapter(
                AttachmentsActivity.this, attachments);
        attachmentList.setAdapter(adapter);
        attachmentList.setOnItemClickListener((parent, view, position, id) -> openAttachmentAt(parent, view, position, id));
    }


    private void setupTitle() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_attachments));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.attach_file_text) {
            // Tapping the attach label only shows a short toast.
            AttachmentsActivity.this.showToastAsync("Attach file text got clicked", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentLayout(R.layout.activity_attachments);
        BrilaLorApplication.trackScreen("Attachment List");
        setupTitle();
        bindViews();
        readIntentExtras();
        setupAdapter();
    }

}
