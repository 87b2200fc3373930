/*
 * Backs a list view of TTSLocale entries that can be narrowed by a case-insensitive text filter.
 * The constructor makes the full list and the visible list the same reference, and getCount,
 * getItem and getView read only the visible list. The filter searches the full list, and when it
 * publishes it swaps the matching list in as the visible one and tells the view to redraw, so
 * filtering never edits the full list. Each row shows a locale's toString text, which is also the
 * text the filter matches against.
 */
package com.solrivik.texttospeech.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivik.texttospeech.R;
import com.solrivik.texttospeech.bean.TTSLocale;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends BaseAdapter implements Filterable {

    private ContentFilter contentFilter;
    private ArrayList<TTSLocale> contentItems;
    private ArrayList<TTSLocale> contentItemsFilter;
    private Activity activity;

    public ContentAdapter(Activity a, ArrayList<TTSLocale> content) {
        activity = a;
        contentItems = content;
        // Until the first filter result is published, both fields point at the same list, so every
        // item is shown.
        this.contentItemsFilter = this.contentItems;
    }

    @Override
    public int getCount() {
        return contentItemsFilter.size();
    }

    @Override
    public Object getItem(int position) {
        return contentItemsFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        LayoutInflater inflater = activity.getLayoutInflater();

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // text view is cached in a holder stored as the tag; recycled rows reuse that holder and
        // skip findViewById.
        if (convertView == null) {

            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.list_item_content, parent, false);

            holder.flagName = vi.findViewById(R.id.content_flag_name);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        TTSLocale itemData = (TTSLocale) getItem(position);

        holder.flagName.setText(itemData.toString());

        return vi;
    }

    @Override
    public Filter getFilter() {

        // The filter is created on first request and the same instance is returned afterwards.
        if (contentFilter == null) {
            contentFilter = new ContentFilter();
        }

        return contentFilter;
    }

    private class ContentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint yields the full list itself, which restores every item.
            if (constraint != null && constraint.length() > 0) {

                List<TTSLocale> filterList = new ArrayList<TTSLocale>();

                for (int i = 0; i < contentItems.size(); i++) {

                    String cur_content_name = contentItems.get(i).toString();
                    // Both sides are upper-cased, so matching ignores case and finds the
                    // constraint anywhere in the name; for example, the constraint "ish" matches a
                    // name containing "English".
                    if (cur_content_name
                            .toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(contentItems.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = contentItems.size();
                results.values = contentItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // This cast holds because both branches of performFiltering store an ArrayList in
            // values.
            contentItemsFilter = (ArrayList<TTSLocale>) results.values;
            notifyDataSetChanged();

        }
    }

    private class ViewHolder{
        TextView flagName;
        ImageView flagImage;
    }

    /**
     * Returns the list currently shown, so positions from the list view index into this list, not
     * into the full one.
     */
    public ArrayList<TTSLocale> getContentItemsFilter() {
        return contentItemsFilter;
    }

}
