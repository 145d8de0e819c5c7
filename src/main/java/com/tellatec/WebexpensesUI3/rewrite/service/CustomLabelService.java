package com.tellatec.WebexpensesUI3.rewrite.service;

import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service to apply the custom label(s) in the application
 */
public class CustomLabelService {

  /**
   * Read once per instance; later changes to the master data are not seen by this service.
   */
  private Map<String, String> labelMap = MasterData.getLablesNameValueMap();
  /**
   * Always the built-in labels; applyModifiers compares against them to decide whether singular or
   * plural may alter a label.
   */
  private Map<String, String> defaultMap = createDefaultLabelMap();

  public CustomLabelService() {
    // Missing or empty master data falls back to the built-in labels, so supported keys still
    // resolve.
    if(labelMap == null || labelMap.size() == 0) {
      labelMap = createDefaultLabelMap();
    }
  }

  private Map<String, String> createDefaultLabelMap() {

    Map<String, String> map = new HashMap<>();
    // add all the supported tags
    map.put("claim.title", "Claim");
    map.put("claim.notes", "Notes");
    map.put("claim.name", "Title");
    map.put("costcenter.title", "Cost Centre");
    map.put("costcenter.approvers", "Approver");
    map.put("costcenter.accounts", "Accounts Person");
    map.put("client.title", "Client");
    map.put("subclient.title", "Sub Client");
    map.put("vendor.title", "Vendor");
    map.put("subvendor.title", "Sub Vendor");
    map.put("category.title", "Category");
    map.put("claimitem.amount", "Amount");
    map.put("claimitem.noofmileageunits", "No. of units");
    map.put("claimitem.description", "Description");
    map.put("vatrate.title", "VAT");
    map.put("vatrate.rate", "Rate");
    map.put("attendee.name", "Attendee");
    map.put("attendee.jobtitle", "Job Title");
    map.put("attendee.notes", "Notes");
    map.put("company.title", "Company");
    map.put("company.defaultcurrency", "Default Currency");
    map.put("company.country", "Country");
    map.put("mileagerate.title", "Mileage");
    map.put("category.spendlimit", "Spend Limit");
    map.put("claim.receipts", "Receipts");
    map.put("perdiemrate.title", "Per Diem");
    map.put("mileagerate.rate", "Rate");
    map.put("perdiemrate.rate", "Rate");
    map.put("claimitem.destination", "Destination");
    map.put("company.dutyCareStatementLabel", "Duty Of Care Statement");
    map.put("company.companyVehicleLabel", "Company Vehicle");
    map.put("company.privateVehicleLabel", "Private Vehicle");
    map.put("claim.isMileageClaimText","Did you claim mileage?");

    return map;
  }

  /**
   * Applies the custom label.
   *
   * @param labelKey
   *            - the key corresponding to the label
   * @param textView
   *            - the view to which the label is to be applied
   * @throws RuntimeException
   *             when the view is undefined
   */
  public void applyTextLabel(String labelKey, TextView textView) throws RuntimeException {

    validate(textView);

    String customText = getCustomText(labelKey);
    if (customText != null) {
      textView.setText(getNewLabel(textView.getText().toString(), customText, labelKey));
    }
  }

  /**
   * Applies the custom label when the {@link Spinner#setPrompt(CharSequence)} behaviour has to be used.
   *
   * @param labelKey
   *            - the key corresponding to the label
   * @param spinner
   *            - the view to which the label is to be applied
   * @throws RuntimeException
   *             when the view is undefined
   */
  public void applyPromptLabel(String labelKey, Spinner spinner) throws RuntimeException {

    validate(spinner);

    String customText = getCustomText(labelKey);
    if (customText != null) {
      spinner.setPrompt(getNewLabel(spinner.getPrompt().toString(), customText, labelKey));
    }
  }

  /**
   * Applies the custom label.
   *
   * @param strLabelKey
   *            - the key corresponding to the label
   * @param strOriginalText
   *            - the text to which the label is to be applied
   */
  public String applyStringLabel(String strLabelKey, String strOriginalText) throws RuntimeException {
    String strUpdatedText = strOriginalText;
    String labelValue = getCustomText(strLabelKey);
    if (labelValue != null) {
      strUpdatedText = getNewLabel(strOriginalText, labelValue, strLabelKey);
    }
    return strUpdatedText;
  }

  /**
   * Applies the custom label.
   *
   * @param charSequence
   *            - the text label that contains the keys to be replaced
   * @param labelKeys
   *            - the keys to be replaced in the text label
   */
  public String applyStringLabels(String charSequence, String... labelKeys) throws RuntimeException {
    // Keys are applied in the order given, each on the output of the previous one; a key with no
    // label leaves its tag in place.
    for (String key : labelKeys) {
      String labelValue = getCustomText(key);
      if (labelValue != null) {
        charSequence = getNewLabel(charSequence, labelValue, key);
      }
    }
    return charSequence;
  }

