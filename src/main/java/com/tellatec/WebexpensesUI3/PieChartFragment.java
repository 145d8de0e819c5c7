/*
 * Draws one pie chart with its legend as a single page in a set of numPies pages, along with a
 * two-dot page indicator. The second constructor fills the fields. When the framework recreates
 * the fragment through the empty constructor, onCreateView reads them back from the bundle written
 * by onSaveInstanceState. PieChartControls does the drawing. onPause forwards to it, and onResume
 * tells it whether this is the first time the legend is shown.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.tellatec.WebexpensesUI3.customControls.PieChartControls;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.PieDataSetModel;
import com.tellatec.WebexpensesUI3.util.UiUtil;

public class PieChartFragment extends Fragment {
    private PieChartControls pieChart;
    private boolean isFirstLegendShow = true;
    private PieDataSetModel pieDataSetModel;
    private DeviceScreenHeightEnum deviceSize;
    private int position;
    private int numPies;
    private IAsyncContextActivityProvider context;

    /**
     * The framework uses this constructor when it recreates the fragment. The model, device size,
     * position and numPies come back from saved state.
     */
    public PieChartFragment() {
    }

    public PieChartFragment(PieDataSetModel pdsm, DeviceScreenHeightEnum deviceSize, int position, int numPies, IAsyncContextActivityProvider context) {
        this.pieDataSetModel = pdsm;
        this.deviceSize = deviceSize;
        this.position = position;
        this.numPies = numPies;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pie_chart_fragment, container, false);
        LinearLayout legendContainer = view.findViewById(R.id.pie_legend_container);
        PieChart pieView = view.findViewById(R.id.pieView);
        ImageView imageView = view.findViewById(R.id.pie_page_indicator);
        ImageView imageView2 = view.findViewById(R.id.pie_page_indicator2);
        // This local shadows the field and always resolves to the activity the fragment is
        // attached to now, so it still works after recreation.
        IAsyncContextActivityProvider context = this::getActivity;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pieDataSetModel")) {
                this.pieDataSetModel = (PieDataSetModel) savedInstanceState.getSerializable("pieDataSetModel");
            }
            // deviceSize is stored as an ordinal, with -1 meaning null. For example, a saved 1
            // becomes values()[1], while -1 leaves the field as it was.
            if (savedInstanceState.containsKey("deviceSize") && savedInstanceState.getInt("deviceSize") >= 0) {
                this.deviceSize = DeviceScreenHeightEnum.values()[savedInstanceState.getInt("deviceSize")];
            }
            // A missing key keeps the current field value as the default.
            this.position = savedInstanceState.getInt("position", this.position);
            this.numPies = savedInstanceState.getInt("numPies", this.numPies);
        }
        UiUtil.setPieControlHeightForScreen(this.deviceSize, context, pieView);
        // With one pie the first indicator is hidden.
        if (numPies < 2)
            view.findViewById(R.id.pie_page_indicator).setVisibility(View.GONE);
        else {
            // Position 0 lights the first dot and any later position lights the second. With three
            // pies, positions 1 and 2 look the same.
            imageView.setImageResource(position == 0 ? R.drawable.pager_indicator : R.drawable.pager_indicator_default);
            imageView2.setImageResource(position > 0 ? R.drawable.pager_indicator : R.drawable.pager_indicator_default);
        }
        pieChart = new PieChartControls(context, this.pieDataSetModel, legendContainer, this.deviceSize);
        pieChart.draw(pieView);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.pieChart != null)
            this.pieChart.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pieChart != null) {
            // True only on the first resume of this fragment instance. Every later resume passes
            // false.
            this.pieChart.showLegendLargeScreen(this.isFirstLegendShow);
            this.isFirstLegendShow = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pieDataSetModel", pieDataSetModel);
        // Writes -1 for a null size, which the >= 0 check in onCreateView skips.
        outState.putInt("deviceSize", deviceSize != null ? deviceSize.ordinal() : -1);
        outState.putInt("position", position);
        outState.putInt("numPies", numPies);
    }
}
