/*
 * A spinner that opens a SearchableListDialog on touch instead of its own drop-down, and mirrors
 * the picked item back into its selection. The adapter passed to setAdapter is kept in
 * _arrayAdapter and copied into items, the list every position lookup uses. Until the user picks
 * something, a single-entry hint adapter can be shown in its place. Picks arrive through
 * onSearchableItemClicked, which switches to the real adapter on the first pick and selects the
 * item by equality. The dialog's dismissal arrives through OnDismissDialog, which clears _isOpen
 * so the next touch can open it again.
 */
package com.tellatec.WebexpensesUI3.customSearchableSpinner;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.tellatec.WebexpensesUI3.R;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener,
        SearchableListDialog.SearchableItem, SearchableListDialog.OnDismissDialog {

    public static final String TAG = "TAG";
    public static final int NO_ITEM_SELECTED = -1;
    private SearchableListDialog _searchableListDialog;
    /**
     * Snapshot of the adapter's items, rebuilt by populateItemList whenever the counts differ;
     * positions returned by getSelectedItemPosition index into it.
     */
    private List<Object> items;
    private ArrayAdapter<?> _arrayAdapter;
    private boolean _clickable = true;
    private boolean _isOpen = false;
    /**
     * Set on the first pick; from then on setAdapter installs the real adapter instead of the
     * hint.
     */
    private boolean _isDirty;
    /**
     * Lets the one setAdapter call from init pass the hint adapter straight through without
     * overwriting _arrayAdapter.
     */
    private boolean _isFromInit;
    private String _hintText;
    Object selectedItem;
    private boolean _searchable = true;
	private boolean _defaultSelectFirstItem = true;
    private Context context;

    public SearchableSpinner(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleFromAttr) {
        super(context, attrs, defStyleFromAttr);
        this.context = context;
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        items = new ArrayList<>();
        // The dialog is built once, sharing the items list object, and its static scroll position
        // is set to 0.
        _searchableListDialog = SearchableListDialog.newInstance(items, _searchable, 0);
        // Set On Searchable Item Click Listener
        _searchableListDialog.setOnSearchableItemClickListener(this);
        _searchableListDialog.setOnDismissDialog(this);
        setOnTouchListener(this);
        _arrayAdapter = (ArrayAdapter<?>) this.getAdapter();

        if (!TextUtils.isEmpty(_hintText)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.list_item, new String[] { _hintText });
            _isFromInit = true;
            setAdapter(adapter);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger lift, with an adapter, while clickable and not already open.
        // Returning true consumes every touch, so the default spinner popup never appears.
        if (event.getAction() == MotionEvent.ACTION_UP && _arrayAdapter != null && _clickable && !_isOpen) {
            _isOpen = true;
            if (_arrayAdapter.getFilter() != null) {
                _arrayAdapter.getFilter().filter(null);
            }
            populateItemList();
            // The dialog needs a fragment manager, so the context is unwrapped to its
            // AppCompatActivity.
            AppCompatActivity activity = scanForActivity(context);

            _searchableListDialog.show(activity.getSupportFragmentManager(), TAG);
        }
        return true;
    }

    // Keeps whether touching the spinner opens the search dialog
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this._clickable = clickable;
    }

    // Sets the spinner adapter, showing the hint text until an item has been picked
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (!_isFromInit) {
            _arrayAdapter = (ArrayAdapter<?>) adapter;
            // Example: with hint "Select" and no pick yet, the spinner shows a one-entry "Select"
            // list while _arrayAdapter keeps the real items.
            if (!TextUtils.isEmpty(_hintText) && !_isDirty) {
                ArrayAdapter<String> dummy = new ArrayAdapter<>(context, R.layout.list_item, new String[] { _hintText });
                super.setAdapter(dummy);
            }
            else {
                super.setAdapter(adapter);
            }

			// This goes through the overridden setSelection, which records items[0] as
			// selectedItem.
			if (_defaultSelectFirstItem) {
				setSelection(0);
			}
        }
        else {
            // Resetting the flag means only the single call from init is let through.
            _isFromInit = false;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void onSearchableItemClicked(Object item, int position) {
        if (!_isDirty) {
            _isDirty = true;
            // The first pick swaps the hint out for the real adapter; any default first-item
            // selection this makes is replaced by the loop below.
            setAdapter(_arrayAdapter);
        }

        boolean isFound = false;
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                // super is used so the overridden setSelection does not re-derive selectedItem,
                // which is set directly on the next line.
                super.setSelection(i);
                selectedItem = item;
                isFound = true;
                break;
            }
        }

        if (!isFound) {
            selectedItem = null;
            // -1 matches no index in setSelectedItem, so selectedItem stays null.
            setSelection(NO_ITEM_SELECTED);
        }
    }

    /**
     * Walks the ContextWrapper chain until it reaches an AppCompatActivity, returning null if
     * there is none.
     */
    private AppCompatActivity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof AppCompatActivity)
            return (AppCompatActivity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    @Override
    public int getSelectedItemPosition() {
        if (selectedItem == null)
            return NO_ITEM_SELECTED;

        // Rebuilds the snapshot when the adapter's count has changed since it was last copied.
        if (_arrayAdapter != null && items.size() != _arrayAdapter.getCount() && _arrayAdapter.getCount() > 0) {
            populateItemList();
        }

        // The first equal item wins, so duplicates always report the earliest position.
        for (int i = 0; i < items.size(); i++) {
            if (selectedItem.equals(items.get(i))) {
                return i;
            }
        }

        return NO_ITEM_SELECTED;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        setSelectedItem(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        setSelectedItem(position);
    }

    private void setSelectedItem(int position) {
        if(_arrayAdapter != null && items.size() != _arrayAdapter.getCount())
            populateItemList();

        // An out-of-range position leaves selectedItem unchanged; for example, setSelection(5)
        // with three items keeps the previous choice.
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                selectedItem = items.get(i);
                break;
            }
        }
    }

    // Sets the Prompt to display when the dialog is shown
    @Override
    public void setPrompt(CharSequence prompt) {
        super.setPrompt(prompt);
    }

    // Sets the Title on the Search windows
    public void setTitle(String strTitle) {
        _searchableListDialog.setTitle(strTitle);
    }

    public void setSearchListAdapter(ArrayAdapter<?> arrayAdapter) {
        // The dialog uses this adapter instead of building its own, and the spinner then selects
        // its first item.
        _searchableListDialog.setListAdapter(arrayAdapter);
        setSelection(0);
    }

    // Populate the Items
    private void populateItemList() {
        // Rebuilds items in the adapter's order; it runs before the dialog opens and whenever the
        // counts differ.
        items.clear();
        for (int i = 0; i < _arrayAdapter.getCount(); i++) {
            items.add(_arrayAdapter.getItem(i));
        }
    }

    @Override
    public void OnDismissDialog() {
        AppCompatActivity activity = scanForActivity(context);
        if (activity != null && getParent() != null) {
            // Unwraps context to the activity and looks this view up by its id.
            View view = activity.findViewById(getId());
            getParent().requestChildFocus(view, view);
        }

        // Clearing the flag lets the next touch open the dialog again.
        _isOpen = false;
    }

    public void setSearchable(boolean searchable) {
        this._searchable = searchable;
        // The dialog reads this flag only in setData, so the change applies the next time the
        // dialog is created.
        if(_searchableListDialog != null){
            _searchableListDialog.setSearchable(_searchable);
        }
    }

	public void setDefaultSelectFirstItem(boolean defaultSelectFirstItem) {
		this._defaultSelectFirstItem = defaultSelectFirstItem;
	}
}
