// Stand-in for the androidx data-binding runtime's ViewDataBinding: the base of the generated
// databinding/*Impl classes. mapBindings places the views of a layout by the root tag
// "layout/<name>_0", the "binding_N" tags and the id table; requestRebind runs executeBindings at once.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    protected static class IncludedLayouts {
    }

    private static final Map<View, WeakReference<ViewDataBinding>> bindings = new WeakHashMap<>();
    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        // bindingComponent and localFieldCount are ignored; the library keeps one field listener
        // per local field.
        this.root = root;
    }

    static ViewDataBinding getBinding(View root) {
        WeakReference<ViewDataBinding> binding = bindings.get(root);
        return binding == null ? null : binding.get();
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
                                          int numBindings, IncludedLayouts includes,
                                          SparseIntArray viewsWithIds) {
        Object[] views = new Object[numBindings];
        // includes is ignored; the library also binds the views of included layouts.
        mapBindings(root, true, views, viewsWithIds);
        return views;
    }

    private static void mapBindings(View view, boolean isRoot, Object[] views, SparseIntArray viewsWithIds) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : "";
        int index;
        if (isRoot && tag.startsWith("layout/")) {
            index = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        } else if (tag.startsWith("binding_")) {
            index = Integer.parseInt(tag.substring("binding_".length()));
        } else {
            index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && views[index] == null) {
            views[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), false, views, viewsWithIds);
            }
        }
    }

    protected void setRootTag(View view) {
        // The binding is kept in a static weak map, not in a tag on the view as the library does.
        bindings.put(view, new WeakReference<>(this));
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected void requestRebind() {
        executeBindings();
    }

    /** No property observer can be added, so there is nobody to tell. */
    public void notifyPropertyChanged(int fieldId) {
    }

    public View getRoot() {
        return root;
    }
}
