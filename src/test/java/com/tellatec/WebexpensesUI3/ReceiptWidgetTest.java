package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.provider.MediaStore;
import android.view.View;

import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.widgets.ReceiptWidgetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReceiptWidgetTest {

    /** The camera-shortcut flow is kept in a static of the app, which a new process would start without. */
    @After
    public void endTheCameraShortcutFlow() {
        PairingWizardActivity.isCameraShortcutFlow = false;
    }

    @Test
    public void theWidgetOpensTheCameraOrFirstThePairingWizardThatThenOpensIt() {
        AppHost host = new AppHost();
        ReceiptSteps.cameraReady();
        // The launcher places the widget: the system asks the provider for its views.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(ReceiptWidgetProvider.class, R.layout.receipt_widget));

        widget.findViewById(R.id.add_receipt_widget).performClick();
        Activity wizard = AliceSteps.settle(host);
        assertEquals(PairingWizardActivity.class, wizard.getClass());

        // Paired from there, the camera-shortcut flow goes on to the camera.
        AliceSteps.enterCode(host, wizard, "10000640");
        Activity camera = AliceSteps.runUntil(host, () -> host.front() instanceof CameraActivity);
        assertTrue(camera.getIntent().getBooleanExtra("shortcut", false));
        // Its photo is named as the shortcut's, which the next capture clears away.
        assertTrue(ReceiptSteps.requestFor(camera, MediaStore.ACTION_IMAGE_CAPTURE).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().contains("/IMG_AUTO_"));
        camera.finish();

        widget.findViewById(R.id.add_receipt_widget).performClick();
        Activity again = AliceSteps.settle(host);
        assertEquals(CameraActivity.class, again.getClass());
        assertNotSame(camera, again);
    }
}
