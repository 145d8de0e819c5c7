package com.tellatec.WebexpensesUI3.rewrite.service;

import android.view.View;

import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.IValidationControl;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IValidator;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationState;
import com.tellatec.WebexpensesUI3.rewrite.textWatcher.ValidStateSpinnerWatcher;
import com.tellatec.WebexpensesUI3.rewrite.textWatcher.ValidStateTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks the validity of registered form controls and reports to one listener whether all of them
 * are valid. A control may carry several validators, each with its own error message and screen
 * order.
 */
public class ValidStateNotifier {
   /**
    * HashMap iteration order is unrelated to registration order; the screen order stored on each
    * state records that order instead.
    */
   private final Map<IValidationControl, List<ValidationState>> viewList = new HashMap<>();
   private OnValidStateChange stateChangeListener;
   private int screenOrderTracker;
   private boolean allValid;

   /**
    * Constructor to instantiate inner variables.
    */
   public ValidStateNotifier() {
      // Pre-incremented on each registration, so the first one gets order 0.
      screenOrderTracker = -1;
      allValid = true;
   }

   /**
    * Register the given view with its validator to be tracked by this instance of ValidStateNotifier.
    *
    * @param view The view to track
    * @param validator The validator to use for the given view
    */
   public void registerView(IValidationControl view, IValidator validator) {
      registerView(view, validator, null);
   }

   /**
    * Register the given view with its validator and its error message to be tracked by this instance of ValidStateNotifier.
    *
    * @param view The view to track
    * @param validator The validator to use for the given view
    * @param errorMessage The error message used when the validation of the view dont pass
    */
   public void registerView(final IValidationControl view, IValidator validator, String errorMessage) {
      ValidationState state = new ValidationState();
      state.setView(view);
      state.setValidator(validator);
      state.setValid(validator.isValid(view));
      state.setErrorMessage(errorMessage);
      // Every registration takes the next order, including repeat registrations of the same
      // control.
      state.setScreenOrder(++screenOrderTracker);

      //Check if the view is already in the map
      if (!viewList.containsKey(view)) {

         if (view instanceof FormListRowEditText) {
            ((FormListRowEditText) view).addTextChangedListener(new ValidStateTextWatcher((FormListRowEditText) view) {
               @Override
               public void onTextChanged(View v) {
                  // Text that becomes empty is not validated here, so clearing a field keeps its
                  // last state until a forced check.
                  if (!((FormListRowEditText) view).getText().isEmpty()) {
                     ValidStateNotifier.this.validate(v);
                  }
               }
            });
            ((FormListRowEditText) view).addVisibilityChangedListener(v -> validate(v));
         }

         if (view instanceof FormListRowSpinner) {
            ((FormListRowSpinner) view).addItemSelectedListener(new ValidStateSpinnerWatcher((FormListRowSpinner) view) {
               @Override
               public void onItemSelectionChanged(View v) {
                  ValidStateNotifier.this.validate(v);
               }
            });
            ((FormListRowSpinner) view).addVisibilityChangedListener(v -> validate(v));
         }

         if (view instanceof FormListRowDatePicker) {
            ((FormListRowDatePicker) view).addTextChangedListener(new ValidStateTextWatcher((FormListRowDatePicker) view) {
               @Override
               public void onTextChanged(View v) {
                  ValidStateNotifier.this.validate(v);
               }
            });
            ((FormListRowDatePicker) view).addVisibilityChangedListener(v -> validate(v));
         }

         viewList.put(view, new ArrayList<>());
      }

      //Add the state to the List in the Map
      viewList.get(view).add(state);
   }

   /**
    * The main method, validating whether the view is valid or not and updating the valid state.
    * Method follows same functional style of processing.
    *
    * @param view The view that has changed state.
    */
   public void validate(View view) {
      final IValidationControl validationView = (IValidationControl) view;
      //Find the state of the view
      List<ValidationState> stateList = findState(validationView);

      // Views that were never registered are ignored.
      if (stateList == null)
         return;

      boolean isValid = true;
      boolean changed = false;
      ValidationState currentValidationState = null;
      // Runs every validator and stores each state's flag. The error shown is the message of the
      // first failing state.
      for (ValidationState validationState : stateList) {
         boolean stateValid = validationState.getValidator().isValid(validationView);
         if (stateValid != validationState.isValid()) {
            validationState.setValid(stateValid);
            changed = true;
         }
         if (!stateValid && isValid) {
            isValid = false;
            currentValidationState = validationState;
         }
      }
      // The listener and the error display fire only when a flag changes, not on every edit.
      if (changed) {
         stateChanged(false);
         showHideError(validationView, currentValidationState == null ? null : currentValidationState.getErrorMessage(), isValid);
      }
   }

   /**
    * Called to set the state change listener for this instance of ValidStateNotifier.
    *
    * @param stateChangeListener The listener to be called upon any state change.
    */
   public void setStateChangeListener(OnValidStateChange stateChangeListener) {
      this.stateChangeListener = stateChangeListener;
   }

