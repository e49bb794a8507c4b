/*
 * A list adapter for a searchable city picker that narrows its rows by name. The constructor
 * copies the given list into allCities as the full set. filteredCities stays the very list passed
 * in, and it is what getCount, getItem and getView read. filter and resetFilter clear and refill
 * that list in place from allCities, so the caller's list changes with them, and then they notify
 * the view.
 */
package com.talsara.fluiido.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.network.Responces.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchCityListAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater = null;
    private List<City.ResultEntity> filteredCities = null;
    private ArrayList<City.ResultEntity> allCities;

    public SearchCityListAdapter(Context context, List<City.ResultEntity> filteredCities) {
        this.mContext = context;
        this.filteredCities = filteredCities;
        inflater = LayoutInflater.from(mContext);
        allCities = new ArrayList<City.ResultEntity>();
        allCities.addAll(filteredCities);
    }

    @Override
    public int getCount() {
        return filteredCities.size();
    }

    public City.ResultEntity getCityAt(int index) {
        return filteredCities.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getCityAt(i);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow the current filtered order rather than
        // a fixed city.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view reuses the holder stored in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_city, null);
            holder.idText = (TextView) convertView.findViewById(R.id.tv_city_id);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.idText.setText(filteredCities.get(position).getId());
        holder.nameText.setText(filteredCities.get(position).getName());

        return convertView;
    }

    public class ViewHolder {
        TextView idText;
        TextView nameText;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        filteredCities.clear();
        // For example, "Par" lowercases to "par" and keeps any city whose lowercased name contains
        // it, such as "Paris". An empty string restores the full set.
        if (charText.length() == 0) {
            filteredCities.addAll(allCities);
        } else {
            for (City.ResultEntity cityEntity : allCities) {
                if (cityEntity.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    filteredCities.add(cityEntity);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as filter with empty text.
     */
    public void resetFilter() {
        filteredCities.clear();
        filteredCities.addAll(allCities);
        notifyDataSetChanged();
    }
}
