/*
 * Shows a titled, scrollable list of text messages in a dialog, optionally with a search field
 * that filters the list and with selectable rows. All list state lives in an SGInformationAdapter
 * built in the constructor with the same two flags. The dialog passes messages, the selection and
 * the listener to it, and feeds it the search field's text on every edit. onCreate finds the
 * views, sizes the list to the screen and wires the close button, so setTitle needs onCreate to
 * have run first. Focus goes to the search field, the first row or the close button.
 */
package com.welrevio.core.kit.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrevio.core.R;
import com.welrevio.core.kit.GamepadController;

public class SGInformationDialog extends SGBaseDialog {
    private boolean isAllowSearch = false;
    private boolean isAllowSelect = false;

    private TextView titleView = null;
    private RecyclerView recyclerview = null;
    private Button closeButton = null;
    private EditText searchEditText = null;

    private SGInformationAdapter adapter = null;
    /**
     * One-shot guard, so only the first message or batch of messages moves focus into the list.
     */
    private boolean firstItemFocusRequested = false;

    public SGInformationDialog(Context context) {
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.BACK);
        this.isAllowSearch = false;
        this.isAllowSelect = false;
        this.adapter = new SGInformationAdapter(this.isAllowSearch, this.isAllowSelect);
    }

    public SGInformationDialog(Context context, boolean isAllowSearch, boolean isAllowSelect) {
        super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.BACK);
        this.isAllowSearch = isAllowSearch;
        this.isAllowSelect = isAllowSelect;
        this.adapter = new SGInformationAdapter(this.isAllowSearch, this.isAllowSelect);
    }

    /**
     * The flag is set before posting, so repeated sends queue at most one focus request. If the
     * list view does not exist yet, the flag stays clear and a later send can try again.
     */
    private void focusFirstItem() {
        if (firstItemFocusRequested) {
            return;
        }
        if (recyclerview == null) {
            return;
        }
        firstItemFocusRequested = true;
        // Defer to next frame to ensure RecyclerView has laid out the item views
        recyclerview.post(() -> {
            // Falls back to the close button when no rows are laid out, for example when the
            // search filter hides every message.
            if (recyclerview.getChildCount() > 0) {
                recyclerview.getChildAt(0).requestFocus();
            } else if (closeButton != null) {
                closeButton.requestFocus();
            }
        });
    }

    @Override
    protected View getDefaultFocusView() {
        // Search field first when it is shown, then the first row on screen, then the close
        // button, which is still null before onCreate.
        if (isAllowSearch && searchEditText != null && searchEditText.getVisibility() == View.VISIBLE) {
            return searchEditText;
        }
        if (recyclerview != null && recyclerview.getChildCount() > 0) {
            return recyclerview.getChildAt(0);
        }
        return closeButton;
    }

    @Override
    protected void onBackRequested() {
        // Back closes the dialog only while it is showing, so a back press after dismissal does
        // nothing.
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.informaion_dialog_welrevio);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.titleView = this.findViewById(R.id.title);
        this.recyclerview = this.findViewById(R.id.recyclerview);
        this.closeButton = this.findViewById(R.id.closeBtn);
        this.searchEditText = this.findViewById(R.id.edit_search);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int originWidth = displayMetrics.widthPixels;
        int originHeight = displayMetrics.heightPixels;

        // The list takes 80% of the screen in each direction, capped at 500dp. On a 1080x2400
        // screen at density 2.75 the cap is 1375px, so the list is min(864, 1375) = 864 wide and
        // min(1920, 1375) = 1375 tall.
        int maxInDp = 500;
        float density = displayMetrics.density;
        int maxInPixels = (int) (maxInDp * density);

        int dynamicWidth = (int) (originWidth * 0.8);
        int dynamicHeight = (int) (originHeight * 0.8);
        int finalWidth = Math.min(dynamicWidth, maxInPixels);
        int finalHeight = Math.min(dynamicHeight, maxInPixels);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(finalWidth, finalHeight);
        recyclerview.setLayoutParams(lp);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(this.adapter);

        this.closeButton.setOnClickListener(v -> SGInformationDialog.this.dismiss());

        if (this.isAllowSearch) {
            this.searchEditText.setVisibility(View.VISIBLE);
            // Enter, numpad Enter and D-pad centre are consumed here so they never reach the
            // field; all other keys pass through.
            this.searchEditText.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return true;
                }
                return false;
            });
            this.searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit sends the whole text to the adapter, which filters again; clearing
                    // the field brings back the full list.
                    SGInformationDialog.this.adapter.setSearchText(editable.toString());
                }
            });
        }
        focusDefault();
    }

    public void sendMessage(String message) {
        // Null messages are dropped before they reach the adapter.
        if (message == null) {
            return;
        }
        this.adapter.addContent(message);
        focusFirstItem();
    }

    public void sendMessages(String[] messages) {
        // A null or empty array returns early, so it neither notifies the adapter nor spends the
        // one-shot focus request.
        if (messages == null || messages.length == 0) {
            return;
        }
        this.adapter.addContents(messages);
        focusFirstItem();
    }

    public void setListener(SGInformationAdapter.Listener listener) {
        this.adapter.setListener(listener);
    }

    public void setSelectedNum(int num) {
        this.adapter.setSelectedNum(num);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
