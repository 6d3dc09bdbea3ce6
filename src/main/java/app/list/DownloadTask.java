package app.list;

import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import app.util.HttpUtil;
import app.util.ServerConfig;

import java.io.File;
import com.brilalor.android.app.util.MessageCode;

/**
 * Downloads one file off the main thread and then sends message 701 to the handler, or 702 when
 * the download failed. setUrl and setDestination must be called before execute.
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {

    private  final Handler handler;
    private String url;
    private File destination;
    private boolean downloaded;

    public DownloadTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An empty token is sent when none is stored.
        String accessToken = BrilaLorApplication.getPreferences().getString("auth_token", "");
        String downloadUrl = url;
        // A relative URL is redirected to the download endpoint, keeping only its query:
        // "/f/x?id=5" becomes serverUrl + "/wb/index.php/api/download_file?id=5". Without a '?',
        // nothing is appended after the endpoint.
        if(url.startsWith("/")) {
            int queryStart = url.indexOf('?');
            downloadUrl = ServerConfig.getInstance().getBaseUrl() + "/wb/index.php/api/download_file" + (queryStart >= 0 ? url.substring(queryStart) : "");
        }
        downloaded = HttpUtil.downloadFile(downloadUrl, destination, accessToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        handler.sendEmptyMessage(downloaded ? MessageCode.DOWNLOAD_DONE : MessageCode.DOWNLOAD_FAILED);
        super.onPostExecute(aVoid);
    }

    public void setDestination(File destinationDir) {
        this.destination = destinationDir;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
