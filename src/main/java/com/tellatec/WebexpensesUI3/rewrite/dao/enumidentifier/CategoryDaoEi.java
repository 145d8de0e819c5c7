/*
 * Hands out fixed string keys for category fields, each method returning one literal and holding
 * no state.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier;

public class CategoryDaoEi {

	public String getId() {
		return "id";
	}

	public String getName() {
		return "name";
	}

	/**
	 * Returns the same id key as getId and getCountryId, so the three can't be told apart by
	 * value; which id they select depends only on the lookup they are passed to.
	 */
	public String getVatRateId() {
		return "id";
	}

	public String getPerUnitLabel() {
		return "perUnitLabel";
	}

	public String getCountryId() {
		return "id";
	}

	public String getSpendLimit() {
		return "spendLimit";
	}

	public String getPerdiem() {
		return "perdiem";
	}

	public String getTravel() {
		return "travel";
	}

	public String getTravelandMileage() {
		return "travelandMileage";
	}

	public String getExtraAttendeeDetails() {
		return "extraAttendeeDetails";
	}

	public String getSpendLimitPerUnit() {
		return "spendLimitPerUnit";
	}

	public String getFixedVat() {
		return "fixedVat";
	}

	public String getNegateCategory() {
		return "negateCategory";
	}

	public String getReceiptAvailable() {
		return "receiptAvailable";
	}

}
