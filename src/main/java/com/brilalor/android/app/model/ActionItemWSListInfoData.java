/*
 * Pairs one WorkStream with its list of action item rows.
 */
package com.brilalor.android.app.model;

import java.util.List;

public class ActionItemWSListInfoData {

    private WorkStream workStream;
    /**
     * Null until the setter runs; the list is kept by reference, so later changes by the caller
     * show up here.
     */
    private List<ActionItemWSListInfo> actionItemWSListInfos;

    public WorkStream getWorkStream() {
        return workStream;
    }

    public void setWorkStream(WorkStream workStream) {
        this.workStream = workStream;
    }

    public List<ActionItemWSListInfo> getActionItemWSListInfos() {
        return actionItemWSListInfos;
    }

    public void setActionItemWSListInfos(List<ActionItemWSListInfo> actionItemWSListInfos) {
        this.actionItemWSListInfos = actionItemWSListInfos;
    }
}
