/*
 * Data binding first turns a layout tag into a resource id through getLayoutId, then asks
 * getDataBinder for the binding of the inflated view. The two tables must list the same three
 * layouts and the same tag strings. Unlisted layouts give 0 or null. The dependency list lets
 * lookups go on to the base adapters mapper.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.blogspot.lanverio.tictactoe.databinding.ActivityGameListBindingImpl;
import com.blogspot.lanverio.tictactoe.databinding.ActivityGameSettingsBindingImpl;
import com.blogspot.lanverio.tictactoe.databinding.ItemGameBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps layout tags to their generated data binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps layout resource ids to case numbers 1–3. get() returns 0 for unknown ids, so the > 0
     * checks skip layouts not listed here.
     */
    private static final SparseIntArray internalLayouts = new SparseIntArray(3);
    static {
        // Adding a layout takes an entry here, a matching case in getDataBinder and its tag string
        // in LayoutIds.
        internalLayouts.put(com.blogspot.lanverio.tictactoe.R.layout.activity_game_list, 1);
        internalLayouts.put(com.blogspot.lanverio.tictactoe.R.layout.activity_new_game, 2);
        internalLayouts.put(com.blogspot.lanverio.tictactoe.R.layout.game_list_item, 3);
    }

    @Override
    public int getLayoutId(final String tag) {
        // 0 means the tag is unknown.
        if (tag == null) {
            return 0;
        }

        // Reading LayoutIds here is what first builds its table.
        final Integer tmpVal = LayoutIds.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                                              View view, int layoutId) {
        // The case number for this resource id, or 0 when the layout is not handled here.
        int localizedLayoutId = internalLayouts.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag must match the exact string with the "_0" suffix. A missing tag throws
            // RuntimeException, and any other tag throws IllegalArgumentException.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // There is no default case: every number stored in internalLayouts has a case, and
            // each case returns or throws.
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/activity_game_list_0".equals(tag)) {
                        return new ActivityGameListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_game_list is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_new_game_0".equals(tag)) {
                        // activity_new_game is bound by ActivityGameSettingsBindingImpl.
                        return new ActivityGameSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_new_game is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/game_list_item_0".equals(tag)) {
                        return new ItemGameBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for game_list_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for a layout id not listed in internalLayouts.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The multi-view form only checks that the first view has a tag. It always returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        // A listed layout only has its first view's tag checked here; no binding is built either
        // way.
        if(internalLayouts.get(layoutId) > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the one dependency added below.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Lookups this mapper does not handle go to the base adapters mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return  result;
    }

    /**
     * As a nested static class, its table is built only when getLayoutId first reads it.
     */
    private static class LayoutIds {
        /**
         * Keys must be the same strings getDataBinder compares tags against.
         */
        static final HashMap<String, Integer> layoutIds = new HashMap<>(3);

        static {
            // Example: getLayoutId("layout/game_list_item_0") returns R.layout.game_list_item,
            // which internalLayouts maps to case 3, so getDataBinder builds an
            // ItemGameBindingImpl.
            layoutIds.put("layout/activity_game_list_0", com.blogspot.lanverio.tictactoe.R.layout.activity_game_list);
            layoutIds.put("layout/activity_new_game_0", com.blogspot.lanverio.tictactoe.R.layout.activity_new_game);
            layoutIds.put("layout/game_list_item_0", com.blogspot.lanverio.tictactoe.R.layout.game_list_item);
        }
    }
}
