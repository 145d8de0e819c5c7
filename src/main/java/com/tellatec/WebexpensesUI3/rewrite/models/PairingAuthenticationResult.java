/*
 * Mutable result of a pairing authentication, filled in through setters: the credential obtained,
 * a master data message, a PairingStatus and whether the user was logged out. Until they are set
 * the object fields are null and loggedOut is false, so callers should check the status before
 * reading the credential.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class PairingAuthenticationResult
{
  private PairingCredential pairingCredential;
  private String            masterDataMessage;
  private PairingStatus     status;
  private boolean           loggedOut;

  public PairingCredential getPairingCredential()
  {
    return pairingCredential;
  }

  public void setPairingCredential(PairingCredential pairingCredential)
  {
    this.pairingCredential = pairingCredential;
  }

  public String getMasterDataMessage()
  {
    return masterDataMessage;
  }

  public void setMasterDataMessage(String masterDataMessage)
  {
    this.masterDataMessage = masterDataMessage;
  }

  public PairingStatus getStatus()
  {
    return status;
  }

  public void setStatus(PairingStatus status)
  {
    this.status = status;
  }

  public boolean isLoggedOut()
  {
    return loggedOut;
  }

  public void setLoggedOut(boolean loggedOut)
  {
    this.loggedOut = loggedOut;
  }
}
