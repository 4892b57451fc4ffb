/*
 * Draws each row of a five-row list as a non-interactive filled line chart of one
 * constructor-supplied value list, with five evenly spaced scale labels and name/unit text from
 * formDataList. getView reuses row views through ViewHolder and sizes every chart from tempArr's
 * length and the stored "nowscale" factor. It then passes the row's values and matching time
 * strings to setData (Float lists) or setintData (Integer lists), which build the chart data and
 * hour labels. The scale runs in four equal steps from 0, or from a negative lowtmp on position 1,
 * up to the list maximum. Chart styling and the value-label loop run only after one of the two
 * builders has set the chart's data.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * List adapter that always shows five fixed chart rows: position 0 is pmArr, 1 is tempArr, 2 is
 * vocArr, 3 is humidityArr and 4 is co2Arr. formDataList supplies only each row's "name" and
 * "unit" text.
 */
public class FormDataAdatper extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> formDataList;
    /**
     * Holds the holder of whichever row getView bound last; each call overwrites it, so it means
     * something only inside a single getView call.
     */
    private ViewHolder viewHolder;
    private ArrayList<Float> pmArr,co2Arr,vocArr;
    private ArrayList<Integer> tempArr;
    private ArrayList<Integer> humidityArr;
    public ArrayList<String> temptimeArr, humiditytimeArr;
    public ArrayList<String> pmtimeArr, co2timeArr, voctimeArr;
    /**
     * Lower bound for position 1's scale, used only when below zero; otherwise that scale starts
     * at 0.
     */
    private int lowtmp;
    /**
     * Picks position 2's label format in getView, which calls equals on it, so it must be
     * non-null.
     */
    private String snid;
    /**
     * Keeps the given list references as they are, so later changes to the caller's lists show up
     * the next time a row is bound.
     */
    public FormDataAdatper(Context context, ArrayList<HashMap<String, Object>> formDataList,ArrayList<Integer> tempArr,ArrayList<Integer> humidityArr,ArrayList<Float> pmArr,ArrayList<Float> co2Arr,ArrayList<Float> vocArr,ArrayList<String> temptimeArr,ArrayList<String> humiditytimeArr,ArrayList<String> pmtimeArr,ArrayList<String> co2timeArr,ArrayList<String> voctimeArr,int lowtmp,String snid){
        this.formDataList = formDataList;
        this.context = context;
        this.tempArr = tempArr;
        this.humidityArr = humidityArr;
        this.pmArr = pmArr;
        this.co2Arr = co2Arr;
        this.vocArr = vocArr;
        this.lowtmp = lowtmp;
        this.temptimeArr = temptimeArr;
        this.humiditytimeArr = humiditytimeArr;
        this.pmtimeArr = pmtimeArr;
        this.co2timeArr = co2timeArr;
        this.voctimeArr = voctimeArr;
        this.snid = snid;
    }
    /**
     * Replaces only the name/unit source; the value and time lists keep their constructor
     * references. Passing null drops the count to zero, and notifyDataSetChanged makes the list
     * rebind its rows.
     */
    public  void  setmoredata(ArrayList<HashMap<String, Object>> snList){
        this.formDataList = snList;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The count is fixed at 5 whatever formDataList's size, so formDataList must hold at least
        // five maps for getItem and getView to succeed.
        return formDataList == null ? 0 : 5;
    }
    @Override
    public Object getItem(int position) {
        return formDataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.from_data_list, null);
            viewHolder = new ViewHolder();
            viewHolder.pm25Text = (TextView) convertView.findViewById(R.id.pm25Text);
            viewHolder.unitText = (TextView) convertView.findViewById(R.id.unitText);
            viewHolder.formImg = (LinearLayout) convertView.findViewById(R.id.formImg);
            viewHolder.mychart = (LineChart) convertView.findViewById(R.id.mychart);
            viewHolder.formback = (LinearLayout) convertView.findViewById(R.id.formback);
            viewHolder.biaochiimgcontent= (LinearLayout) convertView.findViewById(R.id.biaochiimgcontent);
            viewHolder.biaochiimg= (ImageView) convertView.findViewById(R.id.biaochiimg);
            viewHolder.formtxt1= (TextView) convertView.findViewById(R.id.formtxt1);
            viewHolder.formtxt2 = (TextView) convertView.findViewById(R.id.formtxt2);
            viewHolder.formtxt3 = (TextView) convertView.findViewById(R.id.formtxt3);
            viewHolder.formtxt4 = (TextView) convertView.findViewById(R.id.formtxt4);
            viewHolder.formtxt5 = (TextView) convertView.findViewById(R.id.formtxt5);
            // The five scale labels start hidden and are made visible only when tempArr has data.
            viewHolder.formtxt1.setVisibility(View.GONE);
            viewHolder.formtxt2.setVisibility(View.GONE);
            viewHolder.formtxt3.setVisibility(View.GONE);
            viewHolder.formtxt4.setVisibility(View.GONE);
            viewHolder.formtxt5.setVisibility(View.GONE);
            StaticData.linearlayoutnowscale(viewHolder.formImg, 718,226);
            StaticData.linearlayoutnowscale(viewHolder.formback, 608,226);
            StaticData.linearlayoutnowscale(viewHolder.biaochiimgcontent, 688,0);
            // The stored "nowscale" text is parsed with Float.valueOf, so a non-numeric value
            // throws NumberFormatException; the int cast truncates, e.g. a factor of 1.5 gives
            // 15*1.5 = 22.5, so 22.
            viewHolder.formImg.setPadding((int) (15*Float.valueOf( UrlVO.getShareData("nowscale",context))),0,0,0);
            // Negative left padding, -16 times the factor (-24 at 1.5).
            viewHolder.formback.setPadding((int) (-16*Float.valueOf( UrlVO.getShareData("nowscale",context))),0,0,0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps its chart, so any child views it holds are cleared before it is
        // rebound.
        if(viewHolder.mychart!=null)viewHolder.mychart.removeAllViews();
        // Only tempArr's size is checked here. An empty humidity, pm, co2 or voc list draws its row
        // with no points and a scale of 0.
        if (tempArr.size()!=0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Every row's chart width follows tempArr's length: 24 readings at a factor of 1.0
            // give 24*52 = 1248 and a height of 246, both handed to
            // StaticData.layoutParamsnowScale with params.
            StaticData.layoutParamsnowScale(params, (int) (tempArr.size() * 52 * Float.valueOf(UrlVO.getShareData("nowscale",context))), (int) (246 * Float.valueOf(UrlVO.getShareData("nowscale",context))));
            viewHolder.biaochiimgcontent.setVisibility(View.GONE);
            viewHolder.mychart.setLayoutParams(params);
            // Listeners, touch, drag, scaling and zoom are all turned off, so the chart is a fixed
            // picture that ignores gestures.
            viewHolder.mychart.setOnChartValueSelectedListener(null);
            viewHolder.mychart.setDescription("");
            viewHolder.mychart.setNoDataTextDescription("");
            viewHolder.mychart.setDrawBorders(false);
            viewHolder.mychart.setTouchEnabled(false);
            viewHolder.mychart.setDragDecelerationFrictionCoef(0f);
            viewHolder.mychart.setDragEnabled(false);
            viewHolder.mychart.setScaleEnabled(false);
            viewHolder.mychart.setDrawGridBackground(false);
            viewHolder.mychart.setHighlightPerDragEnabled(false);
            viewHolder.mychart.setDoubleTapToZoomEnabled(false);
            viewHolder.mychart.setPinchZoom(false);
            // formtxt1 is the top label (the maximum) and formtxt5 the bottom; the middle three
            // split the range into four equal steps.
            viewHolder.formtxt1.setVisibility(View.VISIBLE);
            viewHolder.formtxt2.setVisibility(View.VISIBLE);
            viewHolder.formtxt3.setVisibility(View.VISIBLE);
            viewHolder.formtxt4.setVisibility(View.VISIBLE);
            viewHolder.formtxt5.setVisibility(View.VISIBLE);
            StaticData.textviewnowscale(viewHolder.formtxt1, 55, 0);
            StaticData.textviewnowscale(viewHolder.formtxt2, 55, 0);
            StaticData.textviewnowscale(viewHolder.formtxt3, 55, 0);
            StaticData.textviewnowscale(viewHolder.formtxt4, 55, 0);
            StaticData.textviewnowscale(viewHolder.formtxt5, 55, 0);

            if (position == 1){
                setintData(tempArr.size(), tempArr,temptimeArr,viewHolder.mychart);
                if (lowtmp<0){
                    // Collections.max cannot fail here because tempArr is non-empty in this
                    // branch. lowtmp -5 and a maximum of 15 give distance 5 and labels -5, 0, 5,
                    // 10, 15; HALF_UP rounds ties away from zero, so -2.5 would show as -3.
                    int MaxPri = Collections.max(tempArr);
                    Float distance=(MaxPri-lowtmp)/4.0f;
                    // Labels are rounded half-up. For example, 2.5 shows as 3.
                    viewHolder.formtxt5.setText(new BigDecimal(lowtmp).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt4.setText(new BigDecimal(lowtmp+distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt3.setText(new BigDecimal(lowtmp+distance*2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt2.setText(new BigDecimal(lowtmp+distance*3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }else{
                    // With lowtmp at or above zero the scale starts at 0: a maximum of 30 gives
                    // distance 7.5 and labels 0, 8, 15, 23, 30.
                    int MaxPri = Collections.max(tempArr);
                    Float distance=MaxPri/4.0f;
                    viewHolder.formtxt5.setText("0");
                    viewHolder.formtxt4.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt3.setText(new BigDecimal(distance*2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt2.setText(new BigDecimal(distance*3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
            }else if (position==3){
                setintData(humidityArr.size(), humidityArr,humiditytimeArr,viewHolder.mychart);
                // An empty list falls back to 0 instead of letting Collections.max throw
                // NoSuchElementException, so every label reads 0.
                int MaxPri = humidityArr.isEmpty() ? 0 : Collections.max(humidityArr);
                Float distance=MaxPri/4.0f;
                viewHolder.formtxt5.setText("0");
                viewHolder.formtxt4.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt3.setText(new BigDecimal(distance*2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt2.setText(new BigDecimal(distance*3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            } else if(position==0){
                setData(pmArr.size(), pmArr,pmtimeArr,viewHolder.mychart);
                // Same rule for Float values; a maximum of 10 gives distance 2.5 and labels 0, 3,
                // 5, 8, 10.
                Float MaxPri = pmArr.isEmpty() ? 0f : Collections.max(pmArr);
                Float distance=MaxPri/4.0f;
                viewHolder.formtxt5.setText("0");
                viewHolder.formtxt4.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt3.setText(new BigDecimal(distance*2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt2.setText(new BigDecimal(distance*3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            } else if(position==4){
                setData(co2Arr.size(), co2Arr,co2timeArr,viewHolder.mychart);
                Float MaxPri = co2Arr.isEmpty() ? 0f : Collections.max(co2Arr);
                Float distance=MaxPri/4.0f;
                viewHolder.formtxt5.setText("0");
                viewHolder.formtxt4.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt3.setText(new BigDecimal(distance*2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt2.setText(new BigDecimal(distance*3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            } else if(position==2){
                setData(vocArr.size(), vocArr,voctimeArr,viewHolder.mychart);
                Float MaxPri = vocArr.isEmpty() ? 0f : Collections.max(vocArr);
                Float distance=MaxPri/4.0f;
                viewHolder.formtxt5.setText("0");
                // An empty snid gives whole-number labels; any other snid gives one decimal place.
                if (snid.equals("")) {

                    viewHolder.formtxt4.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt3.setText(new BigDecimal(distance * 2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt2.setText(new BigDecimal(distance * 3).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    viewHolder.formtxt1.setText(new BigDecimal(MaxPri).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }else {
                    // A maximum of 2.0 gives labels 0, 0.5, 1.0, 1.5, 2.0; DecimalFormat uses the
                    // default locale's decimal separator.
                    viewHolder.formtxt4.setText(new DecimalFormat( "0.0").format(distance));
                    viewHolder.formtxt3.setText(new DecimalFormat( "0.0").format(distance * 2));
                    viewHolder.formtxt2.setText(new DecimalFormat( "0.0").format(distance * 3));
                    viewHolder.formtxt1.setText(new DecimalFormat( "0.0").format(MaxPri));
                }
            }
                Legend l = viewHolder.mychart.getLegend();
                l.setEnabled(false);
                XAxis xAxis = viewHolder.mychart.getXAxis();
                xAxis.setTextSize(8f);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setDrawAxisLine(false);
                xAxis.setAxisLineColor(Color.WHITE);
                // X labels are drawn small and white at the bottom with no axis line or grid, and
                // the first and last labels are kept inside the chart's edges.
                xAxis.setSpaceBetweenLabels(0);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawLabels(true);
                xAxis.setEnabled(true);
                xAxis.setDrawGridLines(false);
                xAxis.setAvoidFirstLastClipping(true);
                YAxis leftAxis = viewHolder.mychart.getAxisLeft();
                leftAxis.setDrawAxisLine(false);
                // Both y axes are disabled, so the scale is read only from the five text labels.
                leftAxis.setEnabled(false);
                leftAxis.setDrawLabels(true);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setDrawTopYLabelEntry(false);
                viewHolder.mychart.getAxisRight().setEnabled(false);
            // getData is non-null here only because each of positions 0 to 4 called setData or
            // setintData above. The loop inverts each fresh data set's value-label flag, so the
            // result depends on the library's default for a new set.
            for (DataSet<?> set : viewHolder.mychart.getData().getDataSets())
                set.setDrawValues(!set.isDrawValuesEnabled());
                // Each of the five maps needs non-null "name" and "unit" entries, or toString
                // throws NullPointerException.
                viewHolder.pm25Text.setText(formDataList.get(position).get("name").toString());
                viewHolder.unitText.setText(formDataList.get(position).get("unit").toString());
            }
        else {

            // With no tempArr data no chart data is built; the background, scale strip and both
            // texts are hidden and the chart is left as it is.
            viewHolder.formback.setVisibility(View.INVISIBLE);
            viewHolder.biaochiimgcontent.setVisibility(View.INVISIBLE);
            viewHolder.pm25Text.setVisibility(View.INVISIBLE);
            viewHolder.unitText.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }
    public class ViewHolder {
        public   LineChart mychart;
        ImageView biaochiimg;
        TextView pm25Text,unitText;
        TextView formtxt1,formtxt2,formtxt3,formtxt4,formtxt5;
        LinearLayout formImg,biaochiimgcontent,formback;
    }
    /**
     * Uses the first count values of InfoArr, so count must not exceed its size. Each time
     * string's second space-separated token is cut at the first colon and parsed as an int, so
     * "08:30:00" gives label "8"; no space or a non-numeric hour throws
     * ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    private void setData(int count, ArrayList<Float> InfoArr,ArrayList<String> timearr,LineChart chart) {
        ArrayList<String> xVals =new ArrayList<>();
        for (int i=0;i<timearr.size();i++){
            xVals.add(Integer.valueOf(timearr.get(i).split(" ")[1].split(":")[0]).toString());
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Value i sits at x index i, so values and time labels are paired by position.
        for (int i = 0; i < count; i++) {
            // A null element throws NullPointerException.
            yVals1.add(new Entry(InfoArr.get(i), i));
        }
        // create a dataset and give it a label
        LineDataSet set1 = new LineDataSet(yVals1, "折线图");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setDrawCircleHole(false);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.parseColor("#00ffde"));
        set1.setFillAlpha(120);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        chart.setData(data);

    }
    /**
     * Same build as setData for Integer values; each Integer is unboxed and widened to float for
     * its Entry, and a null element throws NullPointerException.
     */
    private void setintData(int count, ArrayList<Integer> InfoArr,ArrayList<String> timearr,LineChart chart) {
        ArrayList<String> xVals =new ArrayList<>();
        for (int i=0;i<timearr.size();i++){
            xVals.add(Integer.valueOf(timearr.get(i).split(" ")[1].split(":")[0]).toString());
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            yVals1.add(new Entry(InfoArr.get(i), i));
        }
        // create a dataset and give it a label
        LineDataSet set1 = new LineDataSet(yVals1, "折线图");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setDrawCircleHole(false);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.parseColor("#00ffde"));
        set1.setFillAlpha(120);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        chart.setData(data);

    }
}
