/*
 * Binds one list row per day to four parallel lists: a date string and the wifi, mobile and total
 * amounts at the same index. getView recycles row views through ViewHolder and rounds each amount
 * to two decimals. It labels each amount kb, or divides it by 1024 and labels it mb once it
 * reaches 1024. The static round helper does all the rounding. Callers must pass lists of matching
 * length, because the row count comes from the date list alone.
 */
package com.Talvovan.speed.meter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DatabaseDataAdapter extends BaseAdapter {

    private Context context;

    private List<String> date;

    private List<Double> mobile;

    private List<Double> wifi;

    private List<Double> Total_DataUsed_Array;

    private LayoutInflater mInflater;

    /**
     * Per-row scratch values: these and the fields below are overwritten on every getView call, so
     * nothing carries from one row to the next.
     */
    private double wifiUsedperdayData, mobileUsedperdayData, totalDataUsed;

    private double mobile_mb, mobile_kb, wifi_mb, wifi_kb, total_mb, total_kb;

    /**
     * Unit suffixes appended to each amount; each branch in getView sets its own flag, so a
     * recycled row never keeps a previous row's unit.
     */
    private String flag_wifi="kb", flag_mobile="kb", flag_total="kb";

    private double wifiRounded, mobileRounded, totalRounded;

    private double wifiDisplay, mobileDisplay, totalDisplay;


    public DatabaseDataAdapter(Context mcontext,
                               List<String> date,
                               List<Double> mobile,
                               List<Double> wifi,
                               List<Double> Total_DataUsed_Array) {
        this.context = mcontext;
        this.date = date;
        this.mobile = mobile;
        this.wifi = wifi;
        this.Total_DataUsed_Array = Total_DataUsed_Array;
        this.mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {

        // The row count comes from the date list only; the wifi, mobile and total lists need at
        // least this many entries, or List.get throws IndexOutOfBoundsException in getView.
        return date.size();
    }

    @Override
    public Object getItem(int position) {

        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder vh;
        // A fresh row is inflated only when the list has no view to recycle; the ViewHolder
        // constructor stores itself as the view's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.database_items,parent,false);
            vh = new ViewHolder(convertView);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

                vh.date_mobiledata.setText("" + date.get(position));

                wifiUsedperdayData = this.wifi.get(position);
                mobileUsedperdayData = this.mobile.get(position);

                totalDataUsed = this.Total_DataUsed_Array.get(position);


                wifiRounded = round(wifiUsedperdayData,2);
                mobileRounded = round(mobileUsedperdayData,2);
                totalRounded = round(totalDataUsed,2);



                // The test uses the two-decimal value, so 1023.996 rounds to 1024.0 and is shown
                // in mb. Example: 2048.46 / 1024 = 2.0004..., which rounds to 2.0 and shows as
                // 2.0mb, while 512.3 stays 512.3kb.
                if(totalRounded >= 1024){
                    total_mb = totalRounded / 1024;
                    totalDisplay = round(total_mb, 2);
                    flag_total = "mb";
                }

                else{
                    // The kb branch rounds the raw amount instead of totalRounded, which gives the
                    // same two-decimal result.
                    total_kb = 0 + totalDataUsed;
                    totalDisplay = round(total_kb, 2);
                    flag_total = "kb";
                }



                if(wifiRounded  >= 1024){
                    wifi_mb = wifiRounded / 1024;
                    wifiDisplay = round(wifi_mb, 2);
                    flag_wifi = "mb";
                }

                else{
                    wifi_kb = 0 + wifiUsedperdayData;
                    wifiDisplay = round(wifi_kb, 2);
                    flag_wifi = "kb";
                }


                if(mobileRounded >= 1024){
                    mobile_mb = mobileRounded / 1024;
                    mobileDisplay = round(mobile_mb,2);
                    flag_mobile = "mb";
                }

                else {
                    mobile_kb = 0 + mobileUsedperdayData;
                    mobileDisplay = round(mobile_kb,2);
                    flag_mobile = "kb";
                }


                vh.wif_mobiledata.setText("" + wifiDisplay +""+ flag_wifi);
                vh.textView13_mobiledata.setText("" + totalDisplay +""+ flag_total);
                vh.mob_mobiledata.setText("" + mobileDisplay +""+ flag_mobile);

        return convertView;
    }

    private static class ViewHolder {
        public TextView date_mobiledata;
        public TextView mob_mobiledata;
        public TextView wif_mobiledata;
        public TextView textView13_mobiledata;
        public ViewHolder(View itemView) {
            date_mobiledata = (TextView) itemView.findViewById(R.id.dates_mobiledata);
            mob_mobiledata = (TextView) itemView.findViewById(R.id.mobiledata_mobiledata);
            wif_mobiledata = (TextView) itemView.findViewById(R.id.wifidata_mobiledata);
            textView13_mobiledata = (TextView) itemView.findViewById(R.id.textView13_mobiledata);
            itemView.setTag(this);
        }
    }

    /**
     * Scales by 10^places, rounds to the nearest whole number with Math.round (halves go up), then
     * scales back: round(1.236, 2) goes 123.6 → 124 → 1.24. A negative places value is rejected.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
