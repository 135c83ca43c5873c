package com.pelreren.aishangmei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.adapter.MyUniqloFragmentAdapter;
import com.pelreren.aishangmei.uniqlofragment.AllUniqloFragment;
import com.pelreren.aishangmei.uniqlofragment.RobbedFragment;
import com.pelreren.aishangmei.uniqlofragment.TodayDiscountFragment;
import com.pelreren.aishangmei.uniqlofragment.UniqloDmFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 2 of MainActivity: four tabs over a ViewPager of AllUniqloFragment, TodayDiscountFragment,
 * RobbedFragment and UniqloDmFragment. A tap on a tab or a swipe switches the page and marks its
 * tab as selected.
 *
 * support-v4 r7 has no child fragment manager, so the four tabs live in the activity's fragment
 * manager, in the pager uniqlo_view_pager of this fragment's view. The adapter is set by a post
 * from onActivityCreated: this fragment's own view is added while MainActivity's pager runs its
 * fragment transaction, and a second transaction may not run inside that one.
 */
public class UniqloFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private static final int TAB_ALL = 0;
	private static final int TAB_DISCOUNT = 1;
	private static final int TAB_ROBBED = 2;
	private static final int TAB_DM = 3;

	private ViewPager viewPager;
	private TextView[] tabs;
	private List<Fragment> uniqloFragments;
	/**
	 * A search key that came before the tabs were set up; it goes to the tab on show once they
	 * are.
	 */
	private String pendingKey;

	public UniqloFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uniqloFragments = new ArrayList<Fragment>();
		uniqloFragments.add(new AllUniqloFragment());
		uniqloFragments.add(new TodayDiscountFragment());
		uniqloFragments.add(new RobbedFragment());
		uniqloFragments.add(new UniqloDmFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uniqlo, container, false);
		tabs = new TextView[4];
		tabs[TAB_ALL] = (TextView) view.findViewById(R.id.uniqlo_tab_all);
		tabs[TAB_DISCOUNT] = (TextView) view.findViewById(R.id.uniqlo_tab_discount);
		tabs[TAB_ROBBED] = (TextView) view.findViewById(R.id.uniqlo_tab_robbed);
		tabs[TAB_DM] = (TextView) view.findViewById(R.id.uniqlo_tab_dm);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		viewPager = (ViewPager) view.findViewById(R.id.uniqlo_view_pager);
		viewPager.setOnPageChangeListener(this);
		markTab(TAB_ALL);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				viewPager.setAdapter(new MyUniqloFragmentAdapter(getActivity()
						.getSupportFragmentManager(), uniqloFragments));
				markTab(viewPager.getCurrentItem());
				if (pendingKey != null) {
					String key = pendingKey;
					pendingKey = null;
					refreshData(key);
				}
			}
		});
	}

	/**
	 * Hands the search key to the tab on show. TodayDiscount, Robbed and UniqloDm search by it;
	 * AllUniqloFragment keeps BaseFragment's no-op.
	 */
	@Override
	public void refreshData(String key) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			pendingKey = key;
			return;
		}
		((BaseFragment) uniqloFragments.get(viewPager.getCurrentItem())).refreshData(key);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uniqlo_tab_all:
			viewPager.setCurrentItem(TAB_ALL);
			break;
		case R.id.uniqlo_tab_discount:
			viewPager.setCurrentItem(TAB_DISCOUNT);
			break;
		case R.id.uniqlo_tab_robbed:
			viewPager.setCurrentItem(TAB_ROBBED);
			break;
		case R.id.uniqlo_tab_dm:
			viewPager.setCurrentItem(TAB_DM);
			break;
		default:
			break;
		}
	}

	/** Marks the tab of the given page as selected and the others as not. */
	private void markTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
	}
}
