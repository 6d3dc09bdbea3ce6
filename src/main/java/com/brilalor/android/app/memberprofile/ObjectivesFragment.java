/*
 * Lists a member's objectives, reloads them on swipe-to-refresh and opens ObjectiveDetailsActivity
 * when one is tapped. It takes no arguments: onCreateView gets the MemberProfileFetcher from
 * DataFactory and reads its profile. The same fetcher object is then reused to send refresh
 * requests. The shared callback matches responses by the second part of their CompositeKey. It
 * redraws the list on the UI thread after success, shows an alert after failure and hides progress
 * in every outcome.
 */
package com.brilalor.android.app.memberprofile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.service.DataFactory;

import dialog.AlertDialogBuilder;

import base.BaseFragment;

public class ObjectivesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2
{
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView emptyMessageView;
	private RecyclerView recyclerView;
	private MultiTypeAdapter adapter;
	private MemberProfile profile;
	/**
	 * Set in onCreateView and reused for every refresh. profile can only be non-null when this
	 * field is set too, so fetchObjectives never reaches it unset.
	 */
	private MemberProfileFetcher memberProfileData;
	/**
	 * Built once on the first refresh and kept for later ones.
	 */
	private ResponseListener requestHelper;

	static void reloadList(ObjectivesFragment objectivesFragment)
	{
		objectivesFragment.updateViews();
	}

	@Override
	public void onRefresh()
	{
		// The swipe spinner is cleared before the request is sent rather than when it completes.
		swipeRefreshLayout.setRefreshing(false);
		fetchObjectives();
	}

	private void fetchObjectives()
	{
		if (this.profile != null)
		{
			// The callback compares against fetch_member_objectives to pick out this request's
			// responses.
			CompositeKey key = new CompositeKey("member_profile", "fetch_member_objectives");
			HashMap<String, Object> parameterMap = new HashMap<>();
			parameterMap.put("key_profile_id", this.profile.getUserId());
			// Params and key are set on the fetcher before execute, so the request goes out with
			// this member's id.
			memberProfileData.setParams(parameterMap);
			memberProfileData.setKey(key);

			if (requestHelper == null)
			{
				requestHelper = createFetchCallback();
			}

			memberProfileData.setListener(requestHelper);
			memberProfileData.execute(true);
		}
	}

	private EmptyResponseListener createFetchCallback()
	{
		return new EmptyResponseListener()
		{
			@Override
			public void onSuccess(Object key)
			{
				CompositeKey compositeKey = (CompositeKey) key;

				String dataType = compositeKey.getSecond();

				if ("fetch_member_objectives".equals(dataType))
				{
					if (getActivity() != null)
					{
						// Posted to the main thread because views are touched. A fragment with no
						// activity skips the redraw.
						getActivity().runOnUiThread(() -> reloadList(ObjectivesFragment.this));
					}
				}

				hideProgress();
			}

			@Override
			public void onCancel()
			{
				// A cancelled request only hides progress and leaves the list as it was.
				hideProgress();
			}

			@Override
			public void onError(ErrorInfo errorInfo, Object o)
			{
				// Network errors get the connectivity alert regardless of key. Other errors alert
				// only for the objectives request, and errors for other keys are dropped.
				if (DialogUtils.isNetworkError(errorInfo))
				{
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(this::showNetworkError);
					}
				}
				else
				{
					if (o instanceof CompositeKey)
					{
						CompositeKey compositeKey = (CompositeKey) o;

						String dataType = compositeKey.getSecond();

						if ("fetch_member_objectives".equals(dataType))
						{
							if (getActivity() != null)
							{
								getActivity().runOnUiThread(this::showFetchError);
							}
						}
					}
				}

				hideProgress();
			}

			@Override
			public void onRetry()
			{
				// The cast assumes the host activity is a WBSuperActivity.
				if (getActivity() != null)
				{
					((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
				}
			}

			private void showNetworkError()
			{
				AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
				builder.setTitle(R.string.app_name)
					   .setMessage(R.string.text_message_check_internet)
					   .setPositiveButton((dialog, which) -> dialog.dismiss());
				builder.show();
			}

			private void showFetchError()
			{
				AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
				builder.setTitle(R.string.app_name)
					   .setMessage(R.string.fetch_member_objectives_error)
					   .setPositiveButton((dialog, which) -> dialog.dismiss());
				builder.show();
			}
		};
	}

	private void setupList(View view)
	{
		recyclerView = view.findViewById(R.id.recycler_view);
		emptyMessageView = view.findViewById(R.id.emptyListMessage);

		// The adapter, refresh listener and layout manager are only set up when objectives exist.
		// Otherwise the empty message shows and refresh stays unwired.
		if ((profile != null) && (profile.getObjectives() != null) && (profile.getObjectives().size() > 0))
		{
			swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(this);
			LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
			recyclerView.setLayoutManager(layoutManager);
			// Passing this as the click listener routes taps to onItemClick.
			adapter = new MultiTypeAdapter(getActivity(), this);
			adapter.setItems(profile.getObjectives());
			recyclerView.setAdapter(adapter);
		}
		else
		{
			emptyMessageView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	public static ObjectivesFragment newInstance()
	{
		return new ObjectivesFragment();
	}

	@SuppressLint("NotifyDataSetChanged")
	private void updateViews()
	{
		// Reads from the profile object taken from the fetcher in onCreateView. adapter is
		// non-null here because, within this file, this runs only after a refresh, and refresh
		// needs the non-empty branch of setupList.
		List<ListItem> list = profile.getObjectives();

		if ((list != null) && (list.size() > 0))
		{
			emptyMessageView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_member_viewmore_layout);

		memberProfileData = (MemberProfileFetcher) DataFactory.getInstance(DataFactory.DataType.MEMBER_PROFILE);

		if (memberProfileData != null)
		{
			profile = memberProfileData.getProfile();
		}

		Objects.requireNonNull(view);
		setupList(view);

		return view;
	}

	@Override
	public void onItemClick(BaseViewHolder holder, ListItem element, int position, View v)
	{
		Intent intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
		// The item's key becomes the value the details screen receives under objective_id.
		intent.putExtra("objective_id", element.getKey());
		startActivity(intent);
	}
}
