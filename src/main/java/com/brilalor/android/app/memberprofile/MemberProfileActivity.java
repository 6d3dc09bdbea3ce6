/*
 * Hosts the member profile screen. It adds a MemberProfileFragment on creation, then pushes a key
 * results or objectives fragment onto the back stack when the matching MemberProfileListener
 * callback runs. Each pushed fragment uses the same string as its tag and its back stack name,
 * which lets findTopFragment resolve the top entry by tag. A back stack listener retitles the
 * toolbar for the top fragment. It picks the "your" titles when the profile belongs to the
 * signed-in user and prefixes the member's full name otherwise.
 */
package com.brilalor.android.app.memberprofile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.menu.MenuFragment;

import java.util.List;

public class MemberProfileActivity extends WBSuperActivity implements MemberProfileListener
{
	private String profileId;
	/**
	 * Set by the two listener callbacks. Until one of them has run, updateTitle leaves the title
	 * unchanged.
	 */
	private MemberProfile profile;

	private FragmentManager fragmentManager;

	// Returns the fragment on top of the back stack, or else the first visible non-menu fragment
	private Fragment findTopFragment(FragmentManager fragmentManager)
	{
		final int fragmentCount = fragmentManager.getBackStackEntryCount();

		// With an empty back stack, only fragments added without it remain. The visible fragments
		// are scanned instead, skipping null, hidden and menu fragments.
		if (fragmentCount > 0)
		{
			final FragmentManager.BackStackEntry topFragmentEntry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
			final String topFragmentName = topFragmentEntry.getName();

			return fragmentManager.findFragmentByTag(topFragmentName);
		}
		else
		{
			final List<Fragment> fragments = fragmentManager.getFragments();

			if (fragments.size() > 0)
			{
				for (Fragment fragment : fragments)
				{
					if ((fragment != null) && !fragment.isHidden())
					{
						if (!(fragment instanceof MenuFragment))
						{
							return fragment;
						}
					}
				}
			}
		}

		return null;
	}

	private void updateTitle(String myUserId)
	{
		if (fragmentManager != null)
		{
			final Fragment topFragment = findTopFragment(fragmentManager);

			if (profile != null)
			{
				// Case-insensitive match of the signed-in user's code against the profile's user
				// id; for example, 42 against 42 picks the own-profile titles. A top fragment of
				// any other type keeps the current title.
				if (myUserId.equalsIgnoreCase(profile.getUserId()))
				{
					if (topFragment instanceof MemberProfileFragment)
					{
						showTitle(getString(R.string.your_profile_text));
					}
					else if (topFragment instanceof ObjectivesFragment)
					{
						showTitle(getString(R.string.your_objective_toolbar_title));
					}
					else if (topFragment instanceof KeyResultsFragment)
					{
						showTitle(getString(R.string.your_key_results_toolbar_title));
					}
				}
				else
				{
					if (topFragment instanceof MemberProfileFragment)
					{
						showTitle(profile.getFullName() + " " + getString(R.string.profile_title_text));
					}
					else if (topFragment instanceof ObjectivesFragment)
					{
						showTitle(profile.getFullName() + " " + getString(R.string.objectives));
					}
					else if (topFragment instanceof KeyResultsFragment)
					{
						showTitle(profile.getFullName() + " " + getString(R.string.results_this_period_title));
					}
				}
			}
		}
	}

	void clearTitle()
	{
		resetToolbar();
		setToolbarTitle("");
	}

	void showTitle(String title)
	{
		setToolbarTitle(title);
	}

	@Override
	public void onProfileLoaded(MemberProfile profile)
	{
		if (fragmentManager != null)
		{
			this.profile = profile;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Tag and back stack name are the same string, so findTopFragment can find this
			// fragment from its back stack entry.
			transaction.add(R.id.root_layout_frag, KeyResultsFragment.newInstance(profile), "Member Profile Key Results Fragment");
			transaction.addToBackStack("Member Profile Key Results Fragment").commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_member_profile);

		if (getIntent() != null)
		{
			profileId = getIntent().getStringExtra("key_profile_id");
		}

		clearTitle();

		// The user code is turned into a string once here and captured by the back stack listener
		// below.
		String myUserId = String.valueOf(((BrilaLorApplication)getApplication()).getUserInfo().getCode());

		fragmentManager = getSupportFragmentManager();

		// Looking up by tag first avoids adding a second profile fragment when the fragment
		// manager already holds one, such as after the activity is recreated.
		MemberProfileFragment memberProfileFragment = (MemberProfileFragment) fragmentManager.findFragmentByTag("Member Profile Fragment");
		if (memberProfileFragment == null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			memberProfileFragment = MemberProfileFragment.newInstance(this.profileId);
			transaction.add(R.id.root_layout_frag, memberProfileFragment, "Member Profile Fragment").commit();
		}
		// Done outside the if, so a fragment found by tag gets the listener as well.
		memberProfileFragment.setViewAllListener(this);

		fragmentManager.addOnBackStackChangedListener(() -> updateTitle(myUserId));
	}

	@Override
	public void onProfileUpdated(MemberProfile profile)
	{
		if (fragmentManager != null)
		{
			this.profile = profile;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The objectives fragment gets no arguments; it reads its profile from the member
			// profile data object instead.
			transaction.add(R.id.root_layout_frag, ObjectivesFragment.newInstance(), "Member Profile Objective Fragment");
			transaction.addToBackStack("Member Profile Objective Fragment").commit();
		}
	}
}
