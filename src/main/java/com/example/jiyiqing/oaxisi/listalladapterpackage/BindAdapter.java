/*
 * Shows device-binding rows in which each row has a device-number field and a column of sensor
 * sub-rows rebuilt from that row's map (keys "deviceid", "isadd", "snname", "snnum"). getView
 * recycles row views through a ViewHolder stored in the view tag, fills the device fields, then
 * calls initsnlist to rebuild the sensor column. Before forwarding a click to the Callback, every
 * button handler writes the row position into the clicked view's tag, so the receiver reads the
 * row from the tag and tells buttons apart by view. The fields viewHolder, jsonarr and the
 * sensor-widget fields are overwritten on each bind and only hold the most recently bound row.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class BindAdapter extends BaseAdapter {
    /**
     * Every map must contain the keys read in getView and initsnlist, because each value is read
     * with toString().
     */
    private ArrayList<HashMap<String, Object>> bindList;

    private Context context;
    private JSONArray jsonarr = new JSONArray();
    private String[] snlist;
    private ViewHolder viewHolder;
    private LinearLayout sncontent,addsnback,addsnwriteback;
    private TextView addsnTxt,addsntitleTxt;
    private Button snaddbtn,snwritebtn,snscanbtn;
    private Callback mCallback;
    public BindAdapter(Context context, ArrayList<HashMap<String, Object>> bindList, Callback mcallback) {
        this.bindList = bindList;
        this.context = context;
        this.mCallback = mcallback;
    }

    /**
     * Replaces the list reference instead of copying it, so the caller's list is what the adapter
     * reads from then on.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas){
        this.bindList = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list yields an empty list view instead of throwing.
        return bindList == null ? 0 : bindList.size();
    }

    @Override
    public Object getItem(int position) {

        return bindList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Lookup and scaling happen only when a view is first inflated, so a recycled view is not
        // scaled a second time.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.bind_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bindsnback = (LinearLayout) convertView.findViewById(R.id.bindsnback);
            viewHolder.binddeviceback = (LinearLayout) convertView.findViewById(R.id.binddeviceback);
            viewHolder.binddevicewriteback = (LinearLayout) convertView.findViewById(R.id.binddevicewriteback);
            viewHolder.binddeviceTxt = (TextView) convertView.findViewById(R.id.binddeviceTxt);
            viewHolder.adddevicebtn = (Button) convertView.findViewById(R.id.adddevicebtn);
            viewHolder.devicewritebtn = (Button) convertView.findViewById(R.id.devicewritebtn);
            viewHolder.devicescanbtn = (Button) convertView.findViewById(R.id.devicescanbtn);
            StaticData.linearlayoutnowscale(viewHolder.binddeviceback, 710, 100);
            StaticData.linearlayoutnowscale(viewHolder.binddevicewriteback, 710, 60);
            StaticData.buttonnowscale(viewHolder.adddevicebtn,710,100);
            StaticData.buttonnowscale(viewHolder.devicewritebtn,148,40);
            StaticData.buttonnowscale(viewHolder.devicescanbtn,148,40);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView,position=" + position);
        }
        viewHolder.binddeviceTxt.setText(bindList.get(position).get("deviceid").toString());
        // Only the exact string "false" hides the add-device button; any other value, including
        // "true", shows it.
        if(bindList.get(position).get("isadd").toString().equals("false")) {
            viewHolder.adddevicebtn.setVisibility(View.GONE);
        }else{
            viewHolder.adddevicebtn.setVisibility(View.VISIBLE);
        }
        // "snnum" is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException; "snname" is handed over as JSON array text.
        initsnlist(bindList.get(position).get("snname").toString(),Integer.valueOf(bindList.get(position).get("snnum").toString()),position,viewHolder.bindsnback);
        // Listeners are replaced on every bind so that a recycled view reports its current
        // position rather than the one it was first built for.
        viewHolder.adddevicebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(position);

                // Adding a device needs a non-empty device number; otherwise a toast asks for it
                // and the callback is not called.
                if(bindList.get(position).get("deviceid").toString().equals("")){
                    Toast.makeText(context,"请填入设备号再添加新设备",Toast.LENGTH_SHORT).show();
                }else {
                    mCallback.click(view);
                }
            }
        });



        // Scan and write forward every click to the callback, whether or not the device number is
        // empty.
        viewHolder.devicescanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(position);
                mCallback.click(view);
            }
        });
        viewHolder.devicewritebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(position);
                mCallback.click(view);


            }
        });

        return convertView;
    }

    /**
     * Builds num sensor sub-rows into line: rows before the last show the matching jsonarr entry,
     * and the last row is an empty entry with the add button visible. Example: num=3 with
     * ["A","B"] gives rows titled 1 to 3 showing "A", "B" and an empty entry, and only row 3 shows
     * the add button.
     */
    private void initsnlist(String json,int num,final int position,LinearLayout line){
        if(line!=null) {
            // Clearing first is needed because a recycled row still holds the sensor sub-rows from
            // its earlier position.
            line.removeAllViews();
        }
        try {
            // Unparseable JSON, such as the "" of a row added after binding a device, counts as
            // no sensors. If the array has fewer than num-1 entries, opt returns null and
            // toString throws.
            jsonarr = new JSONArray(json);
        }catch(Exception e){
            jsonarr = new JSONArray();
        }
        // When num is zero or negative the loop does not run, so the container stays empty.
        for(int index = 0; index < num; index++){
            sncontent= (LinearLayout)LayoutInflater.from(context).inflate(R.layout.addsn_list_item,null);
            addsnback = (LinearLayout)sncontent.findViewById(R.id.addsnback);
            addsnwriteback = (LinearLayout)sncontent.findViewById(R.id.addsnwriteback);
            addsntitleTxt = (TextView)sncontent.findViewById(R.id.addsntitleTxt);
            addsnTxt = (TextView)sncontent.findViewById(R.id.addsnTxt);
            snaddbtn = (Button)sncontent.findViewById(R.id.snaddbtn);
            snwritebtn = (Button)sncontent.findViewById(R.id.snwritebtn);
            snscanbtn = (Button)sncontent.findViewById(R.id.snscanbtn);
            // These index tags are replaced by the row position when a button is clicked, so the
            // callback sees the row, not the sensor index.
            snaddbtn.setTag(index);
            snwritebtn.setTag(index);
            snscanbtn.setTag(index);
            StaticData.buttonnowscale(snwritebtn,148,40);
            StaticData.buttonnowscale(snscanbtn,148,40);
            StaticData.linearlayoutnowscale(addsnback,710,100);
            StaticData.linearlayoutnowscale(addsnwriteback,710,60);
            StaticData.buttonnowscale(snaddbtn,54,54);
            snaddbtn.setVisibility(View.GONE);
            // Titles are numbered from 1, so index 0 shows sensor 1.
            addsntitleTxt.setText("传感器"+(index+1)+"：");
            if(index==num-1) {
                addsnTxt.setText("");
            }else{
                addsnTxt.setText(jsonarr.opt(index).toString());
            }
            // Only the first sensor row keeps the hint from the layout.
            if(index!=0){
                addsnTxt.setHint("");
            }
            if(index==num-1){
                snaddbtn.setVisibility(View.VISIBLE);
            }
            line.addView(sncontent);
            // Scanning and writing a sensor both need a device number; the add-sensor button
            // forwards the click without that check.
            snscanbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setTag(position);
                    if(bindList.get(position).get("deviceid").toString().equals("")){
                        Toast.makeText(context,"请填入设备号再添加传感器",Toast.LENGTH_SHORT).show();
                    }else {
                        mCallback.click(view);
                    }
                }
            });
            snaddbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setTag(position);
                    mCallback.click(view);
                }
            });
                snwritebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setTag(position);
                        if(bindList.get(position).get("deviceid").toString().equals("")){
                            Toast.makeText(context,"请填入设备号再添加传感器",Toast.LENGTH_SHORT).show();
                        }else {
                            mCallback.click(view);
                        }
                    }
                });
        }
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder{

        LinearLayout bindsnback;
        LinearLayout binddeviceback,binddevicewriteback;

        TextView binddeviceTxt;
        Button adddevicebtn,devicescanbtn,devicewritebtn;
    }

    /**
     * Receives the clicked button; its tag holds the row position, and the receiver tells buttons
     * apart by the view itself.
     */
    public interface Callback{//自定义的接口
        void click(View v);//自定义的方法
    }
}
