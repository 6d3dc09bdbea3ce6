/*
 * Supplies a view pager with fragments and tab titles kept in two parallel lists, filled only
 * through addFragment.
 */
package com.brilalor.android.app.objectives;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ObjectivesPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Index i of fragments and index i of titles belong to the same page; addFragment appends to
   * both so they stay aligned.
   */
  private final List<Fragment> fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  ObjectivesPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    // A position outside the added range throws IndexOutOfBoundsException.
    return titles.get(position);
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  void addFragment(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }
}
