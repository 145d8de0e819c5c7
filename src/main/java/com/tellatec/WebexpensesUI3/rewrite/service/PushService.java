/*
 * Receives Firebase Cloud Messaging callbacks. New device tokens are passed to PushUtil for
 * registration, and notification messages are rebroadcast inside the app through
 * LocalBroadcastManager. The sent, deleted and send-error callbacks do nothing.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tellatec.WebexpensesUI3.rewrite.models.PushDataModel;
import com.tellatec.WebexpensesUI3.util.PushUtil;

import java.util.Map;

public class PushService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String newToken){
        PushUtil.registerNewToken(newToken, null, false, false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Data-only messages carry no notification and are dropped without a broadcast.
        if(notification == null){
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        String clickAction = notification.getClickAction();
        Intent intent = new Intent("ACTION_PUSH_TOAST_MESSAGE");
        PushDataModel pushDataModel = new PushDataModel(data, clickAction);
        // PushDataModel copies the message data and the notification's click action into the
        // intent extras before the intent is broadcast.
        pushDataModel.setIntentExtra(intent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDeletedMessages(){
    }

    @Override
    public void onMessageSent(String s){
    }

    @Override
    public void onSendError(String s, Exception e){
    }
}
