/*
 * Shows a route map in a WebView built from a bundled HTML asset, and talks with that page through
 * a JavaScript bridge. The from, to and travel-details values come in the launching Intent and are
 * handed to the page through the bridge getters. The page reports route changes and direction
 * errors through bridge callbacks, which set the isModified and isDirectionsError flags. On
 * confirm, the current route is pulled from the page with getRouteDetails(), parsed, and returned
 * to the caller as result extras. A direction error or a route with no destinations leads to a
 * prompt that can return blank values instead, and leaving with unsaved changes is guarded by
 * confirmation dialogs.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.rewrite.models.GeographicCoord;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.TravelDetails;
import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.LocationUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.TravelDetailsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelMapActivity extends BaseActivity {


    private static final String JAVASCRIPT_INTERFACE_NAME = "android";
    /**
     * Token in the HTML asset that getMapHtml replaces with the map key before the page is loaded.
     */
    private static final String API_KEY_PLACEHOLDER = "{{API_KEY_PLACEHOLDER}}";
    private static final String MAP_HTML_FILENAME = "bingMaps.html";

    private WebView webView;
    /**
     * Set once the page reports a route change, and from then on the discard-changes prompts are
     * shown.
     */
    private boolean isModified = false;
    /**
     * Supplied by the caller, and counts as an unsaved change in the navigation listener even when
     * the route has not been touched.
     */
    private boolean isClaimItemDirty = false;
    private Handler handler;
    /**
     * Switched by the page through applyErrorState and clearErrorState; while it is true, saving
     * asks first and can only return blank values.
     */
    private boolean isDirectionsError = false;
    private String from = "";
    private String to = "";
    /**
     * JSON array text given to the page; it stays an empty array when the Intent supplies none.
     */
    private String travelDetails = "[]";
    /**
     * Distance of the route before the user altered it. It stays null until
     * setStartDestinationDistance records one, and it is returned unchanged on save.
     */
    private String unAlteredPathDistance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_map);

        webView = findViewById(R.id.map);
        // Bridge methods run off the UI thread, so onChangeRoute posts its WebView work through
        // this main-looper handler.
        handler = new Handler(Looper.getMainLooper());

        applyCustomLabels();
        // Read before loadMap, so the bridge getters already hold the caller's values when the
        // page asks for them.
        getTravelInformationFromIntent();
        addCancelNavigationListener();

        loadMap();
    }

    private void applyCustomLabels() {
        String warningMessage = new CustomLabelService().applyStringLabel("claim.title", SubApp.getApp().getString(R.string.travel_map_warning));
        TextView warningText = findViewById(R.id.warning_message);
        warningText.setText(warningMessage);
    }

    private void getTravelInformationFromIntent() {

        Bundle b = getIntent().getExtras();
        // Each key is read only when present, so missing extras keep the field defaults: empty
        // strings, "[]" and false.
        if (b != null) {
            if (b.containsKey("from"))
                from = b.getString("from");
            if (b.containsKey("to"))
                to = b.getString("to");
            if (b.containsKey("travelDetails"))
                travelDetails = b.getString("travelDetails");
            if (b.containsKey("claimItemDirty"))
                isClaimItemDirty = b.getBoolean("claimItemDirty");
        }
    }

    private void addCancelNavigationListener() {
        // Returns true when navigation may go ahead at once and false when it is held. With no
        // token it refuses. With no route or claim changes it resumes at once. Otherwise OK
        // resumes and finishes, and Cancel leaves navigation held.
        addOnCancellableNavigationStartListener(navigationToken -> {
            if (navigationToken == null) {
                return false;
            }

            if (!isModified && !isClaimItemDirty) {
                navigationToken.resumeNavigation();

                return true;
            }

            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(SubApp.getApp().getString(R.string.generic_lose_changes_warning));
            builder.setPositiveButton("OK", (d, which) -> {
                navigationToken.resumeNavigation();

                finish();
            });
            builder.setNegativeButton("Cancel", (d, which) -> { });
            builder.show();

            return false;
        });
    }

    private void loadMap() {
        // A failure to read the asset or set up the WebView swaps the map for an error view rather
        // than ending the activity.
        try {
            initWebView(getMapHtml());
        } catch (Exception e) {
            showLoadingFailedError();
        }
    }

    private void initWebView(String mapHtml) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        String bingUserAgent = MasterData.getBingUserAgentForAndroid();
        if (bingUserAgent != null && !bingUserAgent.trim().isEmpty()) {
            webView.getSettings().setUserAgentString(bingUserAgent);
        }

        // Registered before loadData, so the bridge object is there when the page's scripts first
        // run.
        webView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
        // The page is Base64-encoded and loaded with the "base64" encoding, so characters such as
        // '#' or '%' in the HTML are not read as URL syntax by loadData.
        final String encodedHtml = Base64.encodeToString(mapHtml.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html", "base64");
    }

    private void showLoadingFailedError() {
        findViewById(R.id.map_loading_error).setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Disables confirm, so a save never queries a page that did not load.
        navBarControl.enableActionButton(false);
    }

    private String getMapHtml() throws IOException {
        // Reads the asset line by line and re-adds '\n' after each line, because readLine strips
        // the line terminators.
        try (final InputStream stream = getApplicationContext().getAssets().open(MAP_HTML_FILENAME);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            StringBuilder builder = new StringBuilder();
            String aux;
            while ((aux = reader.readLine()) != null) {
                builder.append(aux).append('\n');
            }
            String text = builder.toString();
            return text.replace(API_KEY_PLACEHOLDER, "YOUR_BING_MAPS_API_KEY");
        } catch (IOException e) {
            ErrorLogger.log(e, "Error reading map HTML");
            throw e;
        }
    }

    private void enableDebugLogging(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d(getClass().getName(), cmsg.message());
                return true;
            }
        });
    }

    /**
     * OK replaces the route with blank values and finishes; Cancel keeps the user on the map.
     */
    private void showSaveConfirmation() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);

        builder.setMessage(SubApp.getApp().getString(R.string.travel_invalid_route_details_warning));

        builder.setPositiveButton("OK", (d, which) -> saveBlankValues());

        builder.setNegativeButton("Cancel", (d, which) -> { });

        builder.show();
    }

    /**
     * Bound to the confirm button in setupNavigationBar. Direction errors go straight to the
     * prompt without asking the page for details.
     */
    private void saveClick(View v) {
        if (isDirectionsError) {
            showSaveConfirmation();
        } else {
            saveTravelDetails();
        }
    }

    /**
     * Uses the same keys as saveTravelDetails, with empty endpoints, no vias, distance "0.00", an
     * empty details array and the literal text "null" for unAlteredPathDistance.
     */
    private void saveBlankValues() {
        Intent result = new Intent();
        result.putExtra("from", "");
        result.putExtra("to", "");
        result.putExtra("vias", new String[0]);
        result.putExtra("distance", "0.00");
        result.putExtra("routeModified", false);
        result.putExtra("travelDetails", "[]");
        result.putExtra("unAlteredPathDistance", "null");
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Runs after each route change to capture the distance of the route as first drawn.
     */
    private void setStartDestinationDistance() {
        webView.evaluateJavascript(
                "javascript:getRouteDetails()",
                s -> {
                    // evaluateJavascript delivers the script's return value JSON-encoded, so a
                    // returned string arrives wrapped in quotes with its inner quotes escaped.
                    if ((s != null) && (!s.isEmpty()) && (!s.equalsIgnoreCase("null"))) {
                        // Example: "{\"distance\":\"5.20\"}" with its outer quotes becomes
                        // "{"distance":"5.20"}" here. The substring then drops the first character
                        // and everything from the last quote, leaving {"distance":"5.20"}.
                        String res = s.replace("\\", ""); //Remove the escaped characters
                        res = res.substring(1, res.lastIndexOf("\"")); // Remove quotes from beginning and end
                        JSONObject travelDetailsData = null;
                        try {
                            travelDetailsData = new JSONObject(res);
                            TravelDetails travelDetails = TravelDetailsParser.parseDestinations(travelDetailsData.getJSONArray("travelDetails").toString());
                            if (!travelDetails.hasDestinations()) return;
                            // The distance is recorded only while the route has destinations and
                            // is unmodified, so after the user changes the route the last
                            // unaltered value is kept.
                            if (travelDetails.isRouteModified()) {
                                return;
                            }
                            unAlteredPathDistance = travelDetails.hasDestinations() ? travelDetailsData.getString("distance") : "0.00";
                        } catch (JSONException e) {
                            // On a parse failure, unAlteredPathDistance keeps its previous value.
                            Log.d(this.getClass().getName(), "Failed to parse json for the setting the initial value.");
                        }
                    }
                }
        );
    }

    /**
     * An empty, null or "null" reply finishes without setting a result, so the caller gets the
     * default canceled result.
     */
    private void saveTravelDetails() {

        webView.evaluateJavascript(
                "javascript:getRouteDetails()",
                s -> {

                    if ((s != null) && (!s.isEmpty())&& (!s.equalsIgnoreCase("null"))) {

                        Intent result = new Intent();
                        String res = s.replace("\\", ""); //Remove the escaped characters
                        res = res.substring(1, res.lastIndexOf("\"")); // Remove quotes from beginning and end
                        JSONObject travelDetails = null;
                        try {
                            travelDetails = new JSONObject(res);
                            JSONArray travelDetailsArray = travelDetails.getJSONArray("travelDetails");
                            // Added before the destination check; on that path the whole intent is
                            // dropped, so this extra is not returned.
                            result.putExtra("travelDetails", travelDetailsArray.toString());
                            TravelDetails details = TravelDetailsParser.parseDestinations(travelDetailsArray.toString());
                            if (!details.hasDestinations()) {
                                showSaveConfirmation();
                                return;
                            }
                            result.putExtra("from", details.getFrom());
                            result.putExtra("to", details.getTo());
                            result.putExtra("vias", details.getVias().toArray(new String[] {}));
                            result.putExtra("routeModified", details.isRouteModified());
                            // Still null if the page never reported an unaltered route.
                            result.putExtra("unAlteredPathDistance", unAlteredPathDistance);
                            result.putExtra("distance", details.hasDestinations() ? travelDetails.getString("distance") : "0.00");
                        } catch (JSONException e) {
                            ErrorLogger.log(e, "Error reading route details");
                            // A missing "travelDetails" or "distance" key lands here, and the user
                            // gets the blank-values prompt.
                            showSaveConfirmation();
                            return;
                        }
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        finish();
                    }
                }
        );
    }

    private void cancel() {
        // An unchanged route finishes at once; otherwise the user is asked before changes are
        // lost.
        if (isModified) {
            confirmCancelWithoutSaving();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void confirmCancelWithoutSaving() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);

        builder.setCancelable(false);
        builder.setMessage(SubApp.getApp().getString(R.string.generic_lose_changes_warning));
        builder.setPositiveButton("OK", (d, which) -> finish());
        builder.setNegativeButton("Cancel", (d, which) -> { });
        builder.show();
    }

    @JavascriptInterface
    public void onChangeRoute() {
        handler.post(this::setStartDestinationDistance);
        isModified = true;
    }

    @JavascriptInterface
    public String getLocation() {
        GeographicCoord coords = LocationUtil.getCurrentLocationCoordinates(this, getApplicationContext());
        return convertCoordinatesToJson(coords);
    }

    @JavascriptInterface
    public String getRouteOptimisation() {
        // A true calculation type maps to "fastest" and false maps to "shortest".
        return MasterData.getCompany().getDistanceCalculationType() ? "fastest" : "shortest";
    }

    @JavascriptInterface
    public String getDistanceUnit() {
        return MasterData.getDistanceTypeName();
    }

    @JavascriptInterface
    public String getFrom() {
        return from;
    }

    @JavascriptInterface
    public String getTo() {
        return to;
    }

    @JavascriptInterface
    public String getTravelDetails() {
        return travelDetails;
    }

    @JavascriptInterface
    public void clearErrorState() {
        isDirectionsError = false;
    }

    @JavascriptInterface
    public void applyErrorState() {
        isDirectionsError = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionsUtil.locationRequestCode) {
            if (PermissionsUtil.isPermissionGranted(grantResults)) {
                GeographicCoord coords = LocationUtil.getCurrentLocationCoordinates(this, getApplicationContext());
                String coordinatesJson = convertCoordinatesToJson(coords);
                webView.loadUrl("javascript:centerOnLocation('" + coordinatesJson + "')");
            }
        }
    }

    private String convertCoordinatesToJson(GeographicCoord coords) {
        String coordinatesJson = "{}";
        // A null position gives "{}", so the page always receives parseable JSON.
        if (coords != null) {
            coordinatesJson = new GsonParser().gsonToJson(coords);
        }

        return coordinatesJson;
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();

        // The button is enabled here; showLoadingFailedError disables it again if the map fails to
        // load.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveClick);
        navBarControl.enableActionButton(true);
    }

}
