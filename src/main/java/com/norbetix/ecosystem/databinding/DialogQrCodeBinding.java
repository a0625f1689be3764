/*
 * Gives typed access to the views of the dialog_qr_code layout: a LinearLayout root, an ImageView,
 * a ProgressBar and a TextView. Both inflate overloads end in bind, which checks all three
 * children by id before building the instance, so no public field is ever null.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_qr_code.xml
 */
public final class DialogQrCodeBinding implements ViewBinding {
    /**
     * Private; getRoot returns it typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivQRCode;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvInstructions;

    private DialogQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivQRCode,
                                @NonNull ProgressBar progressBar, @NonNull TextView tvInstructions) {
        this.rootView = rootView;
        this.ivQRCode = ivQRCode;
        this.progressBar = progressBar;
        this.tvInstructions = tvInstructions;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is not attached and gets no container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root. A non-null parent is
        // needed when attachToParent is true because addView is called on it.
        View root = inflater.inflate(R.layout.dialog_qr_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogQrCodeBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // On the first null lookup the block is left with id naming that view. ivQRCode is checked
        // first, so it is reported whenever it is missing, regardless of the others.
        missingId: {
            id = R.id.ivQRCode;
            ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
            if (ivQRCode == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvInstructions;
            TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
            if (tvInstructions == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogQrCodeBinding((LinearLayout) rootView, ivQRCode, progressBar,
                    tvInstructions);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
