/*
 * Lays out a control's children as swipeable pages under a tab strip. The constructor builds each
 * child view through the LayoutBuilder, wraps it in its own LinearLayout page, and gives the pages
 * to a ViewPager. The views and pages lists stay index-aligned, so position n titles and shows the
 * same child. The selected index is shared by the page listener, selectPage and bindControl, and
 * page changes run the control's OnChange action with an Index argument.
 */
package app.ui;

import app.R;
import app.control.ContainerView;
import app.control.PagingViewPager;
import app.tabs.TabStrip;
import app.util2.Prefs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;

import java.util.ArrayList;

public class TabPagerLayout extends LinearLayout implements ControlView {
	ArrayList views;
	ArrayList pages;

	PagingViewPager pager;
	TabStrip tabStrip;

	TabPagerAdapter adapter;

	ControlView owner;
	LayoutBuilder host;
	Control control;

	int selected = -1;
	
	TabColors baseStyle;
	TabColors style;

	public TabPagerLayout(LayoutBuilder host, Control control, ControlView owner) {
		super(host.getHost().getContext());
		this.host = host;
		this.owner = owner;
		this.control = control;

		views = new ArrayList();
		pages = new ArrayList();

		for (Control ctl : control.Children) {			
			// A child with no Scroll of its own inherits the parent's before buildControl runs, so
			// the built view sees it.
			if (control.Scroll != null && ctl.Scroll == null) {
				ctl.Scroll = control.Scroll;
			}

			View v = host.buildControl(ctl, this);
			// Children for which buildControl returns null get neither a view nor a page, so page
			// positions count only built children.
			if (null != v) {

				views.add(v);

				ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);
				lp.setMargins(LayoutBuilder.outerPadding, LayoutBuilder.outerPadding, LayoutBuilder.outerPadding, LayoutBuilder.outerPadding);

				LinearLayout pg = new LinearLayout(host.getHost().getContext());
				pg.addView(v, lp);

				pages.add(pg);
			}
		}

		pager = new PagingViewPager(host.getHost().getContext());
		// Swiping between pages is turned off whenever the host itself scrolls.
		pager.setPagingEnabled(!host.isScrollable());
		adapter = new TabPagerAdapter();
		pager.setAdapter(adapter);

		tabStrip = new TabStrip(host.getHost().getContext());
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(pageChangeListener);

		setOrientation(LinearLayout.VERTICAL);

		// Converts 48 dp to pixels with rounding: at density 2.0, 48 * 2 + 0.5 = 96.5, cast to 96.
		int h = (int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5f);
		addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

		// Zero height with weight 1 gives the pager all height left below the tab strip.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1.0f;
		addView(pager, lp);

		adapter.notifyDataSetChanged();
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageSelected(int position) {
			// Stored before running OnChange so selectPage later sees this page as current and
			// skips it.
			selected = position;
			Action a = control.OnChange;
			if (null != a) {
				host.runAction(a.put("Index", position));
			}
		}
	};

	private void selectPage(int index) {
		// Asking for the page already selected does nothing, so no scroll and no OnChange run
		// through here.
		if (index == selected) {
			return;
		}

		selected = index;
		pager.setCurrentItem(index, true);
	}

	/**
	 * Serves the prebuilt page views; pages are never recreated, only attached to and detached
	 * from the pager.
	 */
	public class TabPagerAdapter extends PagerAdapter {
		/**
		 * Titles come from a ContainerView. A scroll wrapper is unwrapped to its first child. Any
		 * other view gets an empty title.
		 */
		private CharSequence pageTitle(View v) {
			if (v instanceof ContainerView) {
				return ((ContainerView)v).getTitle();
			} else if (v instanceof ScrollView || v instanceof HorizontalScrollView) {
				return pageTitle(((ViewGroup)v).getChildAt(0));
			} else {
				return "";
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title comes from the inner child view, not from the page wrapper that the pager
			// shows.
			return pageTitle((View) views.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each item's key object is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			new StringBuilder().append(container.getId()).append(": instantiateItem: ").append(position);
			View v = (View) pages.get(position);
			((ViewPager) container).addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			new StringBuilder().append(container.getId()).append(": destroyItem: ").append(position);
			// The view is only detached; it stays in pages so a later instantiateItem can reattach
			// it.
			View v = (View) object;
			((ViewPager)container).removeView(v);
		}
	}

	@Override
	public TabColors getColors() {
		// Recomputes the style from the owner's current colors on each call and caches both base
		// and derived values in fields that bindControl reads.
		baseStyle = owner.getColors();
		style = host.controlColors(baseStyle, control);
		return style;
	}

	@Override
	public void bindControl(Control msg) {
		// The theme merge runs before getColors, so the derived style is computed after control is
		// merged with msg.
		host.mergeTheme(control, msg);

		getColors();

		// Apply colors
		tabStrip.setShouldExpand(true);
		String theme = Prefs.getTheme(host.getHost().getContext());
		// Any theme other than "dark" gets the light resources; dark uses the style's light color
		// for the indicator, light uses its dark color.
		if (theme.equals("dark")) {
			tabStrip.setBackgroundResource(R.color.PagerTabStrip_textFilled_background);
			tabStrip.setDividerColorResource(R.color.PagerTabStripBase_textFilled_tabDividerColor);
			tabStrip.setIndicatorColor(style.lightColor);
		} else {
			tabStrip.setBackgroundResource(R.color.PagerTabStrip_textLight_background);
			tabStrip.setDividerColorResource(R.color.PagerTabStripBase_textLight_tabDividerColor);
			tabStrip.setIndicatorColor(style.darkColor);
		}

		// Index
		if (-1 == selected) {
			// Only on the first bind is page 0 marked selected and msg's OnChange run with Index
			// 0, since the pager starts on that page without a selection callback from this class.
			selected = 0;
			Action a = msg.OnChange;
			if (null != a) {
				host.runAction(a.put("Index", 0));
			}
		}
		// A null Index leaves the current page as it is.
		Integer index = msg.Index;
		if (null != index) {
			selectPage(index);
		}

		for (View v : (ArrayList<View>) views) {
			// Each built child view gets applyVisibility with a fresh empty Control.
			host.applyVisibility(v, new Control());
		}

	}
}