  /**
   * Applies the custom label.
   *
   * @param charSequence
   *            - the text label that contains the keys to be replaced
   */
  public String applyLabels(String charSequence) throws RuntimeException {
    List<String> labelKeyList = new ArrayList<>();

    StringBuilder newLabelKey = new StringBuilder();

    boolean captureLabelKey = false;
    // Collects each "{...}" run including its braces. A second '{' before '}' keeps adding to the
    // same run, and a '{' that is never closed is dropped.
    for (Character character : charSequence.toCharArray()) {
      if (character.equals('{')) {
        captureLabelKey = true;
      }
      if (captureLabelKey) {
        newLabelKey.append(character);
      }

      if (character.equals('}')) {
        labelKeyList.add(newLabelKey.toString());
        newLabelKey = new StringBuilder();
        captureLabelKey = false;
      }
    }

    for (String labelKeyToReplace : labelKeyList) {
      // Only the part before the first '|' is the key, e.g. "{claim.title|plural}" gives
      // "claim.title"; getNewLabel reads the modifiers itself.
      String[] labelKeyToReplaceStringArray = labelKeyToReplace.replace("{", "").replace("}", "").split("[|]");
      String labelKey = labelKeyToReplaceStringArray[0];
      String labelValue = getCustomText(labelKey);
      if (labelValue != null) {
        charSequence = getNewLabel(charSequence, labelValue, labelKey);
      }
    }
    return charSequence;
  }

  /**
   * @return returns the custom text for the given key
   */
  public String getCustomText(String labelKey) {
    if (labelMap != null) {
      return labelMap.get(labelKey);
    }
    return null;
  }

  /**
   * Fails fast with a RuntimeException on a null view.
   */
  private void validate(View view) throws RuntimeException {
    if (view == null) {
      Log.e("custom-label", "Cannot apply custom label because the view is undefined.");
      throw new RuntimeException("Cannot apply custom label because the view is undefined.");
    }
  }

  /**
   * A valid modifier tag is rewritten first, e.g. "{claim.title|plural}" becomes "@@{claim.title}"
   * and then "Claims" with the default label "Claim".
   */
  private String getNewLabel(String oldLabel, String customLabel, String labelKey) {

    String modifierTag = extractModifierTag(oldLabel, labelKey);

    if (modifierTag.length() > 0) {
      //set the temporary label key.
      oldLabel = oldLabel.replace("{" + labelKey + modifierTag, "@@{" + labelKey);
      oldLabel = oldLabel.replace("@@{" + labelKey + "}", applyModifiers(customLabel, modifierTag, labelKey));
    }

    // Check whether the lable key exists as a tag in its original format
    if (oldLabel.contains("@@{" + labelKey + "}")) {
      return oldLabel.replace("@@{" + labelKey + "}", customLabel);
    } else {
      return oldLabel.replace("{" + labelKey + "}", customLabel);
    }
  }

  /**
   * Only lowercase, singular and plural are accepted; empty pieces, such as the one before the
   * leading '|', are ignored. Any other token rejects the whole tag, and then "{key|x}" is left
   * unreplaced.
   */
  private boolean isValidModifierTag(String modifierTag) {
    String regex = "\\|";
    boolean isValidTag = false;

    for (String tag : modifierTag.split(regex)) {
      if (!tag.trim().isEmpty() && !tag.trim().equals("lowercase") && !tag.trim().equals("singular")
          && !tag.trim().equals("plural")) {
        return isValidTag; // we exit here without making isValidTag = true
      }
    }

    isValidTag = true;
    return isValidTag;
  }

  /**
   * Looks only at the first "{" + key match. The returned tag keeps its leading '|', e.g.
   * "|lowercase|plural".
   */
  private String extractModifierTag(String inputString, String labelKey) {
    if (inputString != null && inputString.length() != 0) {

      String specialTagStartingFormat = "{" + labelKey;
      int startIndex = inputString.indexOf(specialTagStartingFormat);
      if (startIndex < 0) {
        return "";
      }

      int endIndex = inputString.indexOf("}", startIndex);
      inputString = inputString.substring(startIndex, endIndex+1);
      int startModifierTagIndex = inputString.indexOf("|");

      if (startModifierTagIndex > -1) {
        int endModifierTagIndex = inputString.indexOf("}", startModifierTagIndex);
        if (endModifierTagIndex > -1) {
          String modifierTag = inputString.substring(startModifierTagIndex, endModifierTagIndex);

          if (isValidModifierTag(modifierTag)) {
            return modifierTag;
          }
        }
      }
    }

    return "";
  }

  /**
   * Modifiers run left to right. Singular and plural only alter a label equal, ignoring case, to
   * the default, so "lowercase|plural" on "Claim" gives "claims", while a label typed in by an
   * administrator is shown unchanged.
   */
  private String applyModifiers(String customLabel, String modifierTag, String labelKey) {
    String defaultLabel = defaultMap.get(labelKey);

    //if no custom / default label found return back the original string.
    if(customLabel == null || customLabel.length() == 0) {
      return customLabel;
    }
    if(modifierTag == null || modifierTag.length() == 0) {
      return customLabel;
    }

    String regex = "\\|";

    for (String rawTag : modifierTag.split(regex)) {
      if(rawTag.length() == 0) {
        continue;
      }
      String tag = rawTag.replace("|", "");

      switch (tag) {
        case "lowercase":
          customLabel = customLabel.toLowerCase();
          break;
        case "singular":
          // Drops one trailing 's', e.g. "Receipts" becomes "Receipt".
          if (customLabel.equalsIgnoreCase(defaultLabel)) {
            // if the string is singular, but custom label is plural.
            if (customLabel.toLowerCase().endsWith("s")) {
              customLabel = customLabel.substring(0, customLabel.length() - 1);
            }
          }
          // if the custom label is different then the default label, dont do anything. The user typed custom label is shown as-is
          break;
        case "plural":
          if (customLabel.equalsIgnoreCase(defaultLabel)) {
            if (!customLabel.toLowerCase().endsWith("s")) {
              customLabel = customLabel + "s";
            }
          }
          // if the custom label is different then the default label, dont do anything. The user typed custom label is shown as-is
          break;
        default:
          break;
      }
    }

    return customLabel;
  }

}
