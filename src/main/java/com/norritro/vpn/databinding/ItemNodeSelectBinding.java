/*
 * Inflates or binds the node-select row layout and exposes only its root LinearLayout. bind()
 * checks that five child ids exist under the root but keeps none of them, so callers reach those
 * views through the root. The first missing id ends binding with a NullPointerException that
 * carries its resource name.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/**
 * ViewBinding for {@code item_node_select.xml}.
 */
public final class ItemNodeSelectBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    public ItemNodeSelectBinding(@NonNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemNodeSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // The row is inflated without a parent and left unattached; bind() then validates it.
        return bind(inflater.inflate(LayoutRes.item_node_select, null, false));
    }

    @NonNull
    public static ItemNodeSelectBinding bind(@NonNull View rootView) {
        // The order of these checks decides which id is reported when several are absent, since
        // resolvedId holds the one that failed.
        int resolvedId = Ids.ivCheck;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.tvFlag;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.tvLatency;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.tvNodeName;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.tvRecommend;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        // The cast throws ClassCastException if the root is not a LinearLayout.
        return new ItemNodeSelectBinding((LinearLayout) rootView);
    }

    @NonNull
    private static NullPointerException missingView(@NonNull View rootView, int viewId) {
        // Builds the exception instead of throwing it, so bind() can throw it inline; the message
        // is the fixed prefix followed by the id's resource name.
        String resourceName = rootView.getResources().getResourceName(viewId);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
