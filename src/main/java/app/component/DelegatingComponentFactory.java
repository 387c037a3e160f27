package app.component;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class DelegatingComponentFactory implements ComponentFactory {
    public final int kind;
    public final String tag;
    public final Object source;

    public DelegatingComponentFactory(Object source, String tag, int kind) {
        this.kind = kind;
        this.tag = tag;
        this.source = source;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // kind 0 expects source to be a Component, and every other kind treats it as a
        // VersionExtractor. A mismatched pair fails with ClassCastException only when create runs,
        // not at construction.
        switch (kind) {
            case 0:
                Component component = (Component) source;
                return ComponentMonitor.a(tag, component, container);
            default:
                LibraryVersionComponent.VersionExtractor extractor = (LibraryVersionComponent.VersionExtractor) source;
                return LibraryVersionComponent.a(tag, extractor, container);
        }
    }
}
