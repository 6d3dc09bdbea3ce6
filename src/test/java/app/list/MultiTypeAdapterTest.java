/*
 * Checks that MultiTypeAdapter maps each item's priority to a view type and builds the matching
 * holder. A MENU Badge becomes a MenuViewHolder whose title view shows the badge's title. A null
 * entry is reported as LAZY_LOADING and gets a LazyLoadingViewHolder.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Badge;
import com.brilalor.android.app.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    @Test
    public void eachItemTypeGetsItsRowAndANullItemIsTheLoadingRow() {
        // Robolectric builds and sets up an Activity so the row layouts can be inflated against
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Badge menuItem = new Badge();
        menuItem.setPriority(ListItem.ItemType.MENU.ordinal());
        menuItem.setTitle("Teams");
        List<ListItem> items = new ArrayList<>();
        items.add(menuItem);
        // The null at position 1 is what the adapter must report as the loading row.
        items.add(null);
        // The click callback does nothing, since only creating and binding are tested.
        MultiTypeAdapter adapter = new MultiTypeAdapter(activity, (holder, item, position, view) -> { });
        adapter.setItems(items);
        // A bare FrameLayout is the parent for onCreateViewHolder, as no RecyclerView is attached.
        FrameLayout parent = new FrameLayout(activity);

        assertEquals(ListItem.ItemType.MENU.ordinal(), adapter.getItemViewType(0));
        RecyclerView.ViewHolder menuRow = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        assertTrue(menuRow instanceof MenuViewHolder);
        adapter.onBindViewHolder(menuRow, 0);
        assertEquals("Teams", ((TextView) menuRow.itemView.findViewById(R.id.menu_item_title)).getText().toString());

        assertEquals(ListItem.ItemType.LAZY_LOADING.ordinal(), adapter.getItemViewType(1));
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)) instanceof LazyLoadingViewHolder);
    }
}
