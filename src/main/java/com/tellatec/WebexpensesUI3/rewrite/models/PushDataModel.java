/*
 * Turns a push notification payload into typed fields and decides whether the app can act on it.
 * Data arrives either as Intent extras or as a string map with a separate action, and both paths
 * go through loadFromPayload, which reads each key as text and converts it. setIntentExtra writes
 * the fields back under the same keys, and isHandleable combines the two intent checks with the
 * message type.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import android.content.Intent;
import android.os.Bundle;

import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.PushMessageType;

import java.util.Map;

public class PushDataModel
{
  private String            action;
  /**
   * Stays ALL when the payload is null, because loadFromPayload then returns before setting it.
   */
  private PushMessageType   messageType = PushMessageType.ALL;
  private Long              claimId;
  private ClaimStatusEnum claimStatus;
  private Long              profileId;
  private Long              claimantId;
  private boolean           isApproverView;
  private String            title;
  private String            body;

  /**
   * The Intent's own action is stored first but is replaced by a non-blank PUSH_ACTION extra
   * inside loadFromPayload.
   */
  public PushDataModel (Intent intent) {
    this.action     = intent.getAction ();
    loadFromPayload (intent.getExtras(), null);
  }

  public PushDataModel (Map<String, String> data, String action) {
    this.action     = action;
    loadFromPayload(null, data);
  }

  /**
   * When extras is present it is read and data is ignored, as getPayloadValue shows, so only one
   * source is used per call.
   */
  private void loadFromPayload (Bundle extras, Map<String, String> data)
  {
    if (data == null && extras == null) return;

    // A missing or blank id becomes null; a non-numeric id makes Long.parseLong throw
    // NumberFormatException out of the constructor.
    this.claimId          = stringExtraToLong   (getPayloadValue (extras, data, "claimId"));

    String sClaimStatus   =                             getPayloadValue (extras, data, "claimStatus");

    // Blank status text leaves claimStatus null instead of passing it to fromIdString.
    if (sClaimStatus != null && !sClaimStatus.trim ().isEmpty ()) {
      this.claimStatus = ClaimStatusEnum.fromIdString (sClaimStatus);
    }

    messageType           = PushMessageType.fromOrdinalString (                        getPayloadValue (extras, data, "messageType"));
    profileId             = stringExtraToLong  (                         getPayloadValue (extras, data, "profileId"));
    claimantId            = stringExtraToLong  (                         getPayloadValue (extras, data, "claimantId"));
    title                 =                                              getPayloadValue (extras, data, "title");
    body                  =                                              getPayloadValue (extras, data, "body");
    String sApprover      =                                              getPayloadValue (extras, data, "isApproverView");

    // Only text equal to true, ignoring case, gives true; missing, blank or other text gives
    // false.
    isApproverView        = sApprover != null && !sApprover.trim ().isEmpty () && Boolean.parseBoolean (sApprover);

    // Only the Intent path carries PUSH_ACTION, so an Intent filled by setIntentExtra keeps the
    // stored action even when its own action differs.
    if (extras != null) {
      String sAction = extras.getString ("PUSH_ACTION");

      if (sAction != null && !sAction.trim ().isEmpty ()) {
        action = sAction;
      }
    }
  }

  private String getPayloadValue (Bundle extras, Map<String, String> data, String key)
  {
    return extras != null ? extras.getString (key) : data.get (key);
  }

  /**
   * Each value goes in as a String extra; null fields are written as null extras rather than
   * skipped, and messageType is written as its ordinal number.
   */
  public void setIntentExtra (Intent intent)
  {
    if (intent == null) return;

    addNullableExtraAsString (intent, "claimId"         ,claimId);
    intent.putExtra          (        "claimStatus"      ,claimStatus != null ? String.valueOf (claimStatus.getStatus ()) : null);
    addNullableExtraAsString (intent, "profileId"       ,profileId);
    addNullableExtraAsString (intent, "claimantId"      ,claimantId);
    intent.putExtra          (        "title"           ,title);
    intent.putExtra          (        "body"            ,body);
    intent.putExtra          (        "isApproverView"  ,String.valueOf (isApproverView));
    intent.putExtra          (        "PUSH_ACTION"     ,action);
    intent.putExtra          (        "messageType"     ,String.valueOf (messageType.ordinal ()));
  }

  private Long stringExtraToLong (String value)
  {
    return value == null || value.trim ().isEmpty () ? null : Long.parseLong (value);
  }

  private void addNullableExtraAsString (Intent intent, String name, Object value)
  {
    intent.putExtra (name, value != null ? value.toString () : null);
  }

  public boolean isHandleable ()
  {
    return isClaimStatusIntent () || isOpenClaimsIntent () || messageType == PushMessageType.NEW_CC_ITEM;
  }

  /**
   * Needs action PUSH_CLAIM_STATE in any case, claimId, profileId and a status other than ALL;
   * claimantId is not checked. Example: claimId 42 and profileId 7 with a null status gives false.
   */
  public boolean isClaimStatusIntent () {
    return action != null &&
           action.equalsIgnoreCase ("PUSH_CLAIM_STATE") &&
           claimId != null &&
           profileId != null &&
           claimStatus != null &&
           claimStatus != ClaimStatusEnum.ALL;
  }

  /**
   * True only for an OPEN status with no claim id, so OPEN with claimId 42 gives false here.
   */
  public boolean isOpenClaimsIntent () {
    return ClaimStatusEnum.OPEN.equals (this.claimStatus) && this.claimId == null;
  }

  public Long getClaimId ()
  {
    return claimId;
  }

  public void setClaimId (Long claimId)
  {
    this.claimId = claimId;
  }

  public ClaimStatusEnum getClaimStatus ()
  {
    return claimStatus;
  }

  public void setClaimStatus (ClaimStatusEnum claimStatus)
  {
    this.claimStatus = claimStatus;
  }

  public Long getProfileId ()
  {
    return profileId;
  }

  public void setProfileId (Long profileId)
  {
    this.profileId = profileId;
  }

  public Long getClaimantId ()
  {
    return claimantId;
  }

  public String getTitle () { return title; }

  public String getBody () { return body; }

  public boolean isApproverView () { return isApproverView; }

  public PushMessageType getMessageType ()
  {
    return messageType;
  }
}
