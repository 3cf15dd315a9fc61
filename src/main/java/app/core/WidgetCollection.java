/*
 * Keeps widgets in insertion order together with an EnumSet of the feature types they report
 * through getHost(); null widgets are ignored.
 */
package app.core;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class WidgetCollection {
    private final List<ToolbarWidget> widgets;
    private final Set<FeatureType> widgetTypes;

    public WidgetCollection() {
        super();
        this.widgets = new ArrayList();
        // The EnumSet drops duplicate types while the list keeps every widget, so two widgets of
        // one type give two list entries and one set entry.
        this.widgetTypes = EnumSet.noneOf(FeatureType.class);
    }

    public WidgetCollection(int initialCapacity) {
        super();
        this.widgets = new ArrayList(initialCapacity);
        this.widgetTypes = EnumSet.noneOf(FeatureType.class);
    }

    public final void addWidget(ToolbarWidget widget) {
        if (widget != null) {
            this.widgetTypes.add(widget.getHost());
            this.widgets.add(widget);
        }
    }

    public final List<ToolbarWidget> getWidgets() {
        // Returns the live list, so changes by callers alter this collection.
        return this.widgets;
    }
}
