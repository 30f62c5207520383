package com.welrevio.core.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.welrevio.core.R;
import com.welrevio.core.classs.Debugger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGDebuggerStackViewTest {

    @Test
    public void rowsAreBuiltOnFirstSelectionAndReportToTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> seen = new ArrayList<>();
        SGDebuggerStackView view = new SGDebuggerStackView(activity, new Debugger.Block("page",
                Debugger.BuildLabel("label").setValue("text"),
                Debugger.BuildSwitch("switch").setValue(true).setListener(seen::add),
                Debugger.BuildMenu("menu").setValue(new String[]{"a", "b"}).setListener(seen::add)));
        assertEquals(0, view.getChildCount());

        view.setSelected(true);
        assertEquals(3, view.getChildCount());
        ((CheckBox) view.getChildAt(1).findViewById(R.id.sw_value)).setChecked(false);
        SGMenuView menu = view.getChildAt(2).findViewById(R.id.menu_value);
        menu.getOnItemSelectedListener().onItemSelected(menu, null, 1, 1);
        assertEquals(List.of(false, 1), seen);
    }
}
