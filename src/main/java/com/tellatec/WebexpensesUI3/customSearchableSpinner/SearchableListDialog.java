/*
 * Shows a list of items in a dialog fragment with an optional search field, and reports the tapped
 * item to a SearchableItem callback before closing. newInstance stores the items in the arguments
 * bundle and the initial scroll position in a static field. onCreateDialog inflates the layout and
 * calls setData, which wires the SearchView, title, back key and list. It then installs either the
 * adapter given through setListAdapter or a FilterableArrayAdapter over the bundled items. Each
 * query change goes to the installed adapter's Filter and to an optional OnSearchTextChanged
 * listener. The selected item and index are kept here and pushed into the adapter whenever it is
 * attached to the list view.
 */
package com.tellatec.WebexpensesUI3.customSearchableSpinner;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customListAdapter.IAdapterItemValueGettable;

import java.io.Serializable;
import java.util.List;

public class SearchableListDialog extends DialogFragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    private static final String ITEMS = "items";
    /**
     * Static, so it is shared by every instance; the last newInstance or setSelectedPosition call
     * decides where any dialog scrolls.
     */
    static int selectedPosition;
    boolean searchable = true;
    /**
     * True only when setData built its own FilterableArrayAdapter; setCurrentSelectedItem and
     * setCurrentSelectedItemIndex cast the adapter on this basis.
     */
    boolean isGenericFilterableAdapter = false;
    private ListView listViewItems;
    private ArrayAdapter<?> listAdapter;
    private SearchView searchView;
    private SearchableItem<Object> searchableItem = null;
    private OnSearchTextChanged onSearchTextChanged = null;
    private OnDismissDialog onDismissDialog = null;
    private String title;
    private Object selectedItem = null;
    /**
     * Starts at -1 so the generic adapter marks any row equal to selectedItem.
     */
    private int selectedItemIndex = -1;

    public static SearchableListDialog newInstance(List<?> items, boolean searchable, int selectedPosition) {
        SearchableListDialog.selectedPosition = selectedPosition;
        SearchableListDialog searchableListDialog = new SearchableListDialog();
        searchableListDialog.setSearchable(searchable);

        Bundle args = new Bundle();
        // The list must itself be Serializable, such as an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable(ITEMS, (Serializable) items);
        searchableListDialog.setArguments(args);
        return searchableListDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        if (savedInstanceState != null) {
            // Restores the click callback saved in onSaveInstanceState, which is possible because
            // SearchableItem extends Serializable.
            searchableItem = (SearchableItem<Object>) savedInstanceState.getSerializable("item");
        }
        final View dialogSearchable = factory.inflate(R.layout.searchable_list_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.spinner_dialog_window);

        builder.setView(dialogSearchable);
        AlertDialog dialog = builder.create();

        dialog.getWindow().setSoftInputMode(512);

        setData(dialogSearchable, dialog);
        // This is the same view setData stored in searchView; expanding it here leaves the field
        // open instead of collapsed to an icon.
        SearchView searchInput = dialogSearchable.findViewById(R.id.search);
        searchInput.setQueryHint("Search ");
        searchInput.onActionViewExpanded();
        searchInput.setIconified(false);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the query makes SearchView call onQueryTextChange with empty text, which resets
        // the adapter filter so the next opening lists every item.
        searchView.setQuery("", false);
        if (onDismissDialog != null) {
            onDismissDialog.OnDismissDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the callback lets a recreated dialog still report clicks.
        outState.putSerializable("item", searchableItem);
        super.onSaveInstanceState(outState);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnSearchableItemClickListener(SearchableItem<Object> searchableItem) {
        this.searchableItem = searchableItem;
    }

    public void setOnSearchTextChangedListener(OnSearchTextChanged onSearchTextChanged) {
        this.onSearchTextChanged = onSearchTextChanged;
    }

    public void setOnDismissDialog(OnDismissDialog onDismissDialog) {
        this.onDismissDialog = onDismissDialog;
    }

    /**
     * Sets up the search field, title and item list of the dialog.
     *
     * @param dialogSearchable : The View to be shown to user.
     * @param dialog : The dialog holding the view.
     */
    private void setData(View dialogSearchable, final AlertDialog dialog) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = dialogSearchable.findViewById(R.id.search);

        if (null != searchManager) {
            // Takes the search configuration from the hosting activity's component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        if(searchable) {

            searchView.setIconifiedByDefault(false);

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

            // The framework's close button has no public id, so it is looked up by resource name
            // to swap its icon.
            int searchCloseBtnId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeBtn = searchView.findViewById(searchCloseBtnId);
            closeBtn.setImageResource(R.drawable.close_edit);

            // Focus is dropped once the dialog shows, so the keyboard does not pop up over the
            // list.
            dialog.setOnShowListener(dialogInterface -> searchView.clearFocus());
        }
        else {
            // When not searchable the field is hidden and no query listener is set, so the list is
            // never filtered.
            searchView.setVisibility(View.GONE);
        }

        if (title != null) {
            HeaderControl tvTitle = dialogSearchable.findViewById(R.id.header);
            tvTitle.setText(title);
        }

        listViewItems = dialogSearchable.findViewById(R.id.listItems);
        // Every key is consumed because the listener returns true; only back acts, by dismissing.
        listViewItems.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });

        // With no adapter supplied before the dialog was built, a generic one is made from the
        // bundled items and the flag enables its selection marking.
        if (listAdapter == null) {
            isGenericFilterableAdapter = true;

            List<Object> items = (List<Object>) getArguments().getSerializable(ITEMS);
            setListAdapter(new FilterableArrayAdapter(getActivity(), R.layout.control_spinner_list_item, items));
        }
        else {
            setListAdapter(listAdapter);
        }

        // Posting delays the scroll until the list has been laid out.
        listViewItems.post(() -> listViewItems.setSelection(selectedPosition));
    }

    public void setListAdapter(ArrayAdapter<?> adapter) {
        listAdapter = adapter;
        // Before setData has run there is no list view, so the adapter is only stored; setData
        // calls back in here to attach it.
        if (listViewItems != null) {
            // Reapplies the stored selection so a newly supplied adapter also marks the chosen
            // row.
            setCurrentSelectedItem(selectedItem);
            setCurrentSelectedItemIndex(selectedItemIndex);

            listViewItems.setAdapter(listAdapter);
            listViewItems.setTextFilterEnabled(true);

            searchView.setQuery("", false);
            searchView.clearFocus();

            listViewItems.setOnItemClickListener((parent, view, position, id) -> {
                // The position refers to the adapter's current filtered contents, so getItem
                // returns the row the user saw. A click needs searchableItem to have been set.
                searchableItem.onSearchableItemClicked(listAdapter.getItem(position), position);
                getDialog().dismiss();
            });
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onQueryTextChange(String newText) {

        // Empty text is passed as null, which FilterableArrayAdapter treats as a request for the
        // full list.
        if (TextUtils.isEmpty(newText)) {
            ((ArrayAdapter<Object>) listViewItems.getAdapter()).getFilter().filter(null);
        }
        else {
            ((ArrayAdapter<Object>) listViewItems.getAdapter()).getFilter().filter(newText);
        }

        if (null != onSearchTextChanged) {
            onSearchTextChanged.onSearchTextChanged(newText);
        }
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close handling.
        return false;
    }

    public void setCurrentSelectedItem(Object selectedItem) {
        if (listAdapter != null) {
            // The generic adapter takes the value directly. A custom adapter is updated only if it
            // implements IAdapterItemValueGettable; otherwise the value is just stored.
            if (isGenericFilterableAdapter) {
                ((FilterableArrayAdapter) listAdapter).setSelectedValue(selectedItem);
            }
            else if (listAdapter instanceof IAdapterItemValueGettable) {
                ((IAdapterItemValueGettable) listAdapter).setSelectedItem(selectedItem);
            }
        }

        this.selectedItem = selectedItem;
    }

    public void setCurrentSelectedItemIndex(int index) {
        // The index only matters to the generic adapter; custom adapters never receive it.
        if (listAdapter != null && isGenericFilterableAdapter) {
            ((FilterableArrayAdapter) listAdapter).setSelectedValueIndex(index);
        }

        selectedItemIndex = index;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never outlives a trip to the background or a
        // configuration change.
        this.dismiss();
    }

    /**
     * Serializable so the callback can be put into the saved-state bundle.
     */
    public interface SearchableItem<T> extends Serializable {
        void onSearchableItemClicked(T item, int position);
    }

    public interface OnSearchTextChanged {
        void onSearchTextChanged(String strText);
    }

    public interface OnDismissDialog {
        void OnDismissDialog();
    }
}
