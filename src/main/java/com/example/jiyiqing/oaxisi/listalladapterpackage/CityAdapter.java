/*
 * Binds a list of SortModel city entries to list rows that show the city name, with a letter
 * header only where the sort letter differs from the row above, so the list is expected to be
 * grouped by sort letter. updateListView swaps the list reference and triggers a redraw.
 * getPositionForSection maps a letter to the first row carrying it. The viewHolder field is
 * scratch space that each getView call overwrites.
 */
package com.example.jiyiqing.oaxisi.listalladapterpackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.SortModel;

import java.util.List;

/**
 * City list adapter. Each row shows the city; the letter header is shown only on the first row of
 * each sort letter.
 */
public class CityAdapter extends BaseAdapter {

    /**
     * Shared with the caller rather than copied, so later changes the caller makes to it show up
     * on the next redraw.
     */
    private List<SortModel> list;
    private Context context;
    private ViewHolder viewHolder;

    public CityAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list and redraws; the list is not copied.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any row then.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows inflate the layout and cache their two TextViews in the tag. Recycled rows read
        // them back from the tag and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        // 列表按字母排序，该行字母与上一行不同时才显示字母
        String letters = model.getSortLetters();
        // With letters A, A, B, row 0 shows "A" because it is first, row 1 hides its header
        // because it matches row 0, and row 2 shows "B". Recycled rows can arrive with either
        // visibility, so both branches must set it.
        if (position == 0 || !letters.equals(list.get(position - 1).getSortLetters())) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(letters);
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.title.setText(model.getCity());
        return convertView;
    }

    /**
     * First row whose sort letter starts with section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // section is a character code compared with the first character, so 'B' (66) matches "B".
        // The first match is returned, which in a grouped list is the row that shows the header.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder {
        TextView catalog, title;
    }
}
