/*
 * Inflates the pairing wizard's welcome layout and adds no state, listeners or behaviour of its
 * own.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class PairingWizardWelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pairing_wizard_welcome_fragment, container, false);
    }
}
