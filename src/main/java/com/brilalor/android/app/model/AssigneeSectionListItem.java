/*
 * A SectionListItem that also carries a Member, which the constructor leaves null until setMember
 * is called.
 */
package com.brilalor.android.app.model;

public class AssigneeSectionListItem extends SectionListItem {

    private Member member;

    public AssigneeSectionListItem(int view, String title) {
        super(view, title);
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }
}
