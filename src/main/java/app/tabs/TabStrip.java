package app.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of page titles for a ViewPager. Tapping a title selects its page, and a bar under the
 * titles follows the pager as it scrolls. Page changes are passed on to the listener given to
 * setOnPageChangeListener.
 */
public class TabStrip extends HorizontalScrollView {

	LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegate;

	int currentPosition = 0;
	float currentOffset = 0f;

	boolean shouldExpand = false;

	Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int indicatorHeight;
	int dividerWidth;
	int dividerPadding;
	int tabPadding;

	public TabStrip(Context context) {
		super(context);

		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicatorHeight = dp(3);
		dividerWidth = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(24);

		indicatorPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setStrokeWidth(dividerWidth);
		dividerPaint.setColor(0x1A000000);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		currentPosition = pager.getCurrentItem();
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	/**
	 * With expand set, the titles share the strip's width equally.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		if (this.shouldExpand == shouldExpand)
			return;
		this.shouldExpand = shouldExpand;
		buildTabs();
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerPaint.setColor(ContextCompat.getColor(getContext(), resId));
		invalidate();
	}

	private void buildTabs() {
		tabsContainer.removeAllViews();
		if (pager == null || pager.getAdapter() == null)
			return;

		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setAllCaps(true);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});

			LinearLayout.LayoutParams lp = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, lp);
		}
		invalidate();
	}

	/**
	 * Keeps the selected title in view, scrolled in step with the pager.
	 */
	private void scrollToTab(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;
		int target = tab.getLeft() + (int) (offset * tab.getWidth());
		if (position > 0 || offset > 0)
			target -= dp(52);
		scrollTo(target, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = tabsContainer.getChildCount();
		if (count == 0)
			return;

		int height = getHeight();

		// Dividers between the titles
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}

		// The indicator slides from the current title toward the next one as the pager scrolls.
		View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			scrollToTab(position, positionOffset);
			invalidate();
			if (delegate != null)
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			if (delegate != null)
				delegate.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToTab(pager.getCurrentItem(), 0);
			if (delegate != null)
				delegate.onPageScrollStateChanged(state);
		}
	};
}
