package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customListAdapter.IAdapterItemValueGettable;

import com.tellatec.WebexpensesUI3.db.ClaimItemDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the claim-item tests: pair a seeded user through the app, open the claims list. */
final class ClaimItemSteps {

    final AppHost host = new AppHost();

    /** Pairs the device with an 8-digit code through the wizard's own screens, ending on Home. */
    ClaimItemSteps pair(String code) {
        PairingSteps.logIn(host, code);
        await(() -> host.find(HomeActivity.class) != null);
        host.run(2000);
        return this;
    }

    /** Opens the claims list, which fetches the user's open claims, and returns the local row of the named one. */
    String claimRow(String name) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class));
        await(() -> claim(name) != null);
        ClaimDbm claim = claim(name);
        if (claim == null) {
            throw new AssertionError("no claim " + name);
        }
        return claim.getRowId();
    }

    private static ClaimDbm claim(String name) {
        List<ClaimDbm> claims = new ClaimDbDao().getSortedClaimsList("1");
        for (ClaimDbm c : claims != null ? claims : Collections.<ClaimDbm>emptyList()) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    /** Runs the app until the condition holds (the stub server answers on other threads). */
    void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.run(100);
            SystemClock.sleep(0);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out; in front: " + host.front());
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the item editor the way the claim's item list does for "add claim item". */
    ExpClaimItemsAddEditActivity addItem(String claimRow) {
        ClaimDbm claim = new ClaimDbDao().getAClaim(claimRow);
        Intent add = new Intent(RuntimeEnvironment.getApplication(), ExpClaimItemsAddEditActivity.class).putExtra("strSelectedClaimPk", claimRow);
        if (CompanySettingsDao.isLineItemApproveEnabled()) {
            add.putExtra("claimApproverId", claim.getApproverId()).putExtra("claimAccountsClerkId", claim.getAccountsClerkId());
        }
        host.start(add);
        return (ExpClaimItemsAddEditActivity) host.run(1000);
    }

    /** Picks the entry whose text contains the given words, as the searchable list dialog does. */
    static void choose(Activity screen, int id, String text) {
        FormListRowSpinner spinner = screen.findViewById(id);
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object shown = adapter instanceof IAdapterItemValueGettable ? ((IAdapterItemValueGettable<?>) adapter).getItemValue(i) : adapter.getItem(i);
            if (String.valueOf(shown).contains(text)) {
                spinner.onSearchableItemClicked(adapter.getItem(i), i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + screen.getResources().getResourceEntryName(id));
    }

    /** A finger's tap on a row that reacts to touches rather than clicks. */
    static void touch(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the navigation bar's action (confirm) button where it is drawn. */
    static void tapConfirm(Activity screen) {
        tapBar(screen, "actionButtonClickable");
    }

    /** Taps a button drawn on the navigation bar (its action or floating button). */
    static void tapBar(Activity screen, String button) {
        View bar = screen.findViewById(R.id.navbar);
        Rect area = ((NavBarClickable) field(bar, button)).getClickableArea();
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0));
    }

    /** The local item with the given description, once the server has given it its id (the claim's rows are refreshed after a save). */
    ClaimItemDbm sentItem(String description) {
        await(() -> item(description) != null && item(description).getClaimItemId() != null);
        return item(description);
    }

    static ClaimItemDbm item(String description) {
        return new ClaimItemDbDao().getAClaimItem(ClaimItemDbAdapter.KEY_DESCRIPTION, description);
    }

    /** Lets the finished child's result reach the activity that started it for one (AppHost hands it back). */
    void returnResult(Activity child, Activity parent) {
        host.run(200);
        assertTrue(child.isFinishing());
        host.run(500);
    }

    /**
     * Taps a form row's field and types into it as the keyboard does, then taps the suggestion shown
     * (none if null). The window is shown and focused as the system does for the one in front.
     */
    void type(Activity screen, int id, String typed, String suggestion) {
        Object root = screen.getWindow().getDecorView().getViewRootImpl();
        ReflectionHelpers.callInstanceMethod(root, "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        EditText field = screen.findViewById(id).findViewById(R.id.text_value);
        field.requestFocus();
        field.setText(typed);
        host.run(300);
        if (suggestion == null) return;
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (suggestion.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no suggestion " + suggestion);
    }
}
