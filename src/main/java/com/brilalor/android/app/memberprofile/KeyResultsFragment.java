/*
 * Shows a member's key results in a list on the member profile screen and reloads them on
 * swipe-to-refresh. newInstance stores the profile in the fragment arguments, and onCreateView
 * reads it back. setupList then either binds the profile's key result list to a MultiTypeAdapter
 * or shows the empty message. A refresh sends a member-profile request tagged with a CompositeKey.
 * The reused callback runs updateViews on the UI thread on success or shows an alert on failure,
 * and hides progress in both cases.
 */
package com.brilalor.android.app.memberprofile;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.request.AppHolder;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.service.DataFactory;

import dialog.AlertDialogBuilder;

import base.BaseFragment;

public class KeyResultsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Only assigned when the profile has key results, so onRefresh can only fire in that case.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView emptyMessageView;
	private RecyclerView recyclerView;
	private MultiTypeAdapter adapter;
	private MemberProfile profile;
	/**
	 * Created lazily by fetchKeyResults and reused for every later refresh.
	 */
	private ResponseListener requestHelper;

	/**
	 * Static entry point the fetch callback uses to redraw the list after a successful request.
	 */
	static void reloadList(KeyResultsFragment keyResultsFragment)
	{
		keyResultsFragment.updateViews();
	}

	@Override
	public void onRefresh()
	{
		// The swipe spinner is cleared straight away rather than when the response arrives.
		swipeRefreshLayout.setRefreshing(false);
		fetchKeyResults();
	}

	private void fetchKeyResults()
	{
		// Without a profile there is no user id to send, so nothing is requested.
		if (this.profile != null)
		{
			BaseRequest request = (MemberProfileFetcher) DataFactory.getInstance(DataFactory.DataType.MEMBER_PROFILE);
			// The callback matches the second part of this key to tell this request's responses
			// apart from other member-profile requests.
			CompositeKey key = new CompositeKey("member_profile", "fetch_member_key_results");
			HashMap<String, Object> parameterMap = new HashMap<>();
			parameterMap.put("key_profile_id", this.profile.getUserId());
			request.setParams(parameterMap);
			request.setKey(key);

			if (requestHelper == null)
			{
				requestHelper = createFetchCallback();
			}

			request.setListener(requestHelper);
			request.execute(true);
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

				// Responses for any other data type only hide the progress indicator.
				if ("fetch_member_key_results".equals(dataType))
				{
					if (getActivity() != null)
					{
						// View changes are posted to the main thread. A detached fragment, whose
						// activity is null, skips the reload.
						getActivity().runOnUiThread(() -> reloadList(KeyResultsFragment.this));
					}
				}

				hideProgress();
			}

			@Override
			public void onCancel()
			{
				showProgress();
			}

			@Override
			public void onError(ErrorInfo errorInfo, Object o)
			{
				// Network failures get a connectivity alert whatever the key. Other failures get
				// the fetch alert only when the key is the key results request, and failures for
				// other keys are dropped.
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

						if ("fetch_member_key_results".equals(dataType))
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
				// Assumes the host activity is a WBSuperActivity, since the cast would fail for
				// any other host.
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
					   .setMessage(R.string.fetch_key_result_error)
					   .setPositiveButton((dialog, which) -> dialog.dismiss());
				builder.show();
			}
		};
	}

	private void setupList(View view)
	{
		recyclerView = view.findViewById(R.id.recycler_view);
		emptyMessageView = view.findViewById(R.id.emptyListMessage);

		// Requires a non-null profile with at least one key result. A null or empty list shows the
		// empty message and leaves the adapter and refresh listener unset.
		if ((profile != null) && (profile.getKeyResultList() != null) && (profile.getKeyResultList().size() > 0))
		{
			swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(this);
			// Built with the application context from AppHolder instead of the fragment's
			// activity.
			LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
			recyclerView.setLayoutManager(layoutManager);
			adapter = new MultiTypeAdapter(getActivity(), null);
			adapter.setItems(profile.getKeyResultList());
			recyclerView.setAdapter(adapter);
		}
		else
		{
			emptyMessageView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	public static KeyResultsFragment newInstance(MemberProfile profile)
	{
		Bundle args = new Bundle();
		// Stored under the same key that onCreateView reads back, so the two strings must match.
		args.putSerializable("key_profile_model", profile);
		KeyResultsFragment fragment = new KeyResultsFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@SuppressLint("NotifyDataSetChanged")
	private void updateViews()
	{
		// Relies on adapter being set. Within this file that holds, because this only runs after a
		// refresh, and refresh is only wired when setupList built the adapter.
		List<ListItem> list = profile.getKeyResultList();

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
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			profile = (MemberProfile) bundle.getSerializable("key_profile_model");
		}

		// Throws if the base fragment returned no view, before setupList looks up its children.
		Objects.requireNonNull(view);
		setupList(view);

		return view;
	}
}
