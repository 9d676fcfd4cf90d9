/*
 * Builds and shows a quick-overview dialog with a two-series line chart, a pager and labels for
 * session time and usage. The constructor sets the fixed parts: unit strings, number formats,
 * 61-slot value arrays, the two series objects and a fallback header colour. onCreate must then
 * request the title-less window before setting the layout. It reads the "net" preferences for the
 * header colour and the bits-or-bytes choice, builds the ChartOptions in a defaults pass and then
 * an override pass, and creates an UpdateHandler with this activity. Last, it wires the pager to
 * the application's palette and fills the x positions 0..60.
 */
package com.talvovan.speed.meter.quickview;

import core.UpdateHandler;

import adapter.PagerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvovan.speed.meter.R;

import chart.ChartData;
import chart.ChartSeries;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.AppBase;
import app.ThemedActivity;

import render.ChartOptions;
import render.SeriesOptions;

import theme.Palette;

import util.Prefs;

/**
 * Quick-overview dialog: a two-series chart over 60 time steps, a pager, and session time and
 * usage labels.
 */
public final class NotifDialogActivity extends ThemedActivity {

    /**
     * onCreate overwrites this from preferences when they exist. The final colour fills the title
     * background and draws series 0.
     */
    public int headerColor;

    /**
     * Zero saturation with value 0.4 gives a neutral dark grey, used for series 1, the axes and
     * all label colours.
     */
    public final int greyColor;

    public final DecimalFormat twoDigitFormat;

    public final DecimalFormat oneDecimalFormat;

    public final DecimalFormat twoDecimalFormat;

    public UpdateHandler updateHandler;

    public TextView sessionTime;

    public TextView sessionUsage;

    /**
     * Set once in onCreate from "Use_bits". It stays false when no preferences object is returned.
     */
    public boolean useBits;

    public LinearLayout rootLayout;

    /**
     * The lowercase-b forms ("kb/s", "mb/s") are bit-rate labels, and the uppercase-B forms
     * ("KB/s", "MB/s") are byte-rate labels.
     */
    public final String mbitRateUnit;

    public final String mbyteRateUnit;

    public final String mbSuffix;

    public final String gbSuffix;

    public final String kbitRateUnit;

    public final String kbyteRateUnit;

    public float scale;

    public double peakValue;

    public final double[] xValues;

    /**
     * Same length as xValues, so index i of this array and of secondValues pairs with x = i.
     */
    public final double[] firstValues;

    public final double[] secondValues;

    public ChartOptions chartOptions;

    public final ChartData chartData;

    public final ChartSeries firstSeries;

    public final ChartSeries secondSeries;

    public SharedPreferences prefs;

    public long startTime;

