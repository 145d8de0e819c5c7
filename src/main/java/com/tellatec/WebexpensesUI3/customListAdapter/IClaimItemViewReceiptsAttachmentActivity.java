/*
 * Gives a receipt-attachment view the image layout, selected receipts, no-receipt label and
 * resources it needs. getResources matches the Activity method, so an Activity implementing this
 * interface already provides it.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;

import java.util.List;

public interface IClaimItemViewReceiptsAttachmentActivity {
    RelativeLayout getRelativeLayoutImageLayout();
    List<ReceiptDbm> getReceiptDbmsSelected();
    TextView getTextViewNoReceipt();
    Resources getResources();
}
