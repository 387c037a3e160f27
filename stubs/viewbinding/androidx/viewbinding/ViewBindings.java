// Stand-in for androidx.viewbinding.ViewBindings, which no registry reachable here serves.
// Written from its callers: the binding classes in com.norritro.vpn.databinding look their views up with it.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** View lookup for binding classes. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /** Finds the view with the given ID among the descendants of rootView, not rootView itself. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
