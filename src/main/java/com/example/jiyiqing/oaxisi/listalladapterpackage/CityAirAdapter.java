/*
 * Fills a grid of name/value cells from a list of maps, putting each map's "name" and "value" into
 * the two text views of a cell.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CityAirAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String,Object>> newdataarr;
    public CityAirAdapter(Context context,ArrayList<HashMap<String,Object>> newdataarr){
        this.context = context;
        this.newdataarr = newdataarr;
    }
    @Override
    public int getCount() {
        // A null list is not guarded here, unlike the other adapters.
        return newdataarr.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so both text views are looked up again on every bind, whether or not
        // the view is recycled.
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.cityair_gridview_item,null);
        }
        TextView cityairtitleTxt = (TextView)convertView.findViewById(R.id.cityairtitleTxt);
        TextView cityairTxt = (TextView)convertView.findViewById(R.id.cityairTxt);
        cityairtitleTxt.setText(newdataarr.get(position).get("name").toString());
        cityairTxt.setText(newdataarr.get(position).get("value").toString());
        return convertView;
    }
}
