/*
 * Builds a LinearLayout strip of TextViews, one per pager title, inside a horizontal scroll view.
 * A tab tap sets the pager's item. The pager's page-change listener then redraws the strip and
 * scrolls the selected tab into view, whether the change came from a tap or a swipe.
 * TabStrip.onDraw paints the underline and the dividers on every redraw, using the pager's current
 * item. setViewPager must be called after the pager has its adapter. Without a colorizer nothing
 * extra is drawn.
 */
package com.norvobex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvobex.Interface.TabClickCallback;
import com.norvobex.R;

/**
 * The strip of tabs above a ViewPager, one tab per page title. A tap selects that page and hands
 * its index to the TabClickCallback; the colorizer's colours mark the selected tab and the
 * dividers.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private TabClickCallback mTabClickCallback;
    private TabColorizer mTabColorizer;

    /**
     * One listener instance, so setViewPager can remove it from the old pager and only the current
     * pager drives the strip.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Redraw moves the underline; scrolling to the tab's left edge brings an off-screen
            // tab into view.
            mTabStrip.invalidate();
            View selectedTab = mTabStrip.getChildAt(position);
            if (selectedTab != null) {
                smoothScrollTo(selectedTab.getLeft(), 0);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so the weighted tabs share spare
        // space when they all fit.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setTabsBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTabClickCallback(TabClickCallback callback) {
        mTabClickCallback = callback;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabColorizer = colorizer;
        // Redraws so the new colours show at once.
        mTabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter. Calling it again rebuilds the tabs from the
     * adapter's current titles.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removing the old tabs and the old listener lets repeated calls rebuild without duplicate
        // tabs or listeners.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // The adapter must already be set; a pager without one makes getCount fail here.
        PagerAdapter adapter = viewPager.getAdapter();
        // Padding of 12 dp in pixels, e.g. density 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(getResources().getColor(R.color.themeText));
            final int tabIndex = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the item fires onPageSelected only when the page changes, but the
                    // callback below runs on every tap, including one on the current tab.
                    mViewPager.setCurrentItem(tabIndex);
                    if (mTabClickCallback != null) {
                        mTabClickCallback.tabClicked(tabIndex);
                    }
                }
            });
            // Weight 1 with wrap width divides any spare width equally among the tabs.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1f));
        }
        mTabStrip.invalidate();
    }

    class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final float mDensity;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this is needed for the underline and dividers
            // to appear.
            setWillNotDraw(false);
            mDensity = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before a colorizer and a pager are set or while there are no tabs.
            if (mTabColorizer == null || mViewPager == null || getChildCount() == 0) {
                return;
            }
            int height = getHeight();
            int selected = mViewPager.getCurrentItem();
            View selectedTab = getChildAt(selected);
            if (selectedTab != null) {
                mPaint.setColor(mTabColorizer.getIndicatorColor(selected));
                // An underline 3 dp tall along the bottom of the selected tab, e.g. 6 px at
                // density 2.0.
                canvas.drawRect(selectedTab.getLeft(), height - 3 * mDensity, selectedTab.getRight(), height, mPaint);
            }
            // n tabs get n-1 dividers, one after every tab but the last, each 1 dp wide and
            // spanning the middle half of the height (24 to 72 px for a 96 px strip).
            for (int i = 0; i < getChildCount() - 1; i++) {
                View tab = getChildAt(i);
                mPaint.setColor(mTabColorizer.getDividerColor(i));
                canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + mDensity, height * 3 / 4f, mPaint);
            }
        }
    }
}
