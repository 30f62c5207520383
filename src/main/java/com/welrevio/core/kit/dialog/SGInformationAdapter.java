/*
 * Backs a RecyclerView list of text rows with an optional substring filter and an optional single
 * selection. Every item lives in dataSource. While search is allowed and the search text is
 * non-empty, trimDataSource holds the matching items in the same order, and getContent hands that
 * list to the count and bind calls, so adapter positions are then filter positions. The selection
 * is kept as selectedNum, an index into dataSource, and is shown through each item's isSelected
 * flag. Row views are plain TextViews built in code, and a row click goes back through
 * setSelectedNum, which notifies the Listener.
 */
package com.welrevio.core.kit.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SGInformationAdapter extends RecyclerView.Adapter {
    /**
     * One row: its text and whether it is drawn as selected. The same item objects are shared by
     * reference between the full and filtered lists, so a flag change shows in both.
     */
    public static class SearchCacheItem {
        public String text;
        public boolean isSelected;

        SearchCacheItem(String text) {
            this.text = text;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ViewHolder(TextView tv) {
            super(tv);
            textView = tv;
        }

        public TextView getView() {
            return textView;
        }
    }

    /**
     * All items in insertion order. selectedNum always indexes into this list, never into the
     * filtered one.
     */
    private List<SearchCacheItem> dataSource;
    /**
     * Items of dataSource whose text contains searchText; it is read only while isSearching is
     * true.
     */
    private List<SearchCacheItem> trimDataSource;

    private Listener listener = null;

    private String searchText = null;
    private boolean isAllowSearch = false;

    private boolean isAllowSelect = false;
    /**
     * Starts at 0, so with selection on, the first item added becomes selected.
     */
    private int selectedNum = 0;

    public SGInformationAdapter(boolean isAllowSearch, boolean isAllowSelect) {
        this.dataSource = new ArrayList<>();
        this.trimDataSource = new ArrayList<>();
        this.isAllowSearch = isAllowSearch;
        this.isAllowSelect = isAllowSelect;
    }

    /**
     * Picks the list that adapter positions refer to; getItemCount and onBindViewHolder both read
     * through it.
     */
    private List<SearchCacheItem> getContent() {
        if (isSearching()) {
            return trimDataSource;
        } else {
            return dataSource;
        }
    }

    private boolean isSearching() {
        // Search counts only when it is enabled and the text is non-null and non-empty, so an
        // empty text shows the full list.
        return isAllowSearch && searchText != null && !searchText.isEmpty();
    }

    /**
     * StateListDrawable uses the first state that matches, so the focus colour is listed first and
     * wins over the grey selected fill or the white normal fill.
     */
    private StateListDrawable itemBackground(boolean isSelected) {
        StateListDrawable background = new StateListDrawable();

        ColorDrawable drawableFocused = new ColorDrawable(Color.parseColor("#FFF3E0"));
        background.addState(new int[]{android.R.attr.state_focused}, drawableFocused);

        ColorDrawable drawableNormal = new ColorDrawable(isSelected? Color.rgb(180, 180, 180) : Color.WHITE);
        background.addState(new int[]{}, drawableNormal);

        return background;
    }

    public void addContent(String content) {
        SearchCacheItem item = new SearchCacheItem(content);

        dataSource.add(item);

        // Marks the item at selectedNum once the list has grown far enough to reach it. With
        // selectedNum 2, the third item added turns selected. No listener is told here.
        if (isAllowSelect) {
            if (dataSource.size() > selectedNum) {
                dataSource.get(selectedNum).isSelected = true;
            }
        }

        // Outside a search the new row is announced at the end of the full list. During a search
        // it is added to the filtered list only when its text contains the search text; otherwise
        // nothing visible changes.
        if (!isSearching()) {
            notifyItemInserted(dataSource.size() - 1);
        } else {
            if (content.contains(searchText)) {
                trimDataSource.add(item);
                notifyItemInserted(trimDataSource.size() - 1);
            }
        }
    }

    public void addContents(String[] contents) {
        List<SearchCacheItem> allItems = new ArrayList<>();
        for (String content: contents) {
            SearchCacheItem item = new SearchCacheItem(content);
            allItems.add(item);
        }

        dataSource.addAll(allItems);

        if (isAllowSelect) {
            if (dataSource.size() > selectedNum) {
                dataSource.get(selectedNum).isSelected = true;
            }
        }

        if (!isSearching()) {
            // The new block starts where the old list ended: adding 3 items to a list that now
            // holds 10 notifies 3 rows starting at position 7.
            notifyItemRangeInserted(dataSource.size() - allItems.size(), allItems.size());
        } else {
            List<SearchCacheItem> searchItems = new ArrayList<>();
            for (SearchCacheItem item: allItems) {
                if (item.text.contains(searchText)) {
                    searchItems.add(item);
                }
            }
            trimDataSource.addAll(searchItems);
            // Only the matching subset is announced, at the tail of the filtered list; the count
            // can be zero when nothing matches.
            notifyItemRangeInserted(trimDataSource.size() - searchItems.size(), searchItems.size());
        }
    }

    @Override
    public int getItemCount() {
        return getContent().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchCacheItem item = getContent().get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        TextView tv = viewHolder.getView();

        tv.setText(item.text);
        // Rows are recycled, so the background, click listener and clickability are set again on
        // every bind rather than kept from an earlier item.
        tv.setBackground(this.itemBackground(isAllowSelect && item.isSelected));
        if (isAllowSelect) {
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click maps the item back to its dataSource index, so a row click selects
                    // the same item whether or not a filter is active.
                    setSelectedNum(dataSource.indexOf(item));
                }
            });
        } else {
            tv.setOnClickListener(null);
            tv.setClickable(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams params =
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
        // Margins and padding here are raw pixel values and are not scaled by density.
        params.setMargins(14, 14, 14, 0);

        TextView tv = new TextView(parent.getContext());
        tv.setBackground(new ColorDrawable(Color.WHITE));
        tv.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(10, 10, 10, 10);
        tv.setFocusable(true);
        // The row can take focus for D-pad or key navigation but not in touch mode, so a tap
        // clicks it without first focusing it.
        tv.setFocusableInTouchMode(false);

        return new ViewHolder(tv);
    }

    /**
     * Replaces every item and rebuilds the filter against the current search text. selectedNum is
     * kept and applied again to the new list if it is in range.
     */
    public void reloadContents(String[] contents) {
        this.dataSource.clear();
        this.trimDataSource.clear();
        for (String content: contents) {
            SearchCacheItem item = new SearchCacheItem(content);
            this.dataSource.add(item);

            if (isSearching()) {
                if (content.contains(searchText)) {
                    trimDataSource.add(item);
                }
            }
        }
        if (isAllowSelect) {
            if (dataSource.size() > selectedNum) {
                dataSource.get(selectedNum).isSelected = true;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSearchText(String text) {
        if (isAllowSearch && searchText != text) {
            searchText = text;
            // The filter is rebuilt from scratch. With a null or empty text it stays empty, as
            // isSearching then treats it as no search.
            trimDataSource.clear();
            for (SearchCacheItem item: dataSource) {
                if (isSearching() && item.text.contains(searchText)) {
                    trimDataSource.add(item);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Negative indices are ignored. When selection is on and the index changes, the old item is
     * cleared and the new one set. Each is redrawn only if it is present in the current list,
     * filtered or full. Then selectedNum is stored and the listener told. An index past the end is
     * still stored and reported; the add methods mark that item once the list reaches it.
     */
    public void setSelectedNum(int selectedNum) {
        if (selectedNum < 0) {
            return;
        }

        if (isAllowSelect && this.selectedNum != selectedNum) {
            // The current list is read once, before the flags change. indexOf finds the items by
            // object identity, because SearchCacheItem does not override equals.
            List<SearchCacheItem> currentContent = getContent();

            if (dataSource.size() > this.selectedNum) {
                SearchCacheItem oldItem = dataSource.get(this.selectedNum);
                oldItem.isSelected = false;
                int oldPosition = currentContent.indexOf(oldItem);
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition);
                }
            }

            if (dataSource.size() > selectedNum) {
                SearchCacheItem newItem = dataSource.get(selectedNum);
                newItem.isSelected = true;
                int newPosition = currentContent.indexOf(newItem);
                if (newPosition >= 0) {
                    notifyItemChanged(newPosition);
                }
            }

            this.selectedNum = selectedNum;

            if (listener != null) {
                listener.onSelectedDidChange(selectedNum);
            }
        }
    }

    /**
     * Receives the new dataSource index after each accepted selection change, including changes
     * made by row clicks.
     */
    public interface Listener {
        void onSelectedDidChange(int number);
    }
}
