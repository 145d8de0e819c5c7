/*
 * Empties the app's local tables by opening each table adapter in turn, deleting all of its rows
 * and closing it.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;

import com.tellatec.WebexpensesUI3.db.AbstractDbAdapter;
import com.tellatec.WebexpensesUI3.db.AttendeeDbAdapter;
import com.tellatec.WebexpensesUI3.db.ClaimDbAdapter;
import com.tellatec.WebexpensesUI3.db.ClaimItemDbAdapter;
import com.tellatec.WebexpensesUI3.db.FrequentTripDbAdapter;
import com.tellatec.WebexpensesUI3.db.ReceiptDbAdapter;
import com.tellatec.WebexpensesUI3.db.TripMasterDbAdapter;
import com.tellatec.WebexpensesUI3.db.TripsDbAdapter;

public class DatabaseUtil {
    /**
     * Tables are cleared in the order listed. An exception from any adapter propagates, so the
     * tables after it keep their data.
     */
    public static void clearLocalDatabase(Context context) {
        deleteAllFrom(new AttendeeDbAdapter(context));
        deleteAllFrom(new ClaimDbAdapter(context));
        deleteAllFrom(new ClaimItemDbAdapter(context));
        deleteAllFrom(new FrequentTripDbAdapter(context));
        deleteAllFrom(new ReceiptDbAdapter(context));
        deleteAllFrom(new TripMasterDbAdapter(context));
        deleteAllFrom(new TripsDbAdapter(context));
    }

    /**
     * Closing in finally releases the adapter even when open or deleteAll throws.
     */
    private static void deleteAllFrom(AbstractDbAdapter adapter) {
        try {
            adapter.open();
            adapter.deleteAll();
        } finally {
            adapter.close();
        }
    }
}
