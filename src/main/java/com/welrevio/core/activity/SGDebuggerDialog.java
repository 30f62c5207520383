/*
 * Shows a debugger dialog whose list starts with an exit row and then gains the views that
 * SGDebuggerExecutor.getDebuggerViews delivers later. The adapter stores the View objects
 * themselves rather than data. On each bind a recycled vertical LinearLayout row is emptied and
 * the stored view is re-added to it. SGDebuggerStackView items appear as a header button that
 * toggles the item's selected state and rebinds the row, which shows or hides the stack view under
 * the header. The exit row and the back request both dismiss first and then run the optional
 * onHide callback.
 */
package com.welrevio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrevio.core.R;
import com.welrevio.core.classs.Action;
import com.welrevio.core.executor.SGDebuggerExecutor;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.kit.dialog.SGBaseDialog;
import com.welrevio.core.view.SGDebuggerStackView;

import java.util.ArrayList;
import java.util.List;

/** SGSDK调试器, 显示所有调试信息 */
public class SGDebuggerDialog extends SGBaseDialog
{
  private Action onHide = null;
  private RecyclerView recyclerview = null;
  /**
   * The adapter is created with the dialog, so onCreate can add the exit row to contents before
   * any debugger views arrive.
   */
  private DebuggerAdapter adapter = new DebuggerAdapter();

  public SGDebuggerDialog(final Context context, final Action onHide)
  {
    super(context, R.xml.welrevio_dialog, GamepadController.BackBehavior.BACK);
    this.onHide = onHide;
  }

  @Override
  protected View getDefaultFocusView()
  {
    // This stays null until onCreate assigns it, so a focus request made before creation gets
    // null.
    return recyclerview;
  }

  @Override
  protected void onBackRequested()
  {
    this.dismiss();

    if (this.onHide != null) {
      this.onHide.onAction();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_debugger_welrevio);
    // With both cancel paths off, a touch outside or a platform cancel never closes the dialog
    // without onHide running.
    this.setCancelable(false);
    this.setCanceledOnTouchOutside(false);

    final Activity owner = this.getOwnerActivity();

    this.recyclerview = this.findViewById(R.id.recyclerview);
    this.recyclerview.setFocusable(true);
    // The list takes focus for key and gamepad navigation but not in touch mode, so touches don't
    // move focus onto it.
    this.recyclerview.setFocusableInTouchMode(false);
    this.recyclerview.setLayoutManager(new LinearLayoutManager(owner));
    this.recyclerview.setAdapter(this.adapter);

    // add exit
    final View v = new SGDebuggerStackView(owner, "退 出", view -> {
      this.dismiss();

      if (this.onHide != null) {
        this.onHide.onAction();
      }
    });
    // The exit row is added first, so it always stays at position 0 and the fetched views follow
    // it.
    this.adapter.contents.add(v);

    SGDebuggerExecutor.getDebuggerViews(owner).whenSuccess(rs -> {
      this.adapter.contents.addAll(rs);
      // The range starts at the old size. For example, with only the exit row present and 3
      // results, size becomes 4, so it inserts at 4 - 3 = 1 with a count of 3.
      this.adapter.notifyItemRangeInserted(this.adapter.contents.size() - rs.size(), rs.size());
    });
  }

  private static class DebuggerAdapter extends RecyclerView.Adapter
  {
    /**
     * The view type is chosen only from the stored view's class. Type_StackView goes to
     * SGDebuggerStackView, and every other view goes to Type_Normal.
     */
    private int Type_Normal = 0;
    private int Type_StackView = 1;

    public List<View> contents = new ArrayList<>();

    @Override
    public int getItemCount()
    {
      return this.contents.size();
    }

