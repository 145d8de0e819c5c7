/*
 * Home-screen widget provider that, for each widget instance being updated, makes a tap on the
 * widget's button launch ShortcutActivity.
 */
package com.tellatec.WebexpensesUI3.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.ShortcutActivity;

public class ReceiptWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    final int N = appWidgetIds.length;
    for (int i = 0; i < N; i++) {
      int appWidgetId = appWidgetIds[i];


      Intent intent = new Intent(context.getApplicationContext(), ShortcutActivity.class);
      // CLEAR_TOP reuses an existing ShortcutActivity in the task and closes the activities above
      // it, instead of stacking another copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
          R.layout.receipt_widget);
      // Every widget uses request code 0, flags 0 and the same intent, so all instances share one
      // matching PendingIntent.
      remoteViews.setOnClickPendingIntent(R.id.add_receipt_widget,
          PendingIntent.getActivity(context, 0, intent, 0));

      appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
  }

}
