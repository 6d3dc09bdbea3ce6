package app.model;

import java.io.Serializable;

/**
 * Base of task details
 */
public class TaskBase implements Serializable {

    /**
     * Instances are Serializable, so the Token held in settings must also be serializable for a
     * write to succeed. Renaming or retyping fields changes the serialized form.
     */
    private int age;
    private String mobile;
    private String address;
    private String description;
    private String firstName;
    private String email;

    private String phone;
    private int code;
    private long createdAt;

    private String website;
    private String lastName;
    private int state;
    private String nickname;
    private long updatedAt;

    /**
     * settings starts as a fresh Token, so getSettings is non-null unless setSettings(null) is
     * called.
     */
    private Token settings = new Token();

    /**
     * Set phone
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Set state
     *
     * @param state
     */
    public void setState(int state) {
        // Only the value 1 makes isActive true and getKind return 1. Every other value counts as
        // inactive.
        this.state = state;
    }

    /**
     * Set address
     *
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Set website
     *
     * @param website
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Set age
     *
     * @param age
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Set nickname
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Set email
     *
     * @param email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get createdAt
     *
     * @return createdAt
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Get mobile
     *
     * @return mobile
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * Get description
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get firstName
     *
     * @return FirstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Get code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get lastName
     *
     * @return lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Get updatedAt
     *
     * @return updatedAt
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Get kind
     *
     * @return 1 if active, otherwise 2
     */
    public int getKind() {
        // Derived from state: state 1 gives 1, and any other state, including 0 or negatives,
        // gives 2.
        return isActive() ? 1 : 2;
    }

    /**
     * Get settings
     *
     * @return settings
     */
    public Token getSettings() {
        return settings;
    }

    /**
     * Get full name
     *
     * @return full name
     */
    public String getFullName() {

        // The null checks keep the text "null" out of the result. For example, "Ann" and "Lee"
        // give "Ann Lee". Only "Lee" gives " Lee" with a leading space. Only "Ann" gives "Ann".
        // Neither gives "".
        String username = "";

        if (getFirstName() != null) {
            username = getFirstName();
        }
        if (getLastName() != null) {
            username += " " + getLastName();
        }

        return username;
    }

    /**
     * Get phone
     *
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Get state
     *
     * @return state
     */
    public int getState() {
        return state;
    }

    /**
     * Get address
     *
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Get website
     *
     * @return website
     */
    public String getWebsite() {
        return website;
    }

    /**
     * Get age
     *
     * @return age
     */
    public int getAge() {
        return age;
    }

    /**
     * Get nickname
     *
     * @return nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Get email
     *
     * @return email
     */

    public String getEmail() {
        return email;
    }

    /**
     * Check whether the state is active
     *
     * @return true if state is 1
     */
    public boolean isActive() {
        // Compares for exactly 1. No other state value is treated as active.
        return state == 1;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSettings(Token settings) {
        this.settings = settings;
    }

}
