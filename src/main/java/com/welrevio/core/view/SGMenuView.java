/*
 * Spinner that lists strings and reports changes of selection: selectedNum holds the last known
 * index, and the listener ignores any selection event that repeats it.
 */
package com.welrevio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * 调试面板的选择菜单（stack_menu_welrevio 里的 menu_value）
 */
public class SGMenuView extends Spinner {

    public interface Listener {
        void onSelected(int index);
    }

    private int selectedNum = 0;

    public SGMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(String[] items) {
        // A null array becomes an empty list rather than failing.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items == null ? new String[0] : items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public void setSelectedNum(int index) {
        // Stored before setSelection, so the selection event this triggers matches selectedNum and
        // is not reported.
        selectedNum = index;
        setSelection(index);
    }

    /**
     * Only a change of the selected index is reported, not the selection set at layout.
     */
    public void setListener(Listener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedNum starts at 0, so the first layout event for item 0 is dropped; after
                // setSelectedNum(2), picking 3 reports 3.
                if (position == selectedNum) return;
                selectedNum = position;
                listener.onSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
