/*
 * Inflates or binds the node-list row layout and exposes its root LinearLayout and its four
 * signal-bar views. inflate() creates the view tree without a parent and passes it to bind().
 * bind() first checks that seven other ids exist under the root, then looks up the four bars and
 * keeps them. Any absent id stops binding with a NullPointerException naming that id's resource,
 * so a layout that lacks one of these views fails at bind time rather than later, when a field is
 * used.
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
 * ViewBinding for {@code item_node_list.xml}.
 */
public final class ItemNodeListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final View signalBar1;

    @NonNull
    public final View signalBar2;

    @NonNull
    public final View signalBar3;

    @NonNull
    public final View signalBar4;

    /**
     * Stores the views as given without checking them; going through bind() is what guarantees
     * that none of them is null.
     */
    public ItemNodeListBinding(
            @NonNull LinearLayout root,
            @NonNull View signalBar1,
            @NonNull View signalBar2,
            @NonNull View signalBar3,
            @NonNull View signalBar4) {
        this.root = root;
        this.signalBar1 = signalBar1;
        this.signalBar2 = signalBar2;
        this.signalBar3 = signalBar3;
        this.signalBar4 = signalBar4;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemNodeListBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the row's own root view, unattached, and
        // leaves attaching it to the caller.
        return bind(inflater.inflate(LayoutRes.item_node_list, null, false));
    }

    @NonNull
    public static ItemNodeListBinding bind(@NonNull View rootView) {
        // These ids are only tested for presence and never stored; resolvedId is reassigned before
        // each lookup so missingView reports the first absent id in this order.
        int resolvedId = Ids.ivSelected;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.llSignalBars;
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
        resolvedId = Ids.tvSpeedTag;
        if (ViewBindings.findChildViewById(rootView, resolvedId) == null) {
            throw missingView(rootView, resolvedId);
        }
        // The signal bars are both checked and kept, since they are the only child views this
        // binding exposes.
        resolvedId = Ids.vSignalBar1;
        View signalBar1 = ViewBindings.findChildViewById(rootView, resolvedId);
        if (signalBar1 == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.vSignalBar2;
        View signalBar2 = ViewBindings.findChildViewById(rootView, resolvedId);
        if (signalBar2 == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.vSignalBar3;
        View signalBar3 = ViewBindings.findChildViewById(rootView, resolvedId);
        if (signalBar3 == null) {
            throw missingView(rootView, resolvedId);
        }
        resolvedId = Ids.vSignalBar4;
        View signalBar4 = ViewBindings.findChildViewById(rootView, resolvedId);
        if (signalBar4 == null) {
            throw missingView(rootView, resolvedId);
        }
        // The cast throws ClassCastException if rootView is not a LinearLayout, even when every id
        // was found.
        return new ItemNodeListBinding(
                (LinearLayout) rootView, signalBar1, signalBar2, signalBar3, signalBar4);
    }

    @NonNull
    private static NullPointerException missingView(@NonNull View rootView, int viewId) {
        // getResourceName turns the numeric id into its full resource name for the message; the
        // exception is returned rather than thrown so callers can write throw missingView(...).
        String resourceName = rootView.getResources().getResourceName(viewId);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
