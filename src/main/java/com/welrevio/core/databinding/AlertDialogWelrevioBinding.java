/*
 * Binds the alert dialog layout to typed view fields. inflate builds the layout without attaching
 * it, optionally adds it to the parent, then passes the root to bind. bind looks up the six child
 * views in a fixed order and either builds the binding or throws with the name of the first id it
 * could not find.
 */
package com.welrevio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrevio.core.R;

/**
 * Binding for R.layout.alert_dialog_welrevio. Every field is a required view found under the root,
 * and construction fails if any is absent.
 */
public final class AlertDialogWelrevioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final ImageView logoIm;

  @NonNull
  public final ScrollView scrollContentAlert;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private AlertDialogWelrevioBinding(@NonNull RelativeLayout rootView, @NonNull Button btnClose,
      @NonNull LinearLayout linearLayoutContent, @NonNull ImageView logoIm,
      @NonNull ScrollView scrollContentAlert, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.linearLayoutContent = linearLayoutContent;
    this.logoIm = logoIm;
    this.scrollContentAlert = scrollContentAlert;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogWelrevioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogWelrevioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added afterwards, so the parent
    // is only used for layout params here; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.alert_dialog_welrevio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogWelrevioBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    // Each step sets id before it searches, so when a break leaves the block, id still holds the
    // id of the view that was missing.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.linearLayout_content;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.logo_im;
      ImageView logoIm = ViewBindings.findChildViewById(rootView, id);
      if (logoIm == null) {
        break missingId;
      }

      id = R.id.scroll_content_alert;
      ScrollView scrollContentAlert = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentAlert == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind needs a root of that type or the cast throws
      // ClassCastException.
      return new AlertDialogWelrevioBinding((RelativeLayout) rootView, btnClose, linearLayoutContent,
          logoIm, scrollContentAlert, tvContent, tvTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full
    // package:id/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
