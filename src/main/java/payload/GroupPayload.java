/*
 * Reads the group id stored under "groupId" and prints it in toString; the protected constructor
 * passes a null type, context and options.
 */
package payload;

public class GroupPayload extends Payload {
    public String getGroupId() {
        return getString("groupId");
    }

    @Override
    public String toString() {
        return "GroupPayload{\"groupId=\"" + getGroupId() + "}";
    }

    protected GroupPayload() {
        super(null, null, null);
    }
}
