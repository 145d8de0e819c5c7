/*
 * Looks up VAT rate fields in the shared MasterData rate list. It matches each rate's id, compared
 * as text ignoring case, against the given string. getStrVatRateHeader returns the id, rate or
 * name of the first match, picked by a column key that must equal a constant of the private header
 * enum. getStrVatRateSubHeaderCountry returns the country id of the first match that has a
 * country. Both return null for null arguments, a missing or empty list, or no match.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;

public class VatRateDao {

	public String getStrVatRateHeader(String str, String columnName) {
		String strReturnValue = null;

		// if no name is given value will always be null
		if (str != null && columnName != null) {

			if ( MasterData.getVatRates() != null && MasterData.getVatRates().size() > 0) {
				
				// valueOf is case-sensitive and throws IllegalArgumentException for any key other
				// than id, rate or name, but it is only reached once the rate list is non-empty.
				enumVatRateHeaderString columnMatch = enumVatRateHeaderString.valueOf(columnName);

				for (VatRate vat : MasterData.getVatRates()) {
					if (vat != null && vat.getId() != null && str.equalsIgnoreCase(vat.getId().toString())) {
						switch (columnMatch) {
						case id:
							if (vat.getId() != null) {
								strReturnValue = vat.getId().toString();
							}
							break;
							
						case rate:
							if (String.valueOf(vat.getRate()) != null) {
								strReturnValue = String.valueOf(vat.getRate());
							}
							// Convert -1.0 to 0.00
							if(strReturnValue.equals("-1.0")) {
								// A stored rate of -1.0 is shown as 0.00; other rates keep Java's
								// default double-to-string form, e.g. 20.0.
								strReturnValue ="0.00";
							}
							break;
							
						case name:
							if (vat.getName() != null) {
								strReturnValue = vat.getName();
							}
							break;
						}
						// Only the first matching VAT rate is used
						return strReturnValue;
					}
				}

			}
		}
		return strReturnValue;
	}


	public String getStrVatRateSubHeaderCountry(String str, String columnName) {
		String strReturnValue = null;

		// if no name is given value will always be null
		if (str != null && columnName != null) {

			if ( MasterData.getVatRates() != null && MasterData.getVatRates().size() > 0) {

				enumVatRateSubHeaderCountryString columnMatch = enumVatRateSubHeaderCountryString.valueOf(columnName);

				for (VatRate vat : MasterData.getVatRates()) {
					if (vat != null && vat.getId() != null && str.equalsIgnoreCase(vat.getId().toString())) {
						// A matching rate with no country is passed over, and the loop goes on to
						// later entries that may share the same id.
						if (vat.getCountry() != null ) {
							switch (columnMatch) {
							case id:
								if (vat.getCountry().getId() != null) {
									strReturnValue = vat.getCountry().getId().toString();
								}
								break;
							}
							// Only the first matching VAT rate with a country is used
							return strReturnValue;
						}
					}
				}

			}
		}
		return strReturnValue;
	}


	////////////////////////////////////////////
	//
	// return one of the following when comparing
	//
	////////////////////////////////////////////
	
	private enum enumVatRateHeaderString {
		id,
		rate,
		name
	}
	
	private enum enumVatRateSubHeaderCompanyString {
		id
	}
	
	private enum enumVatRateSubHeaderCountryString {
		id
	}

}
