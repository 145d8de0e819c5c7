/*
 * A read-only category row that reuses FormListRowTextViewReadOnly's setup but uses a category
 * layout. It adds a policy information icon whose visibility and click handler callers can set.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tellatec.WebexpensesUI3.R;

public class FormListCategoryReadOnly extends FormListRowTextViewReadOnly  {

    /**
     * Null when the layout has no policy_information view or before init runs; the two setters
     * below then do nothing.
     */
    private ImageView categoryPolicyIcon;

    public FormListCategoryReadOnly(Context context) {
        super(context);
    }

    public FormListCategoryReadOnly(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListCategoryReadOnly(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs){

        super.init(context,attrs);

        this.categoryPolicyIcon = findViewById(R.id.policy_information);
    }

    public void setPolicyIconVisible(boolean visible){

        if(categoryPolicyIcon != null) {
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
        // Overrides the base layout with the category variant, where policy_information is looked
        // up.
        return R.layout.control_form_list_row_text_view_read_only_category;
    }
}
