/*
 * Form row that works as a drop-down list: its text field is read-only, and a tap opens a
 * SearchableListDialog that lists the adapter's items. setAdapter stores the items and decides
 * whether the current selection survives. setSelection updates selectedIndex and selectedItem,
 * writes the item's toString into the field and fires OnItemSelectedListener callbacks. The dialog
 * is built lazily on the first open after each adapter change, and it reports back through
 * onSearchableItemClicked and OnDismissDialog. isOpen blocks a second dialog until the dismiss
 * callback clears it.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customListAdapter.IAdapterItemValueGettable;
import com.tellatec.WebexpensesUI3.customSearchableSpinner.SearchableListDialog;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

// Spinner control that opens a searchable list dialog on touch
public class FormListRowSpinner
    extends AbstractFloatingLabelControllerBase
    implements SearchableListDialog.SearchableItem, SearchableListDialog.OnDismissDialog {

    /**
     * Sentinel index meaning nothing is selected; setSelection maps every out-of-range position to
     * it.
     */
    public static final int NO_ITEM_SELECTED = -1;
    public static final String TAG = "TAG";

    /* spinner specific */
    private ImageView rowArrow = null;
    private TextInputLayout textInputLayout = null;
    private String hintText;
    private String prompt = null;
    private String title = null;
    private boolean searchable = true;
    private boolean defaultSelectFirstItem = false;
    private SearchableListDialog searchableListDialog;
    private int selectedIndex = NO_ITEM_SELECTED;
    /**
     * For adapters implementing IAdapterItemValueGettable this holds getItemValue's result rather
     * than getItem's, so it can differ from the list entry at selectedIndex.
     */
    private Object selectedItem;
    /**
     * Set by the first change setSelection makes; while it is false, a non-empty hintText makes
     * setAdapter swap in a one-item hint adapter.
     */
    private boolean isDirty;
    private boolean isEnabled = true;
    private ArrayAdapter arrayAdapter = null;

    /**
     * True until the first setAdapter call, which clears it without substituting a hint adapter;
     * createSpinnerDialog sets it again before installing its own hint adapter.
     */
    private boolean isFromInit = true;
    private boolean isOpen = false;
    /**
     * True for any ArrayAdapter subclass; such adapters are handed to the dialog as its list
     * adapter and skip setSelection's upper-bound check.
     */
    private boolean isCustomAdapterView = false;
    /**
     * Set whenever setAdapter installs a new adapter, so the next tap rebuilds the dialog from the
     * current items.
     */
    private boolean needsDialogCreated = true;

    /**
     * Listener given to setOnTouchListener; it is called first on every touch, but its return
     * value is ignored.
     */
    private View.OnTouchListener onTouchListenerSubscription = null;

    public FormListRowSpinner(Context _context) {
        super(_context);
        init(_context, null);
    }

    public FormListRowSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public FormListRowSpinner(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    private List<AdapterView.OnItemSelectedListener> itemSelectedListeners = new ArrayList<>();

    @Override
    protected void init(final Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // The field only displays the selection: it cannot be clicked or typed into, so all input
        // goes through the touch listener below.
        theEditText.setClickable(false);
        theEditText.setKeyListener(null);

        rowArrow = rootView.findViewById(R.id.row_arrow);
        textInputLayout = findViewById(R.id.floating_label);

        // Empty text gets the same bottom padding that renderSelectedItem applies when nothing is
        // shown.
        if (getText().isEmpty()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
            textInputLayout.setPadding(0, 0, 0, padding);
        }

        // On ACTION_UP, when enabled, with an adapter set, items present and no dialog open, the
        // dialog is shown and the touch is not consumed; every other event falls through to
        // performClick and is consumed.
        View.OnTouchListener swallowTouchListener =  (theView, motionEvent) -> {
            if (onTouchListenerSubscription != null) {
                onTouchListenerSubscription.onTouch(theView, motionEvent);
            }
            if (isEnabled && motionEvent.getAction() == MotionEvent.ACTION_UP
                && arrayAdapter != null
                && !isOpen) {
                if (!arrayAdapter.isEmpty()) {
                    isOpen = true;
                    if (needsDialogCreated) {
                        createSpinnerDialog();
                    }
                    // Clears any filter left from an earlier search so that all items are listed
                    // again.
                    if (arrayAdapter.getFilter() != null) {
                        arrayAdapter.getFilter().filter(null);
                    }
                    rootView.requestFocus();
                    // The current selection is pushed on every open, because setSelection may have
                    // changed it since the dialog was created.
                    searchableListDialog.setCurrentSelectedItem(selectedItem);
                    searchableListDialog.setCurrentSelectedItemIndex(selectedIndex);

                    // Showing needs the AppCompatActivity found by unwrapping the context chain.
                    searchableListDialog.show(scanForActivity(context).getSupportFragmentManager(), TAG);
                    return false;
                    }
            }
            theView.performClick();
            return true;
        };

        theEditText.setOnTouchListener(swallowTouchListener);
        // Installs the listener on the base view directly, because this class's own
        // setOnTouchListener only stores a subscriber.
        super.setOnTouchListener(swallowTouchListener);

        if (attrs != null) {
            // Index 0 is read as defaultSelectFirstItem, 1 as the prompt and 2 as searchable; when
            // an attribute is absent, the field keeps its default.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpinnerControl, 0, 0);
            prompt = customiseText(styledAttributes.getString(1));

            if (styledAttributes.hasValue(2)) {
                searchable = styledAttributes.getBoolean(2, true);
            }

            if (styledAttributes.hasValue(0)) {
                defaultSelectFirstItem = styledAttributes.getBoolean(0, false);
            }

            styledAttributes.recycle();
        }

        // The dialog title comes from the label only when the label has non-blank text; otherwise
        // it stays null.
        if (getLabelText() != null && !getLabelText().trim().isEmpty()) {
            title = getLabelText();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_spinner;
    }
    /**
     * Ignores outside text so the field always shows the selection, which renderSelectedItem
     * writes through super.setText.
     */
    @Override
    public void setText(String s) {
        // no-op
    }

    /**
     * Installs the adapter and resolves the selection against it. Example: selection index 2, a
     * new 5-item adapter with a different object at index 2, and defaultSelectFirstItem false give
     * -1; a new 1-item adapter gives 0, since index 2 is out of range and the count is at most 1.
     */
    public void setAdapter(ArrayAdapter<?> arrayAdapter) {
        if (!isFromInit) {
            if (!TextUtils.isEmpty(hintText) && !isDirty) {
                arrayAdapter = new ArrayAdapter<>(context, R.layout.list_item, new String[]{hintText});
            }
        } else {
            isFromInit = false;
        }

        // An adapter equal to the installed one skips everything below, so the selection and the
        // dialog are kept.
        if (this.arrayAdapter == null || !this.arrayAdapter.equals(arrayAdapter)) {

            this.arrayAdapter = arrayAdapter;
            this.isCustomAdapterView = !arrayAdapter.getClass().equals(ArrayAdapter.class);

            // Selection is kept only if the same object, compared by reference, is still at the
            // same index. Otherwise it resets to the first item when the adapter is not empty and
            // defaultSelectFirstItem is set or there is only one item, else to none.
            if (selectedIndex < 0 || (selectedIndex >= this.arrayAdapter.getCount())
                || (selectedItem != this.arrayAdapter.getItem(selectedIndex))) {
                if (!arrayAdapter.isEmpty() && (defaultSelectFirstItem || this.arrayAdapter.getCount() <= 1)) {
                    setSelection(0);
                }
                else {
                    setSelection(NO_ITEM_SELECTED);
                }
            }
            needsDialogCreated = true;
        }
    }

    /**
     * Resolves the position to an item, then re-renders and marks the control dirty only when the
     * index or the item reference changed. Listeners are notified on every call, even when nothing
     * changed. Example: position 5 on a 3-item plain adapter becomes -1 with a null item.
     */
    @SuppressWarnings("unchecked")
    public void setSelection(int position) {
        Object selectedItem = null;

        if (arrayAdapter == null || (position < 0) || (!this.isCustomAdapterView && (position >= arrayAdapter.getCount())) ) {
            position = NO_ITEM_SELECTED;
        } else if (this.isCustomAdapterView) {
            // Value-gettable adapters supply the selected value separately from the list item.
            if( arrayAdapter instanceof IAdapterItemValueGettable) {
                selectedItem = ((IAdapterItemValueGettable) arrayAdapter).getItemValue(position);
            } else {
                selectedItem = arrayAdapter.getItem(position);
            }
        } else {
            selectedItem = arrayAdapter.getItem(position);
        }

        if (position != selectedIndex ||  selectedItem != this.selectedItem) {
            selectedIndex = position;
            this.selectedItem = selectedItem;
            isDirty = true;
            renderSelectedItem();
        }
        fireOnSelectedItemChangeEvent();
    }

    public int getSelectedItemPosition() {
        return this.selectedIndex;
    }

    public Object getSelectedItem() {
        return this.selectedItem;
    }

    public void addItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListeners.add(listener);
    }

    /**
     * The arrow tint and the field are updated only when the state actually changes; the stored
     * flag is what gates opening the dialog.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        boolean changed = this.isEnabled != isEnabled;
        this.isEnabled = isEnabled;

        if (changed) {
            if (!isEnabled) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, ThemeColorUtil.getControlDisabledThemeColorRes(context));
                rowArrow.setImageTintList(colorStateList);
            } else {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, ThemeColorUtil.getIconThemeColorRes(context));
                rowArrow.setImageTintList(colorStateList);
            }
            theEditText.setEnabled(isEnabled);
        }
    }

    public SpinnerAdapter getAdapter() {
        return this.arrayAdapter;
    }

    /**
     * Clears isOpen so the next ACTION_UP can open the dialog again.
     */
    @Override
    public void OnDismissDialog() {
        isOpen = false;
    }

    /**
     * Both branches select the index that getPosition finds for the item, so an item missing from
     * the adapter gives -1. The dialog's position is used only for the equality check, and with no
     * adapter the selection is cleared.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public void onSearchableItemClicked(Object item, int position) {
        if (arrayAdapter != null && arrayAdapter.getItem(position) != null
            && arrayAdapter.getItem(position).equals(item)) {
            setSelection(arrayAdapter.getPosition(item));
        } else {
            setSelection(arrayAdapter != null ? (arrayAdapter).getPosition(item) : NO_ITEM_SELECTED);
        }
    }

    /**
     * Builds the dialog from a snapshot of the adapter's items and the current index, and
     * registers this control for clicks and dismissal. With no adapter set it does nothing, and
     * needsDialogCreated stays true.
     */
    private void createSpinnerDialog(){
        if (this.arrayAdapter != null) {
            needsDialogCreated = false;
            searchableListDialog = SearchableListDialog.newInstance(getAdapterItemsList(), searchable, selectedIndex);
            if (isCustomAdapterView) {
                searchableListDialog.setListAdapter(arrayAdapter);
            }
            searchableListDialog.setOnSearchableItemClickListener(this);
            searchableListDialog.setOnDismissDialog(this);
            searchableListDialog.setTitle(title);
            if (!TextUtils.isEmpty(hintText)) {
                ArrayAdapter<String> hintSpinnerAdapter = new ArrayAdapter<>(context, R.layout.list_item, new String[]{ hintText });
                // Setting isFromInit first makes setAdapter take the hint adapter as given instead
                // of substituting one; installing it sets needsDialogCreated again.
                isFromInit = true;
                setAdapter(hintSpinnerAdapter);
            }
        }
    }

    private List<Object> getAdapterItemsList(){
        List<Object> list = new ArrayList<>();
        if (arrayAdapter != null) {
            for (int i = 0; i < arrayAdapter.getCount(); i++)
                list.add(arrayAdapter.getItem(i));
        }
        return list;
    }

    /**
     * Walks the ContextWrapper chain to the first AppCompatActivity and returns null if the chain
     * ends without one.
     */
    private AppCompatActivity scanForActivity(Context context) {
       if (context == null)
           return null;
       else if (context instanceof AppCompatActivity)
           return (AppCompatActivity) context;
       else if (context instanceof ContextWrapper)
           return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Notifies listeners in the order they were added. Each gets onItemSelected with a null
     * parent, rootView, the index and the adapter's item id, or onNothingSelected when the index
     * is -1. The dialog's selected position is synced only for a real selection.
     */
    private void fireOnSelectedItemChangeEvent() {
        if (itemSelectedListeners.size() == 0)
            return;

        boolean isSelected = selectedIndex >= 0;
        long itemId = (arrayAdapter != null && isSelected ? arrayAdapter.getItemId(this.selectedIndex) : -1);

        if (searchableListDialog != null && isSelected) {
            searchableListDialog.setSelectedPosition(this.selectedIndex);
        }
        for (AdapterView.OnItemSelectedListener l : itemSelectedListeners)
            if (isSelected) l.onItemSelected(null, rootView, this.selectedIndex, itemId);
            else l.onNothingSelected(null);
    }

    /**
     * Writes through super.setText because this class's setText ignores input; a null item shows
     * null text.
     */
    private void renderSelectedItem() {
        super.setText((this.selectedItem != null ? this.selectedItem.toString() : null));

        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
        int paddingLeft = 0;
        int paddingRight = 0;

        // Bottom padding is added only when no text shows, for example for a null item or an empty
        // toString, and removed once an item is shown.
        textInputLayout.setPadding(paddingLeft, 0, paddingRight, (selectedItem == null || (selectedItem.toString() == null) || selectedItem.toString().isEmpty() ? padding : 0));
    }

    /**
     * Returns 0 when no adapter has been set.
     */
    public int getCount() {
        return this.arrayAdapter != null ? this.arrayAdapter.getCount() : 0;
    }

    /**
     * Stores the listener as a subscriber, so the internal listener installed in init stays in
     * place.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListenerSubscription = onTouchListener;
    }
}
