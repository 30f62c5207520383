/*
 * Binds the modal dialog layout to typed view fields. inflate builds the layout without attaching
 * it, optionally adds it to the parent, then calls bind. bind looks up the four child views in
 * order and either builds the binding or throws with the name of the first missing id.
 */
package com.welrevio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrevio.core.R;

/**
 * Binding for R.layout.modal_dialog_welrevio. All four child views are required.
 */
public final class ModalDialogWelrevioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout modalContainer;

  @NonNull
  public final TextView title;

  private ModalDialogWelrevioBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView message,
      @NonNull LinearLayout modalContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.message = message;
    this.modalContainer = modalContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalDialogWelrevioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalDialogWelrevioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach and the view is added by hand afterwards;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.modal_dialog_welrevio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalDialogWelrevioBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    // id is set before each lookup, so a break leaves the block with the id of the first view that
    // was not found.
    missingId: {
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.modal_container;
      LinearLayout modalContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException before any
      // binding is built.
      return new ModalDialogWelrevioBinding((RelativeLayout) rootView, linearLayout, message,
          modalContainer, title);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
