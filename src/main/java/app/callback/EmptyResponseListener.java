package app.callback;

/**
 * onStart, onRetry and onComplete are stubbed. Subclasses must still implement the other three.
 */
public abstract class EmptyResponseListener implements ResponseListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onComplete() {

    }
}
