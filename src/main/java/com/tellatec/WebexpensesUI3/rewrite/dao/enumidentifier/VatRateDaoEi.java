/*
 * Supplies the keys VatRateDao's enums accept; getCountryId yields id, the country sub-header key.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier;

public class VatRateDaoEi {

	public String getId() {
		return "id";
	}

	public String getRate() {
		return "rate";
	}

	public String getName() {
		return "name";
	}

	public String getCountryId() {
		return "id";
	}

}
