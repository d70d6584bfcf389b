/*
 * Concrete binding for the game-list layout, which has no variables or expressions, so binding
 * work reduces to keeping a dirty flag. The public constructor scans the root once with
 * mapBindings into an array indexed by the id table below. It then hands that array to the private
 * constructor, which casts each slot to the matching parent parameter. After that, invalidateAll
 * and executeBindings only set and clear the flag that hasPendingBindings reports.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.blogspot.lanverio.tictactoe.R;

public class ActivityGameListBindingImpl extends ActivityGameListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is the root layout, so
        // numbering starts at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.create_game, 1);
        sViewsWithIds.put(R.id.delete_game, 2);
        sViewsWithIds.put(R.id.radioGroup, 3);
        sViewsWithIds.put(R.id.radioButtonHusband, 4);
        sViewsWithIds.put(R.id.radioButtonKitten, 5);
        sViewsWithIds.put(R.id.user_location_icon_text_view, 6);
        sViewsWithIds.put(R.id.delimeter_view, 7);
        sViewsWithIds.put(R.id.list, 8);
        sViewsWithIds.put(R.id.adView, 9);
    }

    public ActivityGameListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 10 is the nine id slots plus the root, and it must grow if an id is added to
        // the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityGameListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the slot given in the id table: for example, the create button is
        // slot 1 and the ad view is slot 9.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[9]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.view.View) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the root view's tag, then setRootTag stores this binding on the root so it can be
        // looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind. Here that rebind only resets the flag.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound on this layout. Resetting the flag is what makes hasPendingBindings
            // return false afterwards.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag this layout uses. It means a full rebind is pending.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field of this layout is observed.
        return false;
    }

    /**
     * Starts with all bits set, so a binding counts as pending until the constructor's
     * invalidateAll sets the flag to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
