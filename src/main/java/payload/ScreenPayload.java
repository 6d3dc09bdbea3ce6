/*
 * Exposes a screen's name and category from the stored "name" and "category" keys and derives one
 * display name from them.
 */
package payload;

import trackingutil.TextUtil;

public class ScreenPayload extends Payload {
    /**
     * Holds the derived display name; a null or empty value is worked out again on each call, so a
     * screen with neither a name nor a category is never cached.
     */
    private String cachedName;

    public String getCategory() {
        return getString("category");
    }

    // Falls back to the category when no name is set.
    public String getDisplayName() {
        if (TextUtil.isNullOrEmpty(this.cachedName)) {
            this.cachedName = TextUtil.isNullOrEmpty(getName()) ? getCategory() : getName();
        }
        return this.cachedName;
    }

    public String getName() {
        return getString("name");
    }

    @Override
    public String toString() {
        return "ScreenPayload{\"" + getDisplayName() + "\"}";
    }

    protected ScreenPayload() {
        super(null, null, null);
    }
}
