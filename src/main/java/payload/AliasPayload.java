/*
 * Reads the alias fields back from the payload's key-value store, and toString shows the user id
 * together with the value stored under "previousId".
 */
package payload;

public class AliasPayload extends Payload {
    public String getPreviousId() {
        return getString("previousId");
    }

    @Override
    public String toString() {
        return "AliasPayload{userId=\"" + userId() + "\",previousId=\"" + getPreviousId() + "\"}";
    }

    protected AliasPayload() {
        super(null, null, null);
    }
}
