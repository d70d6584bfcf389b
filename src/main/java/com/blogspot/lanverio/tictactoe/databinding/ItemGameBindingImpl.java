/*
 * Binds one Game to a list row: the game's name, its creator's name and the creator's stars go
 * into three text views. setGame stores the game, sets a dirty bit and requests a rebind.
 * executeBindings later reads that bit and copies the game's values into the views. The id table
 * covers only the image and play button. Slots 1 to 3 hold the three bound text views, which
 * mapBindings finds without ids, and slot 0 is the root. A full rebind from invalidateAll and a
 * game change both lead through the same update path.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.blogspot.lanverio.tictactoe.R;
import com.blogspot.lanverio.tictactoe.gamemodel.Game;

public class ItemGameBindingImpl extends ItemGameBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The count of 6 passed to mapBindings covers the root, the three bound text views in
        // slots 1 to 3, and these two id slots.
        sViewsWithIds.put(R.id.image, 4);
        sViewsWithIds.put(R.id.play, 5);
    }
    /**
     * These views are filled by binding expressions but are not exposed as public fields.
     */
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;

    public ItemGameBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemGameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each bound view's tag is cleared once mapBindings has located it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.starsText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setGame that arrives during this pass
        // then sets a fresh bit and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String javaLangStringOfMGameGetCreatorStars = null;
        java.lang.String mGameGetName = null;
        int mGameGetCreatorStars = 0;
        java.lang.String mGameGetCreatorName = null;
        com.blogspot.lanverio.tictactoe.gamemodel.Game mGame = this.mGame;

        // Mask 0x3 covers both the game bit and the full-rebind bit. Right after construction the
        // flags are 2, and after setGame they are at least 1, so either case refreshes all three
        // texts.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null game, the name and creator name stay null and the stars stay 0, so
                // the stars text shows "0".
                if (mGame != null) {
                    // read mGame.creatorStars
                    mGameGetCreatorStars = mGame.getCreatorStars();
                    // read mGame.name
                    mGameGetName = mGame.getName();
                    // read mGame.creatorName
                    mGameGetCreatorName = mGame.getCreatorName();
                }

                // read String.valueOf(mGame.creatorStars)
                javaLangStringOfMGameGetCreatorStars = java.lang.String.valueOf(mGameGetCreatorStars);
        }
        // This is the same mask as above, so views are written only when values were just read.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, mGameGetName);
            TextViewBindingAdapter.setText(this.mboundView2, mGameGetCreatorName);
            TextViewBindingAdapter.setText(this.starsText, javaLangStringOfMGameGetCreatorStars);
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
            // Bit 2 is the full-rebind flag, and it is what the constructor's invalidateAll sets.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 1 is the id of the game variable, as setGame reports it.
        if (variableId == 1) {
            setGame((Game) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The game is a plain bean, so no field of it is observed.
        return false;
    }

    // bit 0x1: game changed, bit 0x2: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The game is stored before the bit is set, so a rebind that sees the bit also sees the new
     * game.
     */
    @Override
    public void setGame(Game game) {
        this.mGame = game;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 1, the id that setVariable accepts for the game.
        // requestRebind then schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

}
