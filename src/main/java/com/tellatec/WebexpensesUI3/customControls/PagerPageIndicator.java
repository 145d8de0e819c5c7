/*
 * Shows up to four dot images that track a ViewPager2's page count and current page. Each
 * constructor inflates the pager_page_indicator layout into this view and finds the four dots.
 * setViewPager stores the pager and registers a page-change callback. refreshView then reads the
 * adapter's item count and the current position to set each dot's visibility and image; until a
 * pager is set, it returns without changing anything.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager2.widget.ViewPager2;

import com.tellatec.WebexpensesUI3.R;

public class PagerPageIndicator extends LinearLayout {

  protected View rootView = null;
  protected Context context = null;

  private ViewPager2 viewPager;

  private ImageView pagerIndicator1;
  private ImageView pagerIndicator2;
  private ImageView pagerIndicator3;
  private ImageView pagerIndicator4;
  private LinearLayout rootLayout;

  public PagerPageIndicator(@NonNull Context context) {
    super(context);
    init(context);
  }

  public PagerPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PagerPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public PagerPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * Every constructor ends here. Inflating with this as the root attaches the layout's children to
   * this LinearLayout, so the lookups search that tree. The closing refreshView returns early
   * because no pager is set yet.
   */
  protected void init ( Context context ) {
    this.context = context;
    rootView = inflate(this.context, R.layout.pager_page_indicator, this);
    rootLayout = rootView.findViewById(R.id.root_layout);
    this.pagerIndicator1 = rootView.findViewById(R.id.receipt_page_1);
    this.pagerIndicator2 = rootView.findViewById(R.id.receipt_page_2);
    this.pagerIndicator3 = rootView.findViewById(R.id.receipt_page_3);
    this.pagerIndicator4 = rootView.findViewById(R.id.receipt_page_4);
    refreshView();
  }

  /**
   * Only page selections trigger a refresh, so the dots are not redrawn at the moment the pager is
   * attached.
   */
  public void setViewPager ( ViewPager2 viewPager ) {
    this.viewPager = viewPager;
    this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        refreshView();
      }
    });
  }



  public void refreshView() {

    if (pagerIndicator1 == null || pagerIndicator2 == null || pagerIndicator3 == null || pagerIndicator4 == null || viewPager == null) {
      return;
    }

    // The pager must already have an adapter here, because its item count is read directly.
    final int amountOfItems = viewPager.getAdapter().getItemCount();
    final int currentItem = viewPager.getCurrentItem();

    // With one item no dot shows. Two items show dots 1 and 2, three items show dots 1 to 3, and
    // four or more show all four.
    pagerIndicator1.setVisibility( amountOfItems > 1 ? VISIBLE : GONE );
    pagerIndicator2.setVisibility( amountOfItems > 1 ? VISIBLE : GONE );
    pagerIndicator3.setVisibility( amountOfItems > 2 ? VISIBLE : GONE );
    pagerIndicator4.setVisibility( amountOfItems > 3 ? VISIBLE : GONE );

    // Position 0 lights dot 1, positions 1 and 2 light dots 2 and 3, and any position from 3 up
    // lights dot 4. For example, page 6 of 7 still lights dot 4.
    pagerIndicator1.setImageResource( currentItem <= 0 ? R.drawable.pager_indicator : R.drawable.pager_indicator_default);
    pagerIndicator2.setImageResource( currentItem == 1 ? R.drawable.pager_indicator : R.drawable.pager_indicator_default);
    pagerIndicator3.setImageResource( currentItem == 2 ? R.drawable.pager_indicator : R.drawable.pager_indicator_default);
    pagerIndicator4.setImageResource( currentItem <= 2 ? R.drawable.pager_indicator_default : R.drawable.pager_indicator);

  }

}
