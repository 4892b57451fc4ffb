/*
 * Shows one row per device map with a name line and a type label. The name comes from the "ps"
 * value, or from "equipment_name" when "ps" is blank. Every row shows the same type string passed
 * to the constructor. Row views are recycled through a ViewHolder kept in the view tag, and
 * setmoredata swaps the list and refreshes the view.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

public class DataAdapter extends BaseAdapter {

    private ArrayList<HashMap<String,Object>> datalist;
    /**
     * One label shared by every row, set only in the constructor.
     */
    private String type;
    private Context context;
    private ViewHolder viewHolder;
    public DataAdapter(Context context,ArrayList<HashMap<String,Object>> datalist,String type) {
        this.datalist = datalist;
        this.context = context;
        this.type = type;
    }

    /**
     * Keeps the caller's list reference and asks the list view to redraw.
     */
    public void setmoredata(ArrayList<HashMap<String,Object>> datas){
        this.datalist = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return datalist == null ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {

        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Lookup and scaling run only when a view is first inflated; a recycled view reuses its
        // cached holder.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.onedevicecontent = (LinearLayout)convertView.findViewById(R.id.onedevicecontent);
            viewHolder.onedevicenameTxt = (TextView)convertView.findViewById(R.id.onedevicenameTxt);
            viewHolder.onedeviceTxt = (TextView)convertView.findViewById(R.id.onedeviceTxt);
            viewHolder.onedeviceimg = (ImageView)convertView.findViewById(R.id.onedeviceimg);
            StaticData.linearlayoutnowscale( viewHolder.onedevicecontent,750,82);
            StaticData.imageviewnowscale( viewHolder.onedeviceimg,40,40);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView,position=" + position);
        }
        // After trimming, a blank "ps" falls back to "equipment_name"; for example "  " shows the
        // equipment name, while "Lab 2" is shown as it is.
        if(datalist.get(position).get("ps").toString().trim().equals("")) {
            viewHolder.onedevicenameTxt.setText(datalist.get(position).get("equipment_name").toString());
        }else {
            viewHolder.onedevicenameTxt.setText(datalist.get(position).get("ps").toString());
        }
        viewHolder.onedeviceTxt.setText(type);
        return convertView;
    }
    public class ViewHolder{

        LinearLayout onedevicecontent;

        TextView onedevicenameTxt,onedeviceTxt;
        ImageView onedeviceimg;
    }
}
