/*
 * Concrete binding for the game-settings layout, which declares no variables, so binding just sets
 * and clears a dirty flag. The public constructor maps the view tree once into an eight-slot array
 * using the id table. The private constructor then casts each slot into the parent's parameters,
 * and from then on only the flag changes.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.blogspot.lanverio.tictactoe.R;

public class ActivityGameSettingsBindingImpl extends ActivityGameSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root layout, so the ids are numbered 1 to 7.
        sViewsWithIds.put(R.id.buttons, 1);
        sViewsWithIds.put(R.id.userName, 2);
        sViewsWithIds.put(R.id.spinnerBoardSize, 3);
        sViewsWithIds.put(R.id.spinnerLineSize, 4);
        sViewsWithIds.put(R.id.create_game, 5);
        sViewsWithIds.put(R.id.progress, 6);
        sViewsWithIds.put(R.id.adView, 7);
    }

    public ActivityGameSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 8 is the seven ids plus the root slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityGameSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read out of order to fit the parent's parameters. For example, the create
        // button comes from slot 5 and the user-name text from slot 2.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Button) bindings[5]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.Spinner) bindings[3]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the root's tag and then stores this binding on the root view through setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions exist here, so clearing the flag is the whole bind.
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
            // Flag value 1 marks a pending full rebind.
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
     * All bits start set, so a rebind counts as pending until invalidateAll narrows the flag to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
