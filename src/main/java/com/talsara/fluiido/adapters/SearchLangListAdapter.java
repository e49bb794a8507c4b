/*
 * Backs a searchable list of languages. getView fills each row with an entry's id and language
 * text. filter narrows the shown entries by a case-insensitive substring match on the language
 * text. The adapter keeps two lists: the caller's list, which it shows and rewrites in place, and
 * a private copy of the starting entries that filter and resetFilter rebuild from.
 */
package com.talsara.fluiido.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.network.Responces.LangResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchLangListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the list passed to the constructor, not a copy. filter and resetFilter clear and
     * refill it, so the caller's list changes with them.
     */
    private List<LangResponse.ResultEntity> displayedItems = null;
    /**
     * Snapshot of the starting entries. Nothing here changes it after construction, and it is the
     * source for every rebuild.
     */
    private ArrayList<LangResponse.ResultEntity> allItems;
    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    private LayoutInflater inflater = null;
    public SearchLangListAdapter(Context context, List<LangResponse.ResultEntity> items) {
        this.mContext = context;
        this.displayedItems = items;
        inflater = LayoutInflater.from(mContext);
        allItems = new ArrayList<LangResponse.ResultEntity>();
        allItems.addAll(items);
    }
    public class ViewHolder {
        TextView tvId,tvName;
    }
       @Override
    public int getCount() {
        return displayedItems.size();
    }
    public LangResponse.ResultEntity getItemAt(int position){
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView== null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_lang, null);
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_cat_id);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_cat_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvId.setText(displayedItems.get(position).getId());
        holder.tvName.setText(displayedItems.get(position).getLanguages());
        return convertView;
    }
    public void filter(String searchQuery) {
        // The query and the language text are both lowercased with the default locale. For
        // example, "Eng" becomes "eng" and keeps "English". An empty query restores every entry,
        // and a null query throws.
        searchQuery = searchQuery.toLowerCase(Locale.getDefault());
        displayedItems.clear();
        if (searchQuery.length() == 0) {
            displayedItems.addAll(allItems);
        } else {
            for(LangResponse.ResultEntity language : allItems) {
                if (language.getLanguages().toLowerCase(Locale.getDefault()).contains(searchQuery)) {
                    displayedItems.add(language);
                }
            }
        }
        notifyDataSetChanged();
    }
    public void resetFilter(){
        displayedItems.clear();
        displayedItems.addAll(allItems);
        notifyDataSetChanged();
    }
}
