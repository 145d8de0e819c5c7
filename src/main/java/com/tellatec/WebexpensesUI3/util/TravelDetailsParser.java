/*
 * Reads a JSON array of route points into a TravelDetails. The first and last points become from
 * and to. Middle points marked as destinations become vias, and any other middle point flags the
 * route as modified. The raw JSON is stored unless the input is null, empty or "[]".
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.models.TravelDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailsParser {

    public static TravelDetails parseDestinations(final String json) {
        TravelDetails details = new TravelDetails();
        if (json == null || json.isEmpty() || json.equalsIgnoreCase("[]")) {
            return details;
        }
        boolean hasChanges = false;
        try {
            JSONArray array = new JSONArray(json);
            // A one-point array sets no endpoints, but it still stores the JSON. For example, [A✓,
            // B✓, C✗, D✓] gives from A, to D, vias [B] and routeModified true.
            if (array.length() > 1) {
                String destinationFrom = getDestination(array, 0);
                String destinationTo = getDestination(array, array.length() - 1);
                // If either endpoint is not a destination, no endpoints or vias are set, and
                // hasChanges stays false.
                if (!destinationFrom.isEmpty() && !destinationTo.isEmpty()) {
                    details.setFrom(destinationFrom);
                    details.setTo(destinationTo);
                    for (int i = 1; i < array.length() - 1; i++) {
                        if (array.getJSONObject(i).getBoolean("destination")) {
                            details.getVias().add(array.getJSONObject(i).getString("title"));
                        } else {
                            hasChanges = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        details.setJson(json);
        details.setRouteModified(hasChanges);
        return details;
    }

    private static String getDestination(JSONArray array, int index) throws JSONException {
        JSONObject object = array.getJSONObject(index);
        if (object.getBoolean("destination")) {
            return object.getString("title");
        }
        return "";
    }
}
