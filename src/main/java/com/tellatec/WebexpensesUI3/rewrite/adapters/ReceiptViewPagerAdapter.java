/*
 * Supplies one ReceiptItemPageFragment per receipt to a ViewPager2 over a shared list. Each page
 * gets the activity's claim item id and a callback that removes its receipt and refreshes the
 * pager. getItemId issues a new id whenever the receipt at a position differs, by reference, from
 * the one recorded there. FragmentStateAdapter therefore creates a new page instead of reusing one
 * built for another receipt.
 */
package com.tellatec.WebexpensesUI3.rewrite.adapters;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptViewPagerAdapter<T extends BaseActivity & IClaimItemIdActivity> extends FragmentStateAdapter {
    /**
     * Public and mutated in place by the removal callback.
     */
    public List<Receipt> receipts;

    private final T activity;
    private final View.OnClickListener clickListener;
    /**
     * Maps each position to the id issued for it and the receipt it was issued for.
     */
    private final Map<Integer, Pair<Long, Receipt>> viewIdMap = new HashMap<>();
    private long nextId = 0;

    public ReceiptViewPagerAdapter(List<Receipt> receipts, T act, View.OnClickListener clickListener) {
        super(act);
        this.receipts = receipts;
        this.activity = act;
        this.clickListener = clickListener;
    }

    @Override
    public Fragment createFragment(int position) {
        Receipt receipt = this.receipts.get(position);
        // The claim item id is null when the activity has no claim item.
        ReceiptItemPageFragment fragment = new ReceiptItemPageFragment(receipt, this.activity.getClaimItem() != null ? this.activity.getClaimItem().getClaimItemId() : null, (removedReceipt) -> {
            // The contains check means a repeated callback for an already removed receipt neither
            // removes nor notifies again.
            if (this.receipts.contains(removedReceipt)) {
                this.receipts.remove(removedReceipt);
                this.notifyDataSetChanged();
            }
        });
        if (this.clickListener != null) {
            fragment.setOnClickListener(this.clickListener);
        }
        return fragment;
    }


    @Override
    public int getItemCount() {
        return this.receipts.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < this.receipts.size() && position >= 0) {
            // Example: with [A,B,C] issued ids 0,1,2, removing B puts C at position 1, so position
            // 1 gets id 3 and position 2 is out of range.
            if (!this.viewIdMap.containsKey(position) || this.viewIdMap.get(position).second != this.receipts.get(position)) {
                this.viewIdMap.put(position, new Pair<>(this.nextId++, this.receipts.get(position)));
            }
            return this.viewIdMap.get(position).first;
        }
        // -2 is returned for positions outside the list.
        return -2L;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < this.receipts.size(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }
}
