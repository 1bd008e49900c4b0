// Stand-in for the page indicator library com.rd (PageIndicatorView), which no registry here
// serves: a row of dots, one per page of a ViewPager, the current one filled, the others rings.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };
    private AnimationType animationType = AnimationType.NONE;
    private int radius;
    private int padding;
    private int count;
    private int selection;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.DKGRAY;
    /**
     * The unselected colour is fixed at light grey in this stub; the library's view lets it be
     * changed with setUnselectedColor.
     */
    private final int unselectedColor = Color.LTGRAY;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(6);
        padding = dp(8);
    }

    /** Follows pager's pages and page changes. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        viewPager = pager;
        adapter = pager != null ? pager.getAdapter() : null;
        if (pager != null) pager.addOnPageChangeListener(this);
        if (adapter != null) adapter.registerDataSetObserver(observer);
        update();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type != null ? type : AnimationType.NONE;
        invalidate();
    }

    /** The dots' radius, in dp. */
    public void setRadius(int dp) {
        radius = dp(dp);
        requestLayout();
    }

    /** The space between dots, in dp. */
    public void setPadding(int dp) {
        padding = dp(dp);
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    private void update() {
        count = adapter != null ? adapter.getCount() : 0;
        selection = viewPager != null ? Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0)) : 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int stroke = dp(1);
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * padding + 2 * stroke;
        int height = 2 * radius + 2 * stroke;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = dp(1);
        float left = (getWidth() - (count * 2 * radius + (count - 1) * padding)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + padding);
            // the share of the fill this dot has: all of it at rest, split between two dots while scrolling
            float fill = i == selection ? 1f : 0f;
            if (animationType == AnimationType.FILL) {
                if (i == selection) fill = 1f - offset;
                else if (i == selection + 1) fill = offset;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(fill > 0 ? selectedColor : unselectedColor);
            canvas.drawCircle(cx, cy, radius, paint);
            if (fill > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha((int) (255 * fill));
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        selection = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
