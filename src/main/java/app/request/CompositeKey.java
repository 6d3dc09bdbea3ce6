/*
 * Immutable two-string key whose equality treats a null part and an empty part as the same value.
 * hashCode follows the same rule, so equal keys hash equally.
 */
package app.request;

import android.text.TextUtils;

public class CompositeKey  {

    private final String first;
    private final String second;

    public CompositeKey(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    /**
     * A null part and an empty part are treated as the same value. Non-empty parts are compared
     * exactly.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // CompositeKey.
        if (getClass() != obj.getClass())
            return false;

        CompositeKey other = (CompositeKey) obj;
        if (TextUtils.isEmpty(first) ? !TextUtils.isEmpty(other.getFirst()) : !first.equals(other.getFirst()))
            return false;
        if (TextUtils.isEmpty(second) ? !TextUtils.isEmpty(other.getSecond()) : !second.equals(other.getSecond()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {

        // An empty or null part contributes 0. For example, ("a", null) gives 31 + 97 = 128, then
        // 31 × 128 + 0 = 3968, which is the same as for ("a", "").
        int result = 31 + (TextUtils.isEmpty(first) ? 0 : first.hashCode());
        result = 31 * result + (TextUtils.isEmpty(second) ? 0 : second.hashCode());
        return Math.abs(result);
    }
}
