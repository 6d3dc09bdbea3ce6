package app.board;

import java.util.ArrayList;

import app.list.ListItem;

/**
 * EntityBean representing a single record (line item) in a list
 * data
 */
public class TaskGroup extends ListItem {

	/**
	 * children and leaves are two separate lists, both null until set. Each setter keeps the
	 * caller's list itself rather than a copy.
	 */
	private String groupName;
	private ArrayList<ListItem> children;
	private ArrayList<ListItem> leaves;
	/**
	 * Only groupName, the two lists and owner have getters in this class. The other fields can be
	 * set here but not read back through it.
	 */
	private String entityKey;
    private String createdBy;
    private String assignedTo;
    private String assignedBy;
    private String owner;
    private String priority;
    private boolean done;
    private String statusCode;
    
    /**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }
    /**
     * @param groupName the groupName to set
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    /**
     * @return the children
     */
    public ArrayList<ListItem> getChildren() {
        return children;
    }
    /**
     * @param children the children to set
     */
    public void setChildren(ArrayList<ListItem> children) {
        this.children = children;
    }
    /**
     * @return the leaves
     */
    public ArrayList<ListItem> getLeaves() {
        return leaves;
    }
    /**
     * @param leaves the leaves to set
     */
    public void setLeaves(ArrayList<ListItem> leaves) {
        this.leaves = leaves;
    }
    /**
     * @param entityKey the entityKey to set
     */
    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
    /**
     * @param assignedTo the assignedTo to set
     */
    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }
    /**
     * @param assignedBy the assignedBy to set
     */
    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }
    /**
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }
    /**
     * @param owner the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }
    /**
     * @param priority the priority to set
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }
    /**
     * @param done the done to set
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
