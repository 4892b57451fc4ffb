/*
 * Shows one text row per map in snList, reading the "name" key when type is "data" and the "ps"
 * key otherwise. getView recycles rows through ViewHolder and adds each newly inflated TextView to
 * the public sntxtlist, so that list tracks inflated rows, not list items.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SnListAdatper extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> snList;
    private ViewHolder viewHolder;
    /**
     * Gains an entry only when a row is inflated; recycled rows are not added again, and nothing
     * here clears it.
     */
    public ArrayList<TextView> sntxtlist = new ArrayList<>();
    private String type;
    public SnListAdatper(Context context, ArrayList<HashMap<String, Object>> snList,String type){
        this.snList = snList;
        this.context = context;
        this.type = type;
    }
    public  void  setmoredata(ArrayList<HashMap<String, Object>> snList){
        this.snList = snList;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list shows no rows until setmoredata supplies one.
        return snList == null ? 0 : snList.size();
    }
    @Override
    public Object getItem(int position) {
        return snList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Log.d("MyBaseAdapter","convertView,position="+position);
            convertView = LayoutInflater.from(context).inflate(R.layout.sn_list, null);
            viewHolder = new ViewHolder();
            viewHolder.snlistText = (TextView) convertView.findViewById(R.id.snlistText);
            sntxtlist.add(viewHolder.snlistText);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter","convertView,position="+position);
        }
        // type and the chosen key's value must be non-null, or equals or toString throws
        // NullPointerException.
        if (type.equals("data")) {
            viewHolder.snlistText.setText(snList.get(position).get("name").toString());
        }else {
            viewHolder.snlistText.setText(snList.get(position).get("ps").toString());
        }
        return convertView;
    }
    public class ViewHolder {
        TextView snlistText;
    }
}