    /**
     * Every final field must be assigned here, so these values are fixed before onCreate runs.
     */
    public NotifDialogActivity() {
        this.mbSuffix = " MB";
        this.gbSuffix = " GB";
        this.kbitRateUnit = "kb/s";
        this.kbyteRateUnit = "KB/s";
        this.mbitRateUnit = "mb/s";
        this.mbyteRateUnit = "MB/s";
        // 61 slots hold x = 0..60 inclusive, matching the 0..60 x-axis set in onCreate.
        this.xValues = new double[60 + 1];
        this.firstValues = new double[60 + 1];
        this.secondValues = new double[60 + 1];
        // Gives the chart data an empty, non-null series list from the start.
        ChartData data = new ChartData(0);
        data.seriesList = new ArrayList<>();
        this.chartData = data;
        this.firstSeries = new ChartSeries();
        this.secondSeries = new ChartSeries();
        // Fallback header colour; onCreate replaces it from the "net" preferences.
        this.headerColor = Color.HSVToColor(255, new float[]{215.0f, 0.59999996f, 0.74f});
        this.greyColor = Color.HSVToColor(255, new float[]{0.0f, 0.0f, 0.4f});
        // "00" pads to two digits (5 -> "05"). "##.#" and "##.##" keep at most one or two decimals
        // (3.14159 -> "3.1" / "3.14").
        this.twoDigitFormat = new DecimalFormat("00");
        this.oneDecimalFormat = new DecimalFormat("##.#");
        this.twoDecimalFormat = new DecimalFormat("##.##");
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(Prefs.wrapContext(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.quick_overview);
        Prefs.applyConfiguration(this, getResources().getConfiguration());
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode used for "custom_mob_iface"
        // elsewhere.
        this.prefs = getSharedPreferences("net", 0);
        if (this.prefs != null) {
            // Stored saturation and value are lowered by 0.1 and 0.19. With the defaults that
            // gives hue 50, saturation 0.9, value 0.81.
            this.headerColor = Color.HSVToColor(255, new float[]{this.prefs.getFloat("global_hue", 50.0f), this.prefs.getFloat("header_saturation", 1.0f) - 0.1f, this.prefs.getFloat("header_value", 1.0f) - 0.19f});
        }
        // Series 0 is drawn in the header colour, series 1 in grey.
        int[] seriesColors = {this.headerColor, this.greyColor};
        // Both entries equal the per-series default of 6, so the per-index assignment in the loop
        // does not change the point style.
        int[] pointStyles = {6, 6};

        // Default chart settings
        ChartOptions chartOptions = new ChartOptions();
        chartOptions.titleTextSize = 15.0f;
        chartOptions.typefaceName = ChartOptions.defaultTypeface.toString();
        chartOptions.showAxes = true;
        chartOptions.xAxisColor = Color.LTGRAY;
        chartOptions.yAxisColor = Color.LTGRAY;
        chartOptions.showLabels = true;
        chartOptions.showTickMarks = true;
        chartOptions.showValues = true;
        chartOptions.labelsColor = Color.LTGRAY;
        chartOptions.labelsTextSize = 10.0f;
        chartOptions.showLegend = true;
        chartOptions.legendTextSize = 12.0f;
        chartOptions.showGridX = false;
        chartOptions.showGridY = false;
        chartOptions.renderers = new ArrayList<>();
        chartOptions.antialiasing = true;
        chartOptions.margins = new int[]{20, 30, 10, 20};
        chartOptions.legendHeight = 15;
        chartOptions.xTitle = "";
        chartOptions.axisTitleTextSize = 12.0f;
        chartOptions.xLabels = 5;
        chartOptions.yLabels = 5;
        chartOptions.orientation = 1;
        chartOptions.xTextLabels = new HashMap<>();
        chartOptions.yTextLabels = new LinkedHashMap<>();
        chartOptions.panXEnabled = true;
        chartOptions.panYEnabled = true;
        chartOptions.zoomXEnabled = true;
        chartOptions.zoomYEnabled = true;
        chartOptions.marginsColor = Color.TRANSPARENT;
        chartOptions.initialRange = new LinkedHashMap<>();
        chartOptions.pointSize = 3.0f;
        Paint.Align align = Paint.Align.CENTER;
        chartOptions.xLabelsAlign = align;
        chartOptions.xLabelsPadding = 0.0f;
        chartOptions.yLabelsVerticalPadding = 2.0f;
        chartOptions.xLabelsColor = Color.LTGRAY;
        // With a single scale, every per-scale array below has length 1, and index 0 is its only
        // slot.
        chartOptions.scalesCount = 1;
        chartOptions.yTitles = new String[1];
        chartOptions.yLabelsAlign = new Paint.Align[1];
        chartOptions.yAxisAlign = new Paint.Align[1];
        chartOptions.yLabelsColors = new int[1];
        chartOptions.yLabelFormats = new NumberFormat[1];
        chartOptions.minX = new double[1];
        chartOptions.maxX = new double[1];
        chartOptions.minY = new double[1];
        chartOptions.maxY = new double[1];
        chartOptions.gridColors = new int[1];
        chartOptions.yLabelsColors[0] = Color.LTGRAY;
        chartOptions.yLabelFormats[0] = NumberFormat.getNumberInstance();
        // Alpha 75 of 255 makes the grid lines about 29% opaque light grey.
        chartOptions.gridColors[0] = Color.argb(75, 200, 200, 200);
        // Min starts at the largest double and max at the most negative, so any real value lies
        // inside the inverted range.
        chartOptions.minX[0] = Double.MAX_VALUE;
        chartOptions.maxX[0] = -Double.MAX_VALUE;
        chartOptions.minY[0] = Double.MAX_VALUE;
        chartOptions.maxY[0] = -Double.MAX_VALUE;
        // Records scale 0's starting range as {minX, maxX, minY, maxY}, all set to the inverted
        // sentinel values just assigned.
        chartOptions.initialRange.put(0, new double[]{chartOptions.minX[0], chartOptions.maxX[0], chartOptions.minY[0], -Double.MAX_VALUE});
        chartOptions.yTitles[0] = "";
        chartOptions.yTextLabels.put(0, new HashMap<>());
        chartOptions.yLabelsAlign[0] = align;
        chartOptions.yAxisAlign[0] = Paint.Align.LEFT;

        // Sizes scaled to the screen density
        int[] margins = new int[4];
        // Text and margins scale with density. For example, at density 2.0: labels 22, legend and
        // axis titles 24, margins {24, 66, 6, 28}.
        float density = getResources().getDisplayMetrics().density;
        // The title size and point size stay fixed, while the sizes around them are multiplied by
        // density.
        chartOptions.titleTextSize = 20.0f;
        chartOptions.labelsTextSize = 11.0f * density;
        float textSize = density * 12.0f;
        chartOptions.legendTextSize = textSize;
        chartOptions.axisTitleTextSize = textSize;
        chartOptions.pointSize = 5.0f;
        // The int casts truncate. At density 2.625, for example, 31.5, 86.625, 7.875 and 36.75
        // become margins {31, 86, 7, 36}.
        margins[0] = (int) textSize;
        margins[1] = (int) (33.0f * density);
        margins[2] = (int) (density * 3.0f);
        margins[3] = (int) (14.0f * density);
        chartOptions.margins = margins;
        // Two series; colour and point style are then taken per index from the arrays above,
        // overriding the defaults set first.
        for (int series = 0; series < 2; series++) {
            // A new SeriesOptions is created on each pass, so the two renderers never share one
            // object and each keeps its own colour.
            SeriesOptions seriesOptions = new SeriesOptions();
            seriesOptions.color = Color.BLUE;
            seriesOptions.ranges = new ArrayList<>();
            seriesOptions.pointStyle = 6;
            seriesOptions.pointStrokeWidth = 1.0f;
            seriesOptions.lineWidth = 1.0f;
            seriesOptions.valuesTextSize = 10.0f;
            seriesOptions.valuesSpacing = 10.0f;
            seriesOptions.valuesAlign = Paint.Align.CENTER;
            seriesOptions.annotationsColor = Color.LTGRAY;
            // Line width also scales with density, e.g. 3.0 at density 2.0.
            seriesOptions.lineWidth = 1.5f * density;
            seriesOptions.color = seriesColors[series];
            seriesOptions.pointStyle = pointStyles[series];
            chartOptions.renderers.add(seriesOptions);
        }
        // These assignments override the defaults above; being later, they win.
        chartOptions.showGridX = true;
        chartOptions.showGridY = true;
        chartOptions.xLabelsPadding = 2.0f;
        chartOptions.xLabelsAlign = Paint.Align.CENTER;
        chartOptions.yLabelsAlign[0] = Paint.Align.RIGHT;
        chartOptions.showLegend = false;
        chartOptions.zoomXEnabled = false;
        chartOptions.zoomYEnabled = false;
        chartOptions.panXEnabled = false;
        chartOptions.panYEnabled = false;
        // With 14 x labels across 0..60, the labels fall roughly every 4 to 5 steps.
        chartOptions.xLabels = 14;
        chartOptions.yLabels = 8;
        // The x-axis runs 0..60, one unit per stored sample.
        chartOptions.setXAxisMin(0.0d, 0);
        chartOptions.setXAxisMax(60.0d, 0);
        chartOptions.setYAxisMin(0.0d, 0);
        chartOptions.applyBackgroundColor = true;
        chartOptions.marginsColor = Color.TRANSPARENT;
        // Only the x-axis gets a title. yTitles[0] stays the empty string set earlier.
        chartOptions.xTitle = getString(R.string.time);
        chartOptions.yAxisColor = this.greyColor;
        chartOptions.xAxisColor = this.greyColor;
        chartOptions.xLabelsColor = this.greyColor;
        chartOptions.yLabelsColors[0] = this.greyColor;
        chartOptions.labelsColor = this.greyColor;
        this.chartOptions = chartOptions;
        // Created after this.chartOptions is assigned, so the options object already exists when
        // the handler receives the activity.
        this.updateHandler = new UpdateHandler(this);
        // Without preferences, rates default to bytes.
        this.useBits = this.prefs != null && this.prefs.getBoolean("Use_bits", false);
        this.sessionTime = (TextView) findViewById(R.id.session_time);
        this.sessionUsage = (TextView) findViewById(R.id.session_usage);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The application object must be an AppBase, or this cast throws ClassCastException.
        Palette palette = ((AppBase) getApplication()).palette;
        PagerAdapter pagerAdapter = new PagerAdapter(this, palette);

        viewPager.setAdapter(pagerAdapter);
        ((LinearLayout) findViewById(R.id.title_bg)).setBackgroundColor(this.headerColor);
        int point = 0;
        // Fills x-values 0..60, so each index equals its own value.
        while (point <= 60) {
            this.xValues[point] = point;
            point++;
        }
    }
}
