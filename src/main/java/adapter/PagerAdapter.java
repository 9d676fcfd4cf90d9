package adapter;

import android.view.View;
import android.view.ViewGroup;

import chart.LineChartView;

import com.talvovan.speed.meter.quickview.NotifDialogActivity;

import theme.Palette;

/**
 * The quick overview's one page: the speed chart over the activity's chartData and chartOptions on
 * the palette's background. Building it starts the activity's update loop.
 */
public final class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final NotifDialogActivity activity;
    private final Palette palette;

    public PagerAdapter(NotifDialogActivity activity, Palette palette) {
        this.activity = activity;
        this.palette = palette;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LineChartView chartView = new LineChartView(activity, activity.chartData, activity.chartOptions);
        chartView.setBackgroundColor(palette.background);
        container.addView(chartView);
        activity.updateHandler.start(chartView);
        return chartView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
