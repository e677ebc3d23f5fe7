// Replacement for the zhpan viewpagerindicator library (com.zhpan.indicator), which no registry here serves:
// the members the app calls. Draws one rounded bar a page, the current page's wider.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private IndicatorOptions options = new IndicatorOptions();
    private ViewPager2 pager;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorOptions(IndicatorOptions options) {
        this.options = options;
        invalidate();
    }

    public void setupWithViewPager(ViewPager2 pager) {
        this.pager = pager;
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // This stub redraws only when a page is selected, so the bar jumps between pages,
            // unlike the library, which can also move it while the pages scroll.
            @Override
            public void onPageSelected(int position) {
                requestLayout();
                invalidate();
            }
        });
    }

    private int pageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = count == 0 ? 0 : options.checkedWidth + (count - 1) * options.normalWidth * 2;
        setMeasuredDimension(width, options.sliderHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float left = 0;
        float radius = options.sliderHeight / 2f;
        for (int i = 0; i < count; i++) {
            boolean checked = i == pager.getCurrentItem();
            int width = checked ? options.checkedWidth : options.normalWidth;
            paint.setColor(checked ? options.checkedColor : options.normalColor);
            rect.set(left, 0, left + width, options.sliderHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
            left += width + options.normalWidth;
        }
    }
}
