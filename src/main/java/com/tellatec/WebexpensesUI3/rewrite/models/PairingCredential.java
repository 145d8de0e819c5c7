/*
 * Mutable bean describing one paired account: identity, contact details, server url, pairing
 * token, device pairing id, push id and a corporate card default. Its natural order uses the name
 * alone and ignores case, so sorting a list of credentials puts them in alphabetical order by
 * name.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class PairingCredential implements Comparable<PairingCredential>
{
  private String id;
  private String name;
  private String email;
  private ContactBadge contactBadge;
  private String url;
  private String pairingToken;
  private Long devicePairingId;
  private String pushFirebaseId;
  /**
   * Boxed, so isCorporateCardDefault may return null, and unboxing that into a boolean throws
   * NullPointerException.
   */
  private Boolean corporateCardDefault;

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public ContactBadge getContactBadge()
  {
    return contactBadge;
  }

  public void setContactBadge(ContactBadge contactBadge)
  {
    this.contactBadge = contactBadge;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getPairingToken()
  {
    return pairingToken;
  }

  public void setPairingToken(String pairingToken)
  {
    this.pairingToken = pairingToken;
  }

  public Long getDevicePairingId()
  {
    return devicePairingId;
  }

  public void setDevicePairingId(Long devicePairingId)
  {
    this.devicePairingId = devicePairingId;
  }

  public String getPushFirebaseId()
  {
    return pushFirebaseId;
  }

  public void setPushFirebaseId(String pushFirebaseId)
  {
    this.pushFirebaseId = pushFirebaseId;
  }

  public Boolean isCorporateCardDefault ()
  {
    return corporateCardDefault;
  }

  public void setCorporateCardDefault (Boolean corporateCardDefault)
  {
    this.corporateCardDefault = corporateCardDefault;
  }

  /**
   * Only names are compared, so two different credentials named "Work" and "work" return 0
   * although equals, not overridden, treats them as different. Example: "alice" against "Bob"
   * gives a negative result, so alice sorts first.
   */
  @Override
  public int compareTo (PairingCredential otherPairingCredential)
  {
    // A credential with no name sorts before any credential that has a name.
    String otherName = otherPairingCredential.getName ();
    if (name == null || otherName == null)
    {
      return name == null ? (otherName == null ? 0 : -1) : 1;
    }
    return name.compareToIgnoreCase (otherName);
  }
}
