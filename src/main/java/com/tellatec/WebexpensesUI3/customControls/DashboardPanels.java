/*
 * Builds a dashboard tile from the dashboard_panel layout, showing a title and an optional counter
 * in brackets. setTitle and setCounter each store their part in titleVal or counterVal, then
 * redraw both text views together through updateDisplayText, so the two calls can come in either
 * order. Taps on the tile go to the listener given to setOnTouch, but only while the enabled flag
 * is true. setEnabled also swaps the title colour and drawable tints between the themed normal and
 * disabled values.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.TextViewCompat;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

public class DashboardPanels extends LinearLayout {


    private View rootView;
    private TextView title;
    private TextView value;
    private Context context;
    private String counterVal = "";
    private String titleVal = "";
    private OnClickListener onClickListener;
    private boolean enabled = true;
    private boolean visible = true;

    public DashboardPanels(Context context) {
        super(context);
        init(context, null);
    }

    public DashboardPanels(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DashboardPanels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so rootView and this are the same object.
        rootView = inflate(context, R.layout.dashboard_panel, this);

        this.context = context;

        title = rootView.findViewById(R.id.dashboard_panel_text);
        value = rootView.findViewById(R.id.dashboard_value_text);

        rootView.setClickable(false);

        if ( attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DashboardPanels,
                    0, 0);

            // Attributes are read by position in the DashboardPanels styleable. Index 1 sets the
            // title, and 0 and 2 both set the counter; when both are present, 2 is applied last.
            if(a.hasValue(1)){
                setTitle(a.getString(1));
            }

            if(a.hasValue(0)){
                setCounter(a.getString(0));
            }

            if(a.hasValue(2)){
                setCounter(a.getString(2));
            }
            a.recycle();
        }

        //linkage for any passed onclick. Set it to be a pass-through
        rootView.setOnClickListener( view -> {
            if(onClickListener != null && this.enabled) {
                onClickListener.onClick(view);
            }
        });
    }

    public void resizeToSmallPanelText(){
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_smaller));
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_smaller));
    }

    public void resizeToMediumPanelText(){
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
    }

    public void setTitle(String titleText){
        String val = customiseText(titleText);
        titleVal = val;
        updateDisplayText();
    }

    public void setCounter(String valueText){
        counterVal = valueText;
        updateDisplayText();
    }

    private void updateDisplayText(){

        String display = titleVal;
        String displayVal = "";

        // A null, empty or "0" counter shows no brackets. For example, counterVal "3" gives "(3)"
        // beside the title, while "0" leaves the value text empty.
        if(counterVal != null && !counterVal.equals("0") && !counterVal.equals("")) {
            display = titleVal;
            displayVal = "("+counterVal+")";
        }

        title.setText(customiseText(display));
        value.setText(displayVal);
    }

    public void setOnTouch(OnClickListener onClickListener){

        this.onClickListener = onClickListener;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Colours are reapplied only when the flag actually changes. super.setEnabled is not
        // called, so this stored flag is what isEnabled reports and what the tap pass-through
        // checks.
        boolean change = this.enabled != enabled;

        this.enabled = enabled;

        if(change) {

            ColorStateList csl;

            if (enabled) {
                title.setTextColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.primaryTextColour, context));
                csl = AppCompatResources.getColorStateList(context, ThemeColorUtil.getIconThemeColorRes(context));
            } else {
                title.setTextColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.secondaryTextColour, context));
                csl = AppCompatResources.getColorStateList(context, ThemeColorUtil.getControlDisabledThemeColorRes(context));
            }

            TextViewCompat.setCompoundDrawableTintList(title, csl);
            TextViewCompat.setCompoundDrawableTintList(value, csl);
        }
    }

    public void setVisible(boolean visible){
        this.visible = visible;

        if(visible) {
            rootView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden tile takes no space in its parent.
            rootView.setVisibility(View.GONE);
        }
    }

    protected String customiseText(String rawText){

        if(rawText == null){
            return "";
        }

        // Only text holding both an opening and a closing brace goes through
        // CustomLabelService.applyLabels; other text is returned unchanged, and null becomes an
        // empty string.
        if(!rawText.isEmpty() && rawText.contains("{") && rawText.contains("}")) {
            CustomLabelService customLabelService = new CustomLabelService();
            return customLabelService.applyLabels(rawText);
        }else{
            return rawText;
        }
    }
}
