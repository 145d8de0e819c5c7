package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * Holds one field that differs between a draft item and its target, with both values kept as
 * strings. Nothing here parses or checks them, and either may be null.
 */
public class DraftClaimItemConflict {

	private String fieldName;
	private String draftValue;
	private String targetValue;

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * @param fieldName
	 *            the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the draftValue
	 */
	public String getDraftValue() {
		return this.draftValue;
	}

	/**
	 * @param draftValue
	 *            the draftValue to set
	 */
	public void setDraftValue(String draftValue) {
		this.draftValue = draftValue;
	}

	/**
	 * @return the targetValue
	 */
	public String getTargetValue() {
		return this.targetValue;
	}

	/**
	 * @param targetValue
	 *            the targetValue to set
	 */
	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}

}
