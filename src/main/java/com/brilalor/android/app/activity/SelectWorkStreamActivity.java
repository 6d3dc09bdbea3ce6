/*
 * Shows the app's fetched work streams grouped under team headers and returns the one tapped.
 * onCreate reads the preselected id from the intent, sorts the application's cached work streams
 * and calls generateSectionedList, which builds the rows and records selectedIndex. onResume then
 * scrolls so the preselected row is near the top. Nothing is listed unless the application reports
 * the work stream data as fetched.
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
import com.brilalor.android.app.adapter.SelectWorkStreamAdapter;
import com.brilalor.android.app.comparator.SelectWorkStreamComparator;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.model.WorkStreamSectionListItem;
import com.brilalor.android.app.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Renders the list of all work streams grouped under their team names and returns
 * the chosen work stream to the caller.
 * 
 * This list shows teams as sections and the respective work streams, indented, under them.
 */
public class SelectWorkStreamActivity extends Activity {

	/** The application. */
	private BrilaLorApplication application;
	
	/** The list view. */
	private PinnedSectionListView listView;
	
	/** The cancel button. */
	private Button cancelButton;
	
	/** The selected index. */
	private int selectedIndex;
	
	/** The work stream list. */
	private List<WorkStream> workStreamList;
	
	/** The section list items. */
	private List<WorkStreamSectionListItem> sectionListItems;
	
	/** The select work stream adapter. */
	private SelectWorkStreamAdapter selectWorkStreamAdapter;
	
	/** The selected work stream id. */
	private int selectedWorkStreamId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_work_stream);
		
		application = (BrilaLorApplication)getApplication();
		
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				// Cancel returns RESULT_CANCELED with an empty intent.
				finishAndReturnResult();
			}
		});
		
		listView = (PinnedSectionListView) findViewById(R.id.list_view_select_work_stream_list);
		
		// Defaults to 0 when absent, so any stream whose id is 0 would be marked selected.
		selectedWorkStreamId = getIntent().getIntExtra("work_stream_id", 0);
		
		if (application.isWorkStreamMemberDataFetched()) {
			workStreamList = application.getWorkStreamMemberData().getWorkStreams();
			// Sorts the application's own list in place. The grouping below depends on this order
			// putting the streams of one team next to each other.
			Collections.sort(workStreamList, new SelectWorkStreamComparator());
			
			generateSectionedList();
			
			selectWorkStreamAdapter = new SelectWorkStreamAdapter(
					this, 
					sectionListItems, 
					android.R.layout.simple_list_item_1, 
					android.R.id.text1);
			listView.setAdapter(selectWorkStreamAdapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes sectionListItems directly because rows are added in list order,
				// one per position.
				WorkStreamSectionListItem streamSectionListItem = sectionListItems.get(position);
				// only work stream items (type 0) are selectable, not team sections
				if (streamSectionListItem.getType() == 0) {
					
					WorkStream workStream = streamSectionListItem.getWorkStream();
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("work_stream_id", workStream.getId());
					returnIntent.putExtra("work_stream_name", workStream.getName());
					setResult(RESULT_OK, returnIntent);
					finishAndReturnResult();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// selectedIndex is the selected row's list position plus one, and it stays 0 when nothing
		// matches. For a stream at position 2 it is 3, so the list is set to position 1, the row
		// above it.
		if (selectedIndex > 1) {
			listView.setSelection(selectedIndex-2);
		}
	}
	
	/**
	 * Generate section list, where team name is rendered as it is and work stream names under
	 * respective team.
	 */
	public void generateSectionedList() {
		// Rebuilds the list from scratch from workStreamList, so it must run after that list is
		// set and sorted.
		sectionListItems = new ArrayList<WorkStreamSectionListItem>();
		
		String tempWorkSpaceName = null;
		int tempWorkSpaceId = -1;
		WorkStreamSectionListItem workStreamSectionListItem;
		int sectionPostion = 0;
		int postion = 0;
		
		for (WorkStream workStream : workStreamList) {

			// A header is added whenever the team id differs from the previous stream's, and
			// always for the first stream because the name starts null. A null team name makes
			// each following stream start a new section too. For example, streams A and B of team
			// 5 followed by C of team 7 give the rows "T5:", A, B, "T7:", C at positions 0 to 4.
			if (tempWorkSpaceName != null && tempWorkSpaceId == workStream.getTeamId()) {
				workStreamSectionListItem = new WorkStreamSectionListItem(
						0,
						"   "+workStream.getName());
				// Streams reuse the current sectionPostion, which the header branch has already
				// incremented, so the first team's header has 0 and its streams have 1.
				workStreamSectionListItem.setSectionPosition(sectionPostion);
				workStreamSectionListItem.setWorkStream(workStream);
				workStreamSectionListItem.setListPosition(postion);
				if (workStream.getId() == selectedWorkStreamId) {
					workStreamSectionListItem.setSelected(true);
					// Set before postion is incremented, which gives the row position plus one.
					selectedIndex = postion+1;
				}
				sectionListItems.add(workStreamSectionListItem);
				postion++;
			}
			else {
				tempWorkSpaceName = workStream.getTeamName();
				tempWorkSpaceId = workStream.getTeamId();
				
				WorkStreamSectionListItem sectionListItem = new WorkStreamSectionListItem(
						1, 
						tempWorkSpaceName + ":");
				sectionListItem.setSectionPosition(sectionPostion);
				sectionListItem.setListPosition(postion);
				sectionListItems.add(sectionListItem);
				postion++;
				sectionPostion++;
				
				workStreamSectionListItem = new WorkStreamSectionListItem(
						0, 
						"   "+workStream.getName());
				workStreamSectionListItem.setSectionPosition(sectionPostion);
				workStreamSectionListItem.setWorkStream(workStream);
				// The post-increment stores the old value as the row position, so selectedIndex
				// below is likewise the position plus one.
				workStreamSectionListItem.setListPosition(postion++);
				if (workStream.getId() == selectedWorkStreamId) {
					workStreamSectionListItem.setSelected(true);
					selectedIndex = postion;
				}
				sectionListItems.add(workStreamSectionListItem);
			}
		}
	}
	
	/**
	 * Finishes the activity and return result.
	 */
	private void finishAndReturnResult()
	{
		finish();
		// Called right after finish, so this exit animation replaces the default one.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}
}
