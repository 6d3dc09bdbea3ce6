package app.callback;

/**
 * Only onStart and onRetry are stubbed. Subclasses must still implement the other four.
 */
public abstract class EmptyResponseListener implements ResponseListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onRetry() {

    }
}