    @Override
    public int getItemViewType(final int position)
    {
      final View v = this.contents.get(position);
      if (v instanceof SGDebuggerStackView) {
        return this.Type_StackView;
      } else {
        return this.Type_Normal;
      }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
      final View v = this.contents.get(position);
      if (holder instanceof NormalViewHolder) {
        final NormalViewHolder h = (NormalViewHolder) holder;
        h.setView(v);
      } else if (holder instanceof StackViewHolder) {
        // This cast holds because StackViewHolder is only created for Type_StackView, which
        // getItemViewType returns only for SGDebuggerStackView.
        final SGDebuggerStackView item = (SGDebuggerStackView) v;

        final StackViewHolder h = (StackViewHolder) holder;
        // A click flips the item's selected flag and rebinds the position captured at bind time.
        // That second bind attaches or leaves out the stack view under the header.
        h.setStackView(item, view -> {
          item.setSelected(!item.isSelected());
          this.notifyItemChanged(position);
        });
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
      final RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // The margins are raw pixel values: 14 on the left, top and right, and 0 at the bottom.
      p.setMargins(14, 14, 14, 0);
      final LinearLayout v = new LinearLayout(parent.getContext());
      v.setLayoutParams(p);
      v.setOrientation(LinearLayout.VERTICAL);
      v.setGravity(Gravity.FILL_VERTICAL);

      // Only Type_Normal maps to NormalViewHolder, and any other type value builds a
      // StackViewHolder.
      if (viewType == this.Type_Normal) {
        return new NormalViewHolder(v);
      } else {
        return new StackViewHolder(v);
      }
    }
  }

  public static class NormalViewHolder extends RecyclerView.ViewHolder
  {
    private LayoutParams layoutParams = null;
    public LinearLayout linearLayout;

    public NormalViewHolder(@NonNull final LinearLayout l)
    {
      super(l);
      this.linearLayout = l;
      this.layoutParams = new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setView(final View v)
    {
      // Clearing first drops whatever view a recycled row held from its previous position before
      // the new one is added.
      this.linearLayout.removeAllViews();
      v.setLayoutParams(this.layoutParams);
      this.linearLayout.addView(v);
    }
  }

  private static class StackViewHolder extends RecyclerView.ViewHolder
  {
    public Button headerButton = null;
    private LayoutParams layoutParams = null;
    public LinearLayout linearLayout;

    public StackViewHolder(@NonNull final LinearLayout l)
    {
      super(l);
      this.linearLayout = l;
      this.layoutParams = new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      // The header button is built once per holder and reused on every bind, so only its text and
      // listener change between bindings.
      this.headerButton = new Button(l.getContext());
      this.headerButton.setTextColor(Color.BLACK);
      final StateListDrawable d = new StateListDrawable();
      // StateListDrawable uses the first state set that matches, so the focused color must come
      // before the empty default set, which matches every state.
      d.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#FFF3E0")));
      d.addState(new int[] {/* default */}, new ColorDrawable(Color.WHITE));
      this.headerButton.setBackground(d);

      this.headerButton.setFocusable(true);
      this.headerButton.setFocusableInTouchMode(false);
      this.headerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      this.headerButton.setTypeface(null, Typeface.BOLD);
      this.headerButton.setAllCaps(false);
    }

    public void setStackView(final SGDebuggerStackView stackView, final View.OnClickListener onClick)
    {
      this.linearLayout.removeAllViews();

      this.headerButton.setText(stackView.title);
      this.headerButton.setLayoutParams(this.layoutParams);
      this.headerButton.setOnClickListener(onClick);
      this.linearLayout.addView(this.headerButton);

      // The stack view is attached only while it is selected. It is first detached from any
      // earlier row, because a View can have only one parent and addView throws if it still has
      // one.
      if (stackView.isSelected()) {
        final ViewGroup parent = (ViewGroup) stackView.getParent();
        if (parent != null) {
          parent.removeView(stackView);
        }

        stackView.setLayoutParams(this.layoutParams);
        this.linearLayout.addView(stackView);
      }
    }
  }
}