   /**
    * Called to set the allValid var to the current state, so that external services can just call valid and don't
    * have to wait to the lambda be applied.  Will trigger the listener.
    *
    * Just triggers the invalid or valid listeners depending on if all things are valid that it is monitoring.
    */
   public void checkState() {
      stateChanged(false);
   }

   /**
    * Has the same effect as the checkState call, but validates all views it monitors before calling the lambda
    */
   public void checkStateWithValidation() {
      stateChanged(true);
   }

   /**
    * Called to find the state based on the given view
    * @param view The view used to find the relative list of ValidationState.
    * @return The List of ValidationState containing the current state of the view and all its data.
    */
   private List<ValidationState> findState(IValidationControl view) {
      return viewList.get(view);
   }

   /**
    * Called whenever one of the tracked views has changed data and thereby state.
    */
   private void stateChanged(boolean forceStateCheck) {
      // With no listener the states are still checked; only the notification is skipped.
      boolean noInvalidState = true;
      //Iterate all the keys and their value ValidationState list and check the state of each and all of the valid values against relevant view values.
      Iterator<IValidationControl> viewIt = viewList.keySet().iterator();
      while (viewIt.hasNext()) {
         IValidationControl view = viewIt.next();
         List<ValidationState> stateList = viewList.get(view);
         for (ValidationState state : stateList) {
            //A force state check goes through the validators to determine of a view is valid.
            boolean viewIsValidated = forceStateCheck ? state.getValidator().isValid(state.getView()) :
                  state.isValid();

            //Sync the states internal valid flag if it isn't already.
            if (state.isValid() != viewIsValidated) {
               state.setValid(viewIsValidated);
            }

            //Update the error on the view, while keeping the states representation current.
            if (forceStateCheck)
               showHideError(state.getView(), state.getErrorMessage(), viewIsValidated);

            // Skips only the remaining states of this view. Other views are still visited, so a
            // forced check updates the errors on each of them.
            if (!viewIsValidated) {
               noInvalidState = false;
               break;
            }
         }
      }
      //Depending on boolean flag, call the listener's corresponding method.
      if (stateChangeListener != null) {
         if (noInvalidState)
            stateChangeListener.valid();
         else
            stateChangeListener.invalid();
      }
      allValid = noInvalidState;
   }

   /**
    * Ensures the bounds of view we are trying to display an error for are of type that can be displayed.
    * @param view the view displaying the error.
    * @param errorMessage the error message to display for the view provided
    * @param valid flags whether the showError() or hideError() method should be called.
    */
   private void showHideError(IValidationControl view, String errorMessage, boolean valid) {
      // Controls of other types get no error display, though their state is still tracked.
      if (view instanceof AbstractFloatingLabelControllerBase) {
         if (!valid) {
            view.showError(errorMessage);
         } else {
            view.hideError();
         }
      }
   }

   /**
    * Will return the currently stored value of allValid.
    *
    * @return Returns whether do not have any invalid views.
    */
   public boolean isValid() {
      return allValid;
   }

   /**
    * Base the overloaded method, executing a state change, but will instead of triggering an invalid or valid
    * listener lambda value just returns the allValid flag.
    *
    * @param forceCheck flags whether to perform a hard check, running all validators before returning the allValid flag value.
    * @return Returns whether do not have any invalid views.
    */
   public boolean isValid(boolean forceCheck) {
      if (forceCheck) {
         stateChanged(true);
      }
      return allValid;
   }

   /**
    * Use to set the master allValid flag external to this class.
    *
    * @param allValid Set to indicate whether all views are valid or invalid.
    */
   public void setValid(boolean allValid) {
      // The tracked states are untouched, and the next state change recomputes this flag from
      // them.
      this.allValid = allValid;
   }

   /**
    * This method iterates the registered views and their state flags and retrieves the first invalid view in
    * 'screen' order.
    *
    * @return The first invalid view in the registered list.
    */
   public IValidationControl getFirstInvalidView() {
      IValidationControl firstInvalidView = null;
      // When allValid is true, returns null without inspecting any state.
      if (!allValid) {
         int tempScreenOrder = -1;
         Iterator<IValidationControl> viewIt = viewList.keySet().iterator();

         while (viewIt.hasNext()) {
            IValidationControl view = viewIt.next();
            List<ValidationState> stateList = viewList.get(view);
            for (ValidationState state : stateList) {
               if (!state.isValid()) {
                  //Now we have found the view, we want to see if the view hasn't already been found or the current view
                  //has a smaller order number.
                  //If tempScreenOrder is -1 then we haven't found a view yet anyway.
                  if (tempScreenOrder == -1 || state.getScreenOrder() < tempScreenOrder) {
                     tempScreenOrder = state.getScreenOrder();
                     firstInvalidView = view;
                  } else {
                     break;
                  }
                  break;
               }
            }
         }
      }
      return firstInvalidView;
   }
}
