/*
 * Drives the Settings screens of a paired user who has been taken to home. The first test changes
 * the currency to the adapter's second item and flips push, saves with the action button, checks
 * that the screen finishes and currency "2" is stored, then reopens the screen and reads both
 * values back. The second test opens the licences screen from the floating button and checks how
 * its text begins.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.tellatec.WebexpensesUI3.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void applicationSettingsSaveTheDefaultsAndThePushSetting() {
        AppHost host = pairAlice();
        skipToHome(host);
        Settings settings = (Settings) host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));

        ApplicationSettings app = openApplicationSettings(host, settings);
        FormListRowCheckbox push = app.findViewById(R.id.app_settings_push_enabled);
        // The push setting is read before the click, so the test works whichever way it starts and
        // only expects it to be flipped.
        boolean pushWas = push.isChecked();
        FormListRowSpinner currency = app.findViewById(R.id.currency);
        // Chooses position 1; after saving, the stored currency is expected to be "2".
        currency.onSearchableItemClicked(currency.getAdapter().getItem(1), 1);
        push.findViewById(R.id.checkbox).performClick();
        tapActionButton(app);
        // Gives the save time to finish and the screen time to close before the assertions.
        host.run(2000);
        assertTrue(app.isFinishing());
        assertEquals("2", new ApplicationSettingsSp().getCurrency());

        // Read back: the saved currency and the push setting as the web service now has it.
        app = openApplicationSettings(host, settings);
        assertEquals(1, ((FormListRowSpinner) app.findViewById(R.id.currency)).getSelectedItemPosition());
        assertEquals(!pushWas, ((FormListRowCheckbox) app.findViewById(R.id.app_settings_push_enabled)).isChecked());
    }

    @Test
    public void theLicencesButtonShowsTheLicences() {
        AppHost host = pairAlice();
        skipToHome(host);
        Settings settings = (Settings) host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));

        tapFloatingButton(settings);
        Activity licences = runUntil(host, LicensesAcknowledgementActivity.class);
        String text = ((TextView) licences.findViewById(R.id.licenses_text_view)).getText().toString();
        assertTrue(text, text.startsWith("Open source acknowledgements\n"));
    }

    /**
     * Clicks the applications row and waits for the new screen, then runs the host up to 40 more
     * times until the push row is visible. The activity is returned even if the row never becomes
     * visible, and the caller's asserts then report it.
     */
    private static ApplicationSettings openApplicationSettings(AppHost host, Settings settings) {
        settings.findViewById(R.id.layout_applications).performClick();
        ApplicationSettings app = runUntil(host, ApplicationSettings.class);
        for (int i = 0; i < 40 && app.findViewById(R.id.app_settings_push_enabled).getVisibility() != View.VISIBLE; i++) {
            host.run(500);
        }
        return app;
    }
}
