package app.request;

import app.callback.ResponseListener;

import java.util.HashMap;

/**
 * What a screen calls on a request: its params, key and listener, then execute.
 */
public interface RequestController {

    void setParams(HashMap<String, Object> params);

    void setKey(CompositeKey key);

    void setListener(ResponseListener listener);

    void execute(boolean showProgress);

    void cancel();
}
