/*
 * Shows a pinned-section list of members who can be assigned for a given work stream, and returns
 * the choice to the calling activity. The caller passes member_id for the current assignee,
 * self_id and work_stream_id. The work stream's team decides which members from the application's
 * cached work stream data are listed, and the current user's row is labelled with the text_myself
 * string. Tapping a member row finishes with RESULT_OK plus member_id and member_name; cancel
 * finishes with RESULT_CANCELED. onResume scrolls to the preselected row that
 * generateSectionedList recorded.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.adapter.SelectAssigneeAdapter;
import com.brilalor.android.app.model.AssigneeSectionListItem;
import com.brilalor.android.app.model.Member;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAssigneeActivity extends Activity {

	private List<AssigneeSectionListItem> sectionListItems;
	private BrilaLorApplication application;
	private Button cancelButton;
	private SelectAssigneeAdapter selectAssigneeAdapter;
	private PinnedSectionListView listView;
	/**
	 * These ids come from the launching intent, and each defaults to 0 when absent.
	 */
	private int selfId;
	private int selectedMemberId;
	/**
	 * Set by generateSectionedList to two more than the selected row's index in sectionListItems.
	 * It stays 0 when no row matches.
	 */
	private int selectedIndex;
	private int selectedWorkStreamId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_assignee);
		application = (BrilaLorApplication) getApplication();
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finishAndReturnResult();
			}
		});
		listView = (PinnedSectionListView) findViewById(R.id.list_view_select_assignee_list);
		Intent intent = getIntent();
		selectedMemberId = intent.getIntExtra("member_id", 0);
		selfId = intent.getIntExtra("self_id", 0);
		selectedWorkStreamId = intent.getIntExtra("work_stream_id", 0);
		// Without fetched work stream data no adapter is set and the list stays empty.
		if (application.isWorkStreamMemberDataFetched()) {

			List<Member> members = generateMemberList();
			generateSectionedList(members);
			selectAssigneeAdapter = new SelectAssigneeAdapter(this,
					sectionListItems, android.R.layout.simple_list_item_1,
					android.R.id.text1);
			listView.setAdapter(selectAssigneeAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions map directly onto sectionListItems, because the adapter was built from
				// that same list.
				AssigneeSectionListItem assigneeSectionListItem = sectionListItems
						.get(position);
				// type 0 marks a member row, 1 a section header
				if (assigneeSectionListItem.getType() == 0) {

					Member member = assigneeSectionListItem.getMember();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("member_id", member.getId());
					returnIntent.putExtra("member_name", member.getName());
					setResult(RESULT_OK, returnIntent);
					finishAndReturnResult();
				}
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Example: the header has index 0, so the first member row has index 1, gets list position
		// 2 and leaves selectedIndex at 3. setSelection(3 - 2) then scrolls to index 1, which is
		// that row.
		if (selectedIndex > 1) {
			listView.setSelection(selectedIndex - 2);
		}
	}

	private List<Member> generateMemberList() {

		List<Member> members = new ArrayList<Member>();
		List<Member> baseMemberList = application.getWorkStreamMemberData()
				.getMembers();
		int teamId = getTeamId();
		// When no work stream matches, the list holds only a placeholder Member carrying selfId,
		// which the section list labels with the text_myself string.
		if (teamId == -1) {

			Member selfMember = new Member();
			selfMember.setId(selfId);
			members.add(selfMember);
		} else {

			// Otherwise each member whose team id equals the work stream's team is listed, in
			// cached order.
			for (Member member : baseMemberList) {

				if (member.getTeamId() == teamId) {

					members.add(member);
				}
			}
		}
		return members;
	}

	private int getTeamId() {

		// Stays -1 when no cached work stream has selectedWorkStreamId. Otherwise the first match
		// supplies the team.
		int teamId = -1;
		List<WorkStream> workStreams = application.getWorkStreamMemberData()
				.getWorkStreams();
		for (WorkStream workStream : workStreams) {

			if (workStream.getId() == selectedWorkStreamId) {

				teamId = workStream.getTeamId();
				break;
			}
		}
		return teamId;
	}

	public void generateSectionedList(List<Member> members) {

		sectionListItems = new ArrayList<AssigneeSectionListItem>();
		// Both counters start at 1. The single header takes list position 1, and each member takes
		// the next position in order.
		int sectionPosition = 1, listPosition = 1;

		AssigneeSectionListItem section = new AssigneeSectionListItem(
				1, "Assign To:");
		section.setSectionPosition(sectionPosition);
		section.setListPosition(listPosition++);
		sectionListItems.add(section);

		for (Member member : members) {

			String memberName;

			if (member.getId() == selfId) {
				memberName = getResources().getString(R.string.text_myself);
			} else {
				// Other members show their full name in upper case. Every member row is indented
				// by three spaces.
				memberName = member.getFullName().toUpperCase();
			}

			AssigneeSectionListItem assigneeSectionListItem = new AssigneeSectionListItem(
					0, "   " + memberName);
			assigneeSectionListItem.setSectionPosition(sectionPosition);
			assigneeSectionListItem.setMember(member);
			assigneeSectionListItem.setListPosition(listPosition++);
			// selectedIndex is read after listPosition has been incremented, so it equals this
			// row's list position plus one.
			if (member.getId() == selectedMemberId) {

				assigneeSectionListItem.setSelected(true);
				selectedIndex = listPosition;
			}
			sectionListItems.add(assigneeSectionListItem);
		}
	}

	private void finishAndReturnResult() {
		finish();
		// The transition override follows finish, so the closing screen slides up while the
		// previous one stays in place.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}
}
