package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's devices, drawn as DataAdapter rows. devicetxtlist holds each position's row view,
 * which anchors the delete popup.
 */
public class DeviceListAdatper extends DataAdapter {
    public ArrayList<View> devicetxtlist = new ArrayList<>();

    public DeviceListAdatper(Context context, ArrayList<HashMap<String, Object>> devicelist) {
        super(context, devicelist, "设备");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Pads with nulls so set() works when rows are drawn out of order. Positions never drawn
        // stay null.
        while (devicetxtlist.size() <= position) {
            devicetxtlist.add(null);
        }
        // The last view drawn for a position replaces any earlier one.
        devicetxtlist.set(position, row);
        return row;
    }
}
