/*
 * Turns a floating-label text row into a tap target that shows a value and an arrow but cannot be
 * typed into. One touch listener is set on both the inner edit text and the row. On finger-up
 * while enabled, it hands the row itself to the listener stored by setOnClickListener. While the
 * text is empty, init and setText keep a small bottom padding on the floating label, and
 * setEnabled recolours the arrow.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

public class FormListRowActionable extends AbstractFloatingLabelControllerBase {

    private OnClickListener clickListener = null;
    private ImageView rowArrow = null;
    private TextInputLayout textInputLayout = null;
    private boolean isEnabled = true;

    public FormListRowActionable(Context context) {
        super(context);
        init(context, null);
    }

    public FormListRowActionable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowActionable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        super.init(context, attrs);

        // Removing the key listener stops typing while the field can still display text.
        theEditText.setClickable(false);
        theEditText.setKeyListener(null);

        rowArrow = rootView.findViewById(R.id.row_arrow);

        textInputLayout = this.findViewById(R.id.floating_label);
        if(getText().isEmpty()){
            textInputLayout.setPadding(0,0,0, this.getResources().getDimensionPixelOffset(R.dimen.padding_small));
        }

        View.OnTouchListener overrideTouchListener = (View view, MotionEvent motionEvent) -> {
            // The row, not the touched view, is passed as the click source, so the listener sees
            // the same object whichever part was tapped. Returning false lets the touch carry on
            // to normal handling; every other event is consumed after performClick.
            if (this.isEnabled && motionEvent.getAction() == MotionEvent.ACTION_UP) {

                if(clickListener != null) {
                    clickListener.onClick(FormListRowActionable.this);
                    return false;
                }
            }
            view.performClick();
            return true;
        };
        theEditText.setOnTouchListener(overrideTouchListener);
        super.setOnTouchListener(overrideTouchListener);
    }

    @Override
    public void setOnClickListener(OnClickListener o) {

        // The listener is only stored, not passed to the View superclass, so clicks reach it
        // solely through the touch listener above.
        clickListener = o;
    }

    @Override
    public void setEnabled(boolean enabled){

        boolean changesMade = this.isEnabled != enabled;

        this.isEnabled = enabled;

        if(changesMade) {

            ColorStateList colorStateList;

            if (!enabled) {

                colorStateList = AppCompatResources.getColorStateList(context, ThemeColorUtil.getControlDisabledThemeColorRes(context));

                rowArrow.setImageTintList(colorStateList);

            } else {

                colorStateList = AppCompatResources.getColorStateList(context, ThemeColorUtil.getIconThemeColorRes(context));

                rowArrow.setImageTintList(colorStateList);


            }

            theEditText.setEnabled(enabled);
        }
    }

    @Override
    public void setText(String text){
        theEditText.setText(text);

        // Null or empty text gets padding_small at the bottom; any other text, such as "Hotel",
        // sets the bottom padding to 0.
        if(text == null || text.isEmpty() ) {
            textInputLayout.setPadding(0, 0, 0, this.getResources().getDimensionPixelOffset(R.dimen.padding_small));
        }else{
            textInputLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_spinner;
    }
}
