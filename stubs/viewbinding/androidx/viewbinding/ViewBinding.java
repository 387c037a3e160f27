// Stand-in for androidx.viewbinding.ViewBinding, which no registry reachable here serves.
// Written from its callers: the binding classes in com.norritro.vpn.databinding implement it.
package androidx.viewbinding;

import android.view.View;

/** A generated binding class: it holds a layout's root view. */
public interface ViewBinding {
    View getRoot();
}
