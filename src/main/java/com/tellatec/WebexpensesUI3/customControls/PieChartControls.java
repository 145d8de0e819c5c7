/*
 * Builds an MPAndroidChart donut of claim totals by status and drives a separate legend layout.
 * draw styles the chart and adds one slice per status whose total qualifies. It also fills the
 * legend rows and wires a selection listener that swaps the centre text between the unpaid total
 * and the tapped slice. The legendVisible flag is shared by draw's small-screen touch listener,
 * showLegendLargeScreen and onPause, and together they decide when the legend is shown. Small
 * screens reveal the legend on the first touch of the chart; other screens reveal it after a
 * posted delay.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.PieTypeEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PieDataSetModel;
import com.tellatec.WebexpensesUI3.rewrite.service.CurrencySymbolService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PieChartControls {
  /**
   * draw finds the per-status rows inside this container by id and shows them.
   * showLegendLargeScreen and onPause show or hide the container itself.
   */
  private final LinearLayout pieLegendLayout;
  private final PieDataSetModel dashboardData;
  private final IAsyncContextActivityProvider contextActivityProvider;
  private final DeviceScreenHeightEnum deviceScreenHeight;
  /**
   * Records whether the legend has been revealed. The reveal paths set it, and onPause clears it
   * only on non-small screens.
   */
  private boolean legendVisible = false;
  private final UserDataDao userData;

  private final ClaimStatusDao claimStatusDao;

  /**
   * Nothing is drawn here; draw must be called with the chart view. The DAOs are created once and
   * reused by every draw.
   */
  public PieChartControls ( IAsyncContextActivityProvider contextActivityProvider, PieDataSetModel dashboardData, LinearLayout pieLegendLayout, DeviceScreenHeightEnum deviceScreenHeightEnum){
    this.contextActivityProvider = contextActivityProvider;
    this.pieLegendLayout = pieLegendLayout;
    this.dashboardData = dashboardData;
    this.deviceScreenHeight = deviceScreenHeightEnum;
    this.userData = new UserDataDao();
    this.claimStatusDao = new ClaimStatusDao();
  }

  public void draw(PieChart pieChart){

      // Without a provider there is no activity to supply themed colours, fonts or toasts, so the
      // chart is left untouched.
      if (this.contextActivityProvider == null){
        return;
      }

      // claims is handed to the data set below while still empty and is filled later, so the data
      // set sees whatever either branch adds.
      List<PieEntry> claims = new ArrayList<>();
      String mCurrency = CurrencySymbolService.getSymbolFromCode(MasterData.getBaseCurrency().getCurrencyCode());
      // This sets the default centre text. The empty branch replaces it with "0", and a slice
      // selection replaces it until nothing is selected.
      setCenterTextUnpaidTotal(pieChart, mCurrency);

      pieChart.setCenterTextSize(DeviceScreenHeightEnum.SMALL.equals(deviceScreenHeight)? 15f: 19f);
      pieChart.setCenterTextColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.primaryTextColour, contextActivityProvider.getActivity()));
      pieChart.setDrawHoleEnabled(true);
      pieChart.setHoleRadius(80f);
      pieChart.setHoleColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.listBackgroundColour, contextActivityProvider.getActivity()));
      pieChart.setTransparentCircleRadius(85f);
      Typeface latoBold = Typeface.create(ResourcesCompat.getFont(contextActivityProvider.getActivity(), R.font.lato_regular), Typeface.BOLD);
      pieChart.setCenterTextTypeface(latoBold);
      // Values become percentages, and each slice gets at least 2 degrees so a very small total
      // still shows a visible sliver.
      pieChart.setUsePercentValues(true);
      pieChart.setMinAngleForSlices(2f);
      pieChart.setTouchEnabled(true);

      Description description = pieChart.getDescription();
      description.setEnabled(false);

      pieChart.setDragDecelerationFrictionCoef(0.95f);
      pieChart.setRotationEnabled(false);
      pieChart.getLegend().setEnabled(false); // hidden, this is replacement legend
      pieChart.setDrawEntryLabels(false);
      pieChart.setExtraOffsets(10f, 5f, 10f, 5f);

      // The data set has no label because the chart's own legend is off. The legend rows are
      // filled by hand below instead.
      PieDataSet dataSet = new PieDataSet(claims, null);
      PieData data = new PieData(dataSet);
      // Slice values are not drawn on the chart; amounts appear only in the centre text and in the
      // legend rows.
      data.setDrawValues(false);

      // For an EMPTY dashboard or a user who is not a claimant, a single placeholder slice of
      // value 1 fills the whole ring in one colour.
      if (this.dashboardData.getPieTypeEnum() == PieTypeEnum.EMPTY || !userData.isUserClaimant()){
        claims.add(new PieEntry(1f, ""));
        pieChart.setCenterText("0");
        dataSet.setColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.partially_approved_claims, this.contextActivityProvider.getActivity()));
        // Chart gestures are off, so slices cannot be selected, but the view's own touch listener
        // still runs. It shows a toast when the touch falls inside the circle's bounding box. It
        // returns false so the event is not consumed.
        pieChart.setTouchEnabled(false);
        pieChart.setOnTouchListener(( view, event )
          -> {
          float x = event.getX();
          float y = event.getY();
          RectF rectf = pieChart.getCircleBox();
          if (rectf.left <= x && rectf.right >= x && rectf.top <= y && rectf.bottom >= y) {
            ToastUtil.showToast(this.contextActivityProvider.getActivity(), 16, "No outstanding claims", Toast.LENGTH_LONG, 0, 30);
          }
          return false;
        }
        );
      }
      else {
        // The flag holds hasClaims(). It decides both which totals become slices and whether slice
        // sizes keep their sign.
        boolean amountsContainNegative = this.dashboardData.hasClaims();
        // colors is appended in step with claims, so index i in both lists belongs to the same
        // status; setColors pairs them by that index.
        List<Integer> colors = new ArrayList<>();

        // A status gets a slice when its total is positive, or when it is negative while the flag
        // is false; a zero total never does. With the flag false and an open total of -40,
        // Math.abs makes the slice size 40, while the label keeps the signed rounded amount after
        // the currency symbol. With the flag true, -40 is skipped. The entry data is the status
        // text, which the selection listener reads back.
        if (this.dashboardData.getOpenTotal().doubleValue() > 0 || (!amountsContainNegative && this.dashboardData.getOpenTotal().doubleValue() < 0)) {
          colors.add(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.open_claims, this.contextActivityProvider.getActivity()));
          claims.add(new PieEntry(amountsContainNegative ? this.dashboardData.getOpenTotal().floatValue() : Math.abs(this.dashboardData.getOpenTotal().floatValue()), mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getOpenTotal().doubleValue()), this.claimStatusDao.getStrClaimStatus(1L)));
        }
        if (this.dashboardData.getSubmittedTotal().doubleValue() > 0 || (!amountsContainNegative && this.dashboardData.getSubmittedTotal().doubleValue() < 0)) {
          colors.add(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.submitted_claims, this.contextActivityProvider.getActivity()));
          claims.add(new PieEntry(amountsContainNegative ? this.dashboardData.getSubmittedTotal().floatValue() : Math.abs(this.dashboardData.getSubmittedTotal().floatValue()), mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getSubmittedTotal().doubleValue()), this.claimStatusDao.getStrClaimStatus(2L)));
        }
        if (this.dashboardData.getApprovedTotal().doubleValue() > 0 || (!amountsContainNegative && this.dashboardData.getApprovedTotal().doubleValue() < 0)) {
          colors.add(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.approved_claims, this.contextActivityProvider.getActivity()));
          claims.add(new PieEntry(amountsContainNegative ? this.dashboardData.getApprovedTotal().floatValue() : Math.abs(this.dashboardData.getApprovedTotal().floatValue()), mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getApprovedTotal().doubleValue()), this.claimStatusDao.getStrClaimStatus(3L)));
        }
        if (this.dashboardData.getPartiallyApprovedTotal().doubleValue() > 0 || (!amountsContainNegative && this.dashboardData.getPartiallyApprovedTotal().doubleValue() < 0)) {
          colors.add(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.partially_approved_claims, this.contextActivityProvider.getActivity()));
          claims.add(new PieEntry(amountsContainNegative ? this.dashboardData.getPartiallyApprovedTotal().floatValue() : Math.abs(this.dashboardData.getPartiallyApprovedTotal().floatValue()), mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getPartiallyApprovedTotal().doubleValue()), this.claimStatusDao.getStrClaimStatus(String.valueOf(7))));
        }
        if (this.dashboardData.getRejectedTotal().doubleValue() > 0 || (!amountsContainNegative && this.dashboardData.getRejectedTotal().doubleValue() < 0)) {
          colors.add(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.rejected_claims, this.contextActivityProvider.getActivity()));
          claims.add(new PieEntry(amountsContainNegative ? this.dashboardData.getRejectedTotal().floatValue() : Math.abs(this.dashboardData.getRejectedTotal().floatValue()), mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getRejectedTotal().doubleValue()), "Rejected"));
        }

        // Legend rows depend on claim count, not total, so a status can get a row without a slice.
        // Nothing in this class hides a row again once it is shown.
        if (this.dashboardData.getNumberOfOpenClaims() > 0) {
          ((TextView) pieLegendLayout.findViewById(R.id.open_claim_text)).setText(this.claimStatusDao.getStrClaimStatus(1L));
          ((TextView) pieLegendLayout.findViewById(R.id.open_claim_total)).setText(mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getOpenTotal().doubleValue()));
          pieLegendLayout.findViewById(R.id.pie_legend_container_open).setVisibility(LinearLayout.VISIBLE);
        }
        if (this.dashboardData.getNumberOfSubmittedClaims() > 0) {
          ((TextView) pieLegendLayout.findViewById(R.id.submitted_claims_text)).setText(this.claimStatusDao.getStrClaimStatus(2L));
          ((TextView) pieLegendLayout.findViewById(R.id.submitted_claims_total)).setText(mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getSubmittedTotal().doubleValue()));
          pieLegendLayout.findViewById(R.id.pie_legend_container_submitted).setVisibility(LinearLayout.VISIBLE);
        }
        if (this.dashboardData.getNumberOfApprovedClaims() > 0) {
          ((TextView) pieLegendLayout.findViewById(R.id.approved_claims_text)).setText(this.claimStatusDao.getStrClaimStatus(3L));
          ((TextView) pieLegendLayout.findViewById(R.id.approved_claims_total)).setText(mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getApprovedTotal().doubleValue()));
          pieLegendLayout.findViewById(R.id.pie_legend_container_approved).setVisibility(LinearLayout.VISIBLE);
        }
        if (this.dashboardData.getNumberOfPartiallyApprovedClaims() > 0) {
          ((TextView) pieLegendLayout.findViewById(R.id.partially_approved_claims_text)).setText(this.claimStatusDao.getStrClaimStatus(String.valueOf(7)));
          ((TextView) pieLegendLayout.findViewById(R.id.partially_approved_claims_total)).setText(mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getPartiallyApprovedTotal().doubleValue()));
          pieLegendLayout.findViewById(R.id.pie_legend_container_partially_approved).setVisibility(LinearLayout.VISIBLE);
        }
        if (this.dashboardData.getNumberOfRejectedClaims() > 0) {
          ((TextView) pieLegendLayout.findViewById(R.id.rejected_claims_text)).setText("Rejected");
          ((TextView) pieLegendLayout.findViewById(R.id.rejected_claims_total)).setText(mCurrency + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getRejectedTotal().doubleValue()));
          pieLegendLayout.findViewById(R.id.pie_legend_container_rejected).setVisibility(LinearLayout.VISIBLE);
        }

        // The 1-unit slice gap and the 5-unit outward shift of a selected slice apply only to real
        // data, not to the placeholder.
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        dataSet.setValueTypeface(latoBold);
        // On small screens the first chart touch reveals the legend. The listener sets
        // legendVisible before calling showLegendLargeScreen, whose small-screen path then shows
        // it. Returning false leaves the touch to the chart, so slices stay selectable.
        if (this.deviceScreenHeight.equals(DeviceScreenHeightEnum.SMALL)) {
          pieChart.setOnTouchListener((view, event) -> {
            if (!legendVisible || pieLegendLayout.getVisibility() != View.VISIBLE || pieLegendLayout.getVisibility() != View.VISIBLE) {
              legendVisible = true;
              showLegendLargeScreen(false);
            }
            return false;
          });
        }
      }

      data.setValueTextSize(12f);
      data.setValueTextColor(Color.WHITE);
      data.setValueTypeface(latoBold);
      pieChart.setData(data);
      // The slices animate in along the Y axis over 2000 ms.
      pieChart.animateY(2000, Easing.EaseInOutCubic);
      pieChart.setOnChartValueSelectedListener(
        new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h ) {
          try {
            int colIndex;
            // If the entry cannot be matched to a data set, its x is reset from the highlight and
            // the lookup is retried. colIndex is the entry's position in that data set.
            if ( pieChart.getData().getDataSetForEntry(e) == null ) {
              e.setX(h.getX());
              colIndex = ((PieData) pieChart.getData()).getDataSetForEntry(e).getEntryIndex((PieEntry) e);
            } else {
              colIndex = pieChart.getData().getDataSetForEntry(e).getEntryIndex((PieEntry) e);
            }
            // The position maps back through claims to the entry built above, whose label holds
            // the amount string and whose data holds the status text. For status text S and amount
            // $12.50, the centre shows "S total" with "$12.50" on the next line.
            int i = dataSet.getEntryIndex(claims.get(colIndex));
            PieEntry pieEntry = claims.get(i);
            String label = pieEntry.getLabel();
            String value = pieEntry.getData().toString();
            if (label != null) {
              pieChart.setCenterText(String.format("%s total \n%s", value,  label ));
            }
          } catch ( Exception err ) {
            // Any failure is logged, and the centre text is left as it was.
            ErrorLogger.log(err, "Error handling pie slice click");
          }
        }

        @Override
        public void onNothingSelected() {
          // Clearing the selection restores the unpaid-total text, using the currency symbol
          // captured when draw ran.
          setCenterTextUnpaidTotal(pieChart, mCurrency);
        }
      }
    );

  }

  /**
   * Hides the legend. On non-small screens the flag is cleared so the next showLegendLargeScreen
   * reveals the legend again with its transition. Small screens keep the flag, so their next
   * reveal call shows the legend at once.
   */
  public void onPause () {
    pieLegendLayout.setVisibility(LinearLayout.GONE);
    if (!DeviceScreenHeightEnum.SMALL.equals(this.deviceScreenHeight)) {
      this.legendVisible = false;
    }
  }

  /**
   * Shows the Pie Chart Legend
   */
  public void showLegendLargeScreen(boolean longDelay){
    // Non-small screens post the reveal to a Handler bound to the calling thread's Looper. The
    // delay is 1500 ms when longDelay is set and 300 ms otherwise; longDelay is ignored on small
    // screens.
    if (!DeviceScreenHeightEnum.SMALL.equals(this.deviceScreenHeight)) {
      final Handler handler = new Handler();
      handler.postDelayed(() -> {
          // The legend is revealed only when it is not already shown. A transition on the
          // pie_container layout then animates the change; if that layout or the activity is
          // absent, the legend appears without animation.
          if (!legendVisible || pieLegendLayout.getVisibility() != View.VISIBLE || pieLegendLayout.getVisibility() != View.VISIBLE){
              legendVisible = true;
              pieLegendLayout.setVisibility(View.VISIBLE);
              if (this.contextActivityProvider != null && this.contextActivityProvider.getActivity() != null) {
                View mainLayout = this.contextActivityProvider.getActivity().findViewById(R.id.pie_container);
                if (mainLayout != null) {
                  TransitionManager.beginDelayedTransition((ViewGroup) mainLayout);
                }
              }
              pieLegendLayout.setVisibility(View.VISIBLE);
            }
          },
          longDelay? 1500 : 300);
    }
    else {
      // Small screens never reveal the legend on their own. It shows only after the chart touch
      // listener has set legendVisible; otherwise it is hidden.
      if (legendVisible) {
          pieLegendLayout.setVisibility(View.VISIBLE);
          if (this.contextActivityProvider != null && this.contextActivityProvider.getActivity() != null) {
            View mainLayout = this.contextActivityProvider.getActivity().findViewById(R.id.pie_container);
            if (mainLayout != null) {
              TransitionManager.beginDelayedTransition((ViewGroup) mainLayout);
            }
          }
          pieLegendLayout.setVisibility(View.VISIBLE);
      }
      else {
        pieLegendLayout.setVisibility(View.VISIBLE);
        pieLegendLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Displays the total unpaid value in the center of the pie chart
   */
  private void setCenterTextUnpaidTotal ( PieChart pieChart, String mCurrency ) {
    // A null dashboard leaves whatever centre text the chart already has.
    if (this.dashboardData == null) {
      return;
    }

    // When a title exists, it heads the text. A non-zero unpaid total then shows "Unpaid total"
    // above the symbol, a space and the rounded amount; otherwise "0" appears two lines down. The
    // zero test uses BigDecimal.equals, which also compares scale.
    if (this.dashboardData.getTitle() != null) {
      pieChart.setCenterText(
        !this.dashboardData.getTotalUnpaid().equals(BigDecimal.valueOf(0))
          ? this.dashboardData.getTitle() + " \n\nUnpaid total \n" + (mCurrency + " " + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getTotalUnpaid().doubleValue()))
          : this.dashboardData.getTitle() + "\n\n0"
      );
    } else {
      pieChart.setCenterText(
        !this.dashboardData.getTotalUnpaid().equals(BigDecimal.valueOf(0))
          ? "Unpaid total \n" + (mCurrency + " " + NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(this.dashboardData.getTotalUnpaid().doubleValue()))
          : "\n\n0"
      );
    }
  }
}
