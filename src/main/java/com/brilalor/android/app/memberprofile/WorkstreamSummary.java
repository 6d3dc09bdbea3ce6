/*
 * List item holding a workstream id and name, filled from one entry of the momentum section's
 * "recent_ws" array by MemberProfileFetcher.
 */
package com.brilalor.android.app.memberprofile;

import app.list.ListItem;

class WorkstreamSummary extends ListItem {

    private String workstreamId, workstreamName;

    String getWorkstreamName() {
        return workstreamName;
    }

    public String getWorkstreamId() {
        return workstreamId;
    }

    public void setWorkstreamId(String workstreamId) {
        this.workstreamId = workstreamId;
    }

    void setWorkstreamName(String workstreamName) {
        this.workstreamName = workstreamName;
    }

}
