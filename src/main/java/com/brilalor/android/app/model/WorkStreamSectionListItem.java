/*
 * A SectionListItem that also carries a WorkStream, left null by the constructor until
 * setWorkStream is called.
 */
package com.brilalor.android.app.model;

public class WorkStreamSectionListItem extends SectionListItem {

    private WorkStream workStream;

    public WorkStreamSectionListItem(int view, String title) {
        super(view, title);
    }

    public WorkStream getWorkStream() {
        return workStream;
    }

    public void setWorkStream(WorkStream workStream) {
        this.workStream = workStream;
    }
}
