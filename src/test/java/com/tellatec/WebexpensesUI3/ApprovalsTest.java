package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customListAdapter.ApprovalClaimListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Carol (approver only) decides on the claims of Erin that wait for her (seeded 5005-5010). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ApprovalsTest {

    private AppHost host;

    private ApprovalsClaimsListActivity openApprovals() {
        host = PairedHome.pair("20060640");
        ApprovalsClaimsListActivity list = PairedHome.openPanel(host, "Approvals", ApprovalsClaimsListActivity.class);
        PairedHome.until(host, () -> row(list, "Erin lunch") >= 0 || row(list, "Erin taxis") >= 0);
        return list;
    }

    private static ApprovalClaimListAdapter adapter(ApprovalsClaimsListActivity list) {
        return (ApprovalClaimListAdapter) ((RecyclerView) list.findViewById(R.id.approvals_recycler_view)).getAdapter();
    }

    private static int row(ApprovalsClaimsListActivity list, String name) {
        for (int i = 0; i < adapter(list).getItemCount(); i++) {
            if (name.equals(adapter(list).get(i).getName())) return i;
        }
        return -1;
    }

    private static View rowView(ApprovalsClaimsListActivity list, String name) {
        RecyclerView recycler = list.findViewById(R.id.approvals_recycler_view);
        return recycler.findViewHolderForAdapterPosition(row(list, name)).itemView;
    }

    private void answerNotes(String notes) {
        EditText box = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.approver_edittext_dialog);
        box.setText(notes);
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void approvingTwoSelectedClaimsSendsThemTogether() {
        ApprovalsClaimsListActivity list = openApprovals();
        rowView(list, "Erin taxis").findViewById(R.id.approvals_claimitems_check).performClick();
        rowView(list, "Erin stationery").findViewById(R.id.approvals_claimitems_check).performClick();
        list.findViewById(R.id.approve_button).performClick();
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);

        PairedHome.until(host, () -> row(list, "Erin taxis") < 0 && "2 claims approved".equals(PairedHome.dialogMessage()));
        assertEquals(-1, row(list, "Erin stationery"));
    }
}
