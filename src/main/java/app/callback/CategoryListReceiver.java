package app.callback;

import app.model.Category;

import java.util.List;

/**
 * Receives the team functions (FetchCollectionTask).
 */
public interface CategoryListReceiver {
    void receiveCategories(List<Category> categories);
}
