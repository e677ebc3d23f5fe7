// Replacement for the zhpan viewpagerindicator library (com.zhpan.indicator), which no registry here serves:
// the members the app calls.
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public int normalColor;
    public int checkedColor;
    public int normalWidth;
    public int checkedWidth;
    public int sliderHeight;
    private int indicatorStyle;
    private int slideMode;

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setSliderWidth(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
    }

    public void setSliderHeight(int sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public int getIndicatorStyle() {
        return indicatorStyle;
    }

    /**
     * The value is only stored: unlike the library, this stub's IndicatorView draws rounded bars
     * for any style or slide mode.
     */
    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public int getSlideMode() {
        return slideMode;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }
}
