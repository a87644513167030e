package music.wish.player.view.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, one per page, with an indicator under the selected one.
 * Tapping a title selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower. Without it, evenly
        // weighted tabs would not fill the row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is this scroll view's only child.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Read only while tabs are built, so it must be set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The layout's root is the tab's title TextView.
     */
    public void setCustomTabView(int layoutResId) {
        // Must be set before setViewPager, which inflates this layout once per page.
        tabViewLayoutId = layoutResId;
    }

    /**
     * Receives every pager event, forwarded after the strip has updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so calling again doesn't duplicate them.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated against the strip without attaching. The layout params are then the
            // LinearLayout kind the cast below expects. A root that isn't a TextView throws.
            TextView tabView = (TextView) LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 shares the row equally: four tabs get a quarter each.
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the pager's current page before any selection event has come.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem());
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator moves only when a page is selected, not while the pager is dragged
            // between pages.
            tabStrip.onViewPagerPageChanged(position);
            View selected = tabStrip.getChildAt(position);
            if (selected != null) {
                // Brings the tab's left edge to the row's start, as far as the scroll range
                // allows.
                smoothScrollTo(selected.getLeft(), 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The tabs' row; draws the indicator under the selected tab in the colorizer's colour.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless told otherwise, and the indicator is drawn there.
            setWillNotDraw(false);
            // 3 dp: density 2 gives 6 px.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position) {
            selectedPosition = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            // Nothing is drawn without a colorizer, or when the selected position has no tab.
            if (selected != null && colorizer != null) {
                paint.setColor(colorizer.getIndicatorColor(selectedPosition));
                // Spans the selected tab's width along the strip's bottom edge.
                canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), paint);
            }
        }
    }
}
