/*
 * A category picker row that keeps FormListRowSpinner's behaviour and uses the category layout. It
 * exposes a policy information icon whose visibility and click handler callers can set.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tellatec.WebexpensesUI3.R;

public class FormListRowCategory extends FormListRowSpinner {

    /**
     * Found after super.init; stays null if the layout lacks policy_information, and then both
     * setters do nothing.
     */
    private ImageView categoryPolicyIcon;

    public FormListRowCategory(Context context) {
        super(context);
    }

    public FormListRowCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListRowCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs){

        super.init(context,attrs);

        this.categoryPolicyIcon = findViewById(R.id.policy_information);
    }

    public void setPolicyIconVisible(boolean visible){

        if(categoryPolicyIcon != null) {
            // GONE frees the icon's space in the row while it is hidden.
            categoryPolicyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPolicyIconOnClick(OnClickListener onClickListener){

        if(categoryPolicyIcon != null) {
            categoryPolicyIcon.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_category;
    }
}
