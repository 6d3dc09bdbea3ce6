/*
 * Builds the upload request for two actions, chosen by the second part of the CompositeKey:
 * "send_attachment" and "add_image". For the same key, getUrl gives the endpoint, getBody gives
 * the form fields taken from the inherited params map, and buildFileParams gives the file parts
 * read from its "attachment_list". A null key or any other action yields an empty URL, an empty
 * body and an empty file map. Failures are ignored and every response is reported as handled.
 */
package ai.history;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import app.callback.MultipartRequest;
import app.callback.ResponseData;
import app.model.FileInfo;
import app.request.CompositeKey;
import app.service.LongTimeoutRequest;
import app.util.Logger;
import app.util.ServerConfig;

import kc.StreamUtils;

/**
 * Multipart request for uploading attachments and images to the server.
 */
public class AttachmentUploadRequest extends LongTimeoutRequest {

    @Override
    protected Map<String, MultipartRequest.FilePart> buildFileParams(CompositeKey key) {
        // Returned empty, never null, when there is nothing to upload.
        Map<String, MultipartRequest.FilePart> result = new HashMap<>();
        if (null == key) {
            return result;
        }
        if (!"send_attachment".equals(key.getSecond()) && !"add_image".equals(
                key.getSecond())) {
            return result;
        }
        // "attachment_list" must hold an ArrayList of FileInfo, since the cast is unchecked.
        ArrayList<FileInfo> temp = (ArrayList<FileInfo>) params.get(
                "attachment_list");
        if (temp == null || temp.isEmpty()) {
            return result;
        }
        for (int i = 0; i < temp.size(); i++) {
            FileInfo fileInfo = temp.get(i);
            MultipartRequest.FilePart part = new MultipartRequest.FilePart();
            // Attachments use the array-style part name "file[]", while the single image uses
            // "file".
            if ("send_attachment".equals(key.getSecond())) {
                part.setParamName("file[]");
            } else {
                part.setParamName("file");
            }
            // The part's file name is taken from getName().
            part.setFileName(fileInfo.getName());
            try {
                File file = fileInfo.getFile();
                // If the file cannot be read, the error is logged and the part is not added.
                part.setData(StreamUtils.readBytes(new FileInputStream(file)));
            } catch (FileNotFoundException e) {
                Logger.d(Log.getStackTraceString(e));
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            // Map keys use the list index, so a skipped file leaves a gap: if the second of three
            // files cannot be read, the keys are "file[0]" and "file[2]".
            result.put("file[" + i + "]", part);
        }
        return result;
    }

    @Override
    public Object getBody(CompositeKey key) {
        // This local map shadows the inherited params field, which is why the reads below go
        // through this.params.
        HashMap<String, String> params = new HashMap<>();
        if (key == null) {
            return params;
        }
        switch (key.getSecond()) {
            case "send_attachment":
                // The "ai_id" param is sent under the field name "act_id".
                String actId = (String) this.params.get("ai_id");
                params.put("act_id", actId);
                break;
            case "add_image":
                String description = (String) this.params.get("description");
                String columnId = (String) this.params.get("column_id");
                String itemId = (String) this.params.get("item_id");
                params.put("description", description);
                params.put("column_id", columnId);
                // id is added only for a non-empty item_id; without it the request carries just
                // description and column_id.
                if (!TextUtils.isEmpty(itemId)) {
                    params.put("id", itemId);
                }
                break;
        }
        return params;
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        if (key == null) {
            return url;
        }
        switch (key.getSecond()) {
            case "send_attachment":
                url = "/wb/api/v2/activity/uploadfile";
                break;
            case "add_image":
                url = "/wb/api/v2/sharedBoard/save_free_text_image";
        }
        // The base URL is prefixed only when a path was chosen, so an unknown action still returns
        // an empty URL.
        if (!TextUtils.isEmpty(url)) {
            url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
        }
        return url;
    }

    @Override
    public void onFailure(String errorResponse) {
    }

    @Override
    public boolean handleResponse(ResponseData data) throws JSONException {
        // Returns true in every case once the superclass has processed the data.
        super.handleResponse(data);
        return true;
    }
}
