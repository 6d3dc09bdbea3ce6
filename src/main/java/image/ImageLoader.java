package image;

import android.text.TextUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.BrilaLorApplication;

/**
 * Shows pictures from the server in NetworkImageViews through the application's Volley image
 * loader. Nothing is fetched for an empty URL: the view keeps its default picture.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String url, NetworkImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageUrl(null, null);
            return;
        }
        imageView.setImageUrl(url, BrilaLorApplication.getInstance().getImageLoader());
    }
}
