/*
 * Draws a bottom navigation bar as one custom view and turns touches on it into navigation and
 * callbacks. The bar holds Home and More and, in the claimant view, Claims and Receipts. Above it
 * sit an optional central action button and an optional full-width floating button; the action
 * button either runs a caller's listener or opens a list of menu items. updateContentBounds turns
 * the current size and flags into rectangles stored on each NavBarClickable, which onDraw and
 * onTouchEvent both read. Bar taps go through startNavigate, where listeners may veto before
 * resumeNavigate launches an activity and blocks touches until reset.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tellatec.WebexpensesUI3.AlertDialogBoxActivity;
import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimsListActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.ReceiptsActivity1;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.INavigationWidget;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnCancellableNavigationStartListener;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationTarget;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements INavigationWidget so a MenuNavigationToken can carry this view, and resumeNavigate
 * can act on that token once no listener objects.
 */
public class NavBarControl extends View implements INavigationWidget {

    // <editor-fold defaultstate="collapsed" desc="#region constants">
    private static final int MENU_FADE_IN_DURATION_IN_MS = 250;
    // contextual - reference
    private Context context;
    /**
     * Set true by the private startActivity just before an activity is launched. onTouchEvent
     * ignores every touch while it is true, and only reset clears it, so without a later reset
     * call the bar keeps ignoring touches.
     */
    private boolean navigationInProgress;

    // view - dimensions
    private Point displayDimension;
    /**
     * Pixel sizes read once from dimension resources in initDimensions; getDesiredHeight and
     * updateContentBounds combine them into the layout.
     */
    private int margin;
    private int buttonBarHeight;
    private int actionButtonSize;
    private int iconHeight;
    private int iconTopOffset;
    private int textBottomOffset;
    private int menuItemHeight;
    /**
     * Current colour of the fade-in cover, written by the animator's update listener and copied
     * into menuFadeInPaint by onDraw on each frame.
     */
    private int menuFadeInColour;

    // view - dynamic elements
    private ValueAnimator menuFadeIn;
    /**
     * When true, onDraw draws nothing and onTouchEvent returns false, so the view neither shows
     * nor consumes touches.
     */
    private boolean isHidden;
    /**
     * Decides what the action button does: true opens or closes the item menu, false calls the
     * action button's own listener. Set by enableMenu and cleared by configureActionButton for
     * CONFIRM.
     */
    private boolean menuEnabled;
    /**
     * Visible controls drawing and enabled controls hit testing; configureActionButton sets
     * visible and leaves the button disabled until enableActionButton(true) is called.
     */
    private boolean actionButtonVisible;
    private boolean actionButtonEnabled;
    private boolean floatingButtonEnabled;
    private boolean floatingButtonVisible;
    /**
     * True while the item menu is open. The view then asks for the full display height, the bar
     * moves to the bottom edge and every down touch goes to the menu.
     */
    private boolean actionButtonMenuVisible;
    /**
     * True only between the start and the end or cancel of menuFadeIn; onDraw paints the fade
     * cover only while it is set.
     */
    private boolean menuFadeInEnabled;

    // content - text
    private Typeface font;
    private float floatingButtonTextSize;
    /**
     * Created on the first configureFloatingButton call and reused by later calls.
     */
    private Paint floatingButtonTextPaint;
    private float buttonBarTextSize;
    private float menuItemTextSize;
    /**
     * One paint shared by all menu items, created on the first addMenuItem call.
     */
    private Paint menuTextPaint;
    private int floatingButtonHeight;

    // content - interactions
    private List<OnCancellableNavigationStartListener> onCancellableNavigationStartListeners = new ArrayList<>();
    /**
     * Y of the bar's top edge, set by updateContentBounds. The action button is centred on this
     * line, and the floating button and menu items are placed relative to it.
     */
    private int buttonBarTop;
    private NavBarActionButtonType actionButtonType;
    /**
     * Starts as UNKNOWN. onTouchEvent compares it with each bar entry so the button of the current
     * page is handled differently from the others.
     */
    private NavBarButtonBarItem highlightedButton;
    /**
     * True gives four bar buttons, false only Home and More; starts true to match the
     * constructor's defineButtonBar(true).
     */
    private boolean isClaimantView;
    /**
     * Index 0 holds the disabled image and index 1 the enabled one, matching
     * getEnabledStateDrawable. Each array is loaded on first use of its type and kept.
     */
    private Drawable[] addActionDrawables;
    private Drawable[] confirmActionDrawables;
    /**
     * Keyed by item for lookups. A HashMap does not keep insertion order, so each clickable's
     * stored index, not iteration order, picks its slot from getButtonBarClickAreas.
     */
    private Map<NavBarButtonBarItem, NavBarClickable> buttonBar = new HashMap<>();
    private NavBarClickable actionButtonClickable;
    private NavBarClickable floatingButtonClickable;
    /**
     * Order in this list is screen order from top to bottom, and each item's index equals its
     * position when it was added.
     */
    private List<NavBarClickable> menuItems = new ArrayList<>();

    // colours
    private Paint backgroundPaint;
    /**
     * Its colour is overwritten on every frame of the fade. translucentPaint, made in enableMenu,
     * is the fixed dim drawn over the whole view under an open menu.
     */
    private Paint menuFadeInPaint;
    private Paint buttonTextPaint;
    /**
     * Only created by enableMenu. The menu can open only when menuEnabled is true, which is set in
     * that same method, so the paint exists whenever onDraw draws the menu.
     */
    private Paint translucentPaint;
    /**
     * Tint applied to the floating button's drawable while it is disabled.
     */
    private int disabledColour;

    // menu
    private Rect menuCoverRect;
    /**
     * Corner radius of the rounded fade cover drawn over the menu items.
     */
    private int boxRadius;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region access">
    public void addOnCancellableNavigationStartListener(OnCancellableNavigationStartListener listener) {
        // Null listeners are dropped; the same listener added twice is kept twice and asked twice
        // in startNavigate.
        if (listener != null) {
            this.onCancellableNavigationStartListeners.add(listener);
        }
    }

    @Override
    public void resumeNavigate(MenuNavigationToken menuNavigationTargetToken) {
        // Any target other than HOME, CLAIMS and RECEIPTS reaches the default branch and does
        // nothing.
        switch (menuNavigationTargetToken.getMenuNavigationTarget()) {
            case HOME:
                this.onHomeButtonClick();
                break;
            case CLAIMS:
                this.onClaimsButtonClick();
                break;
            case RECEIPTS:
                this.onReceiptsButtonClick();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for the Home, Claims and Receipts bar buttons, and for the highlighted Claims or
     * Receipts entry in onTouchEvent.
     */
    private void startNavigate(MenuNavigationTarget menuNavigationTarget) {
        // no target activity, or already on the target activity: just close the drawer
        if (menuNavigationTarget.getActivityClass() == null || (this.context != null && this.context.getClass().isAssignableFrom(menuNavigationTarget.getActivityClass()))) {
            // A host that is not a BaseActivity gets no drawer call, so the tap has no effect.
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).slideDrawer(false);
            }
        } else {
            // The token carries the target, this view and the activity class; a listener that
            // vetoes keeps a reference it can later pass to resumeNavigate.
            MenuNavigationToken menuNavigationToken = new MenuNavigationToken(menuNavigationTarget, this, menuNavigationTarget.getActivityClass());

            if (this.onCancellableNavigationStartListeners.size() > 0) {
                boolean resume = true;

                // Every listener is asked, even after one has returned false, and a single false
                // cancels the move.
                for (OnCancellableNavigationStartListener listener : this.onCancellableNavigationStartListeners) {
                    if (!listener.navigationStart(menuNavigationToken)) {
                        resume = false;
                    }
                }

                if (!resume) {
                    return;
                }
            }

            this.resumeNavigate(menuNavigationToken);
        }
    }

    /**
     * Each call resets the button to visible and disabled, so callers enable it afterwards with
     * enableActionButton(true).
     */
    public void configureActionButton(NavBarActionButtonType navBarActionButtonType, OnClickListener onClickListener) {
        this.actionButtonType = navBarActionButtonType;
        this.actionButtonVisible = true;
        this.actionButtonEnabled = false;

        if (this.actionButtonClickable == null) {
            this.actionButtonClickable = new NavBarClickable();
        }

        // Drawable pairs are built once per type and kept, so switching type later reuses the
        // already loaded images.
        switch (this.actionButtonType) {
            case ADD:
                if (this.addActionDrawables == null) {
                    this.addActionDrawables = new Drawable[]{
                            ContextCompat.getDrawable(this.context, R.drawable.ic_add_action_disabled), // disabled state
                            ContextCompat.getDrawable(this.context, R.drawable.ic_add_action)}; // enabled state
                }

                this.actionButtonClickable.setDrawable(getEnabledStateDrawable(this.addActionDrawables, this.actionButtonEnabled));
                break;
            case CONFIRM:
                if (this.confirmActionDrawables == null) {
                    this.confirmActionDrawables = new Drawable[]{
                            ContextCompat.getDrawable(this.context, R.drawable.ic_confirm_action_disabled), // disabled state
                            ContextCompat.getDrawable(this.context, R.drawable.ic_confirm_action)}; // enabled state
                }

                // A CONFIRM button never opens the menu: clearing menuEnabled sends its clicks to
                // onClickListener instead, undoing an earlier enableMenu(true).
                this.menuEnabled = false;
                this.actionButtonClickable.setDrawable(getEnabledStateDrawable(this.confirmActionDrawables, this.actionButtonEnabled));

                break;
        }

        this.actionButtonClickable.setClickListener(onClickListener);
        // Bounds are not recalculated here. updateContentBounds gives both state drawables the
        // same rectangle, so later swaps in enableActionButton line up without a new layout pass.
        this.invalidate();
    }

    /**
     * Upper-cases the label after placeholder substitution, and starts the button visible but
     * disabled, with the grey tint applied.
     */
    public void configureFloatingButton(String content, OnClickListener onClickListener) {
        if (this.floatingButtonClickable == null) {
            this.floatingButtonClickable = new NavBarClickable();
        }

        if (this.floatingButtonTextPaint == null) {
            this.floatingButtonTextPaint = getTextPainter(this.font, this.floatingButtonTextSize, getAttributeColour(R.attr.navBarFloatingButtonTextColour));
        }

        this.floatingButtonClickable.setText(this.customiseText(content).toUpperCase());
        this.floatingButtonClickable.setTextPainter(this.floatingButtonTextPaint);
        this.floatingButtonClickable.setDrawable(ContextCompat.getDrawable(this.context, R.drawable.navbar_floating_button));
        this.floatingButtonClickable.setClickListener(onClickListener);
        this.floatingButtonVisible = true;
        this.floatingButtonEnabled = false;

        this.updateDisabledTint(this.floatingButtonClickable.getDrawable(), false); // initialise as disabled

        // Recomputed now because the text origin depends on the measured size of the new label,
        // and the floating button's visibility changes the offsets.
        this.updateContentBounds();
        this.invalidate();
    }

    /**
     * Does nothing if the state is unchanged or the button is hidden; otherwise it swaps in the
     * drawable for the new state from the pair of the current type.
     */
    public void enableActionButton(boolean toggle) {
        if (toggle != this.actionButtonEnabled && this.actionButtonVisible) {
            this.actionButtonEnabled = toggle;

            switch (this.actionButtonType) {
                case ADD:
                    this.actionButtonClickable.setDrawable(getEnabledStateDrawable(this.addActionDrawables, this.actionButtonEnabled));
                    break;
                case CONFIRM:
                    this.actionButtonClickable.setDrawable(getEnabledStateDrawable(this.confirmActionDrawables, this.actionButtonEnabled));
            }

            this.invalidate();
        }
    }

    /**
     * The tint changes only when the state changes and the button exists, but the flag is stored
     * either way. A call made before configureFloatingButton is later overwritten by its reset to
     * disabled.
     */
    public void enableFloatingButton(boolean toggle) {
        if (this.floatingButtonEnabled != toggle && this.floatingButtonClickable != null) {
            this.updateDisabledTint(this.floatingButtonClickable.getDrawable(), toggle);
        }

        this.floatingButtonEnabled = toggle;

        this.invalidate();
    }

    /**
     * Only redraws. The space the floating button takes in getDesiredHeight and
     * updateContentBounds is applied the next time those run.
     */
    public void showFloatingButton(boolean toggle) {
        if (this.floatingButtonVisible != toggle) {
            this.floatingButtonVisible = toggle;
            this.invalidate();
        }
    }

    /**
     * Also makes sure the dim paint used under an open menu exists. Passing false does not close a
     * menu that is already open.
     */
    public void enableMenu(boolean toggle) {
        // if not already initialised
        if (this.translucentPaint == null) {
            this.translucentPaint = getFillPainter(this.getAttributeColour(R.attr.overlayColour));
        }

        this.menuEnabled = toggle;
    }

    /**
     * Only redraws; bounds are kept, so showing the bar again needs no layout.
     */
    public void hide(boolean toggle) {
        this.isHidden = toggle;
        this.invalidate();
    }

    /**
     * Clears the flag set when an activity was launched, so touches are handled again.
     */
    public void reset() {
        this.navigationInProgress = false;
    }

    /**
     * An item that is not in the current bar, such as CLAIMS in the non-claimant view, is ignored
     * and leaves the highlightedButton field unchanged.
     */
    public void setHighlightedButton(NavBarButtonBarItem navBarButtonBarItem) {
        NavBarClickable highlightedButton = this.buttonBar.get(navBarButtonBarItem);

        // if navBarButtonBarItem doesn't match one of the buttons in the default buttonBar
        if (highlightedButton == null) {
            return;
        }

        // determine highlighted colour
        this.highlightedButton = navBarButtonBarItem;
        int highlightColour = this.getAttributeColour(R.attr.primaryTextColour);

        // A new paint is made so the shared buttonTextPaint keeps the default colour for the other
        // buttons.
        highlightedButton.setTextPainter(getTextPainter(this.font, this.buttonBarTextSize, highlightColour));
        Drawable drawable = DrawableCompat.wrap(highlightedButton.getDrawable());
        DrawableCompat.setTint(drawable, highlightColour);

        invalidate();
    }

    /**
     * Rebuilding creates new clickables with the default paint and cleared tint, so an earlier
     * highlight is not shown until setHighlightedButton is called again, though the
     * highlightedButton field keeps its value.
     */
    public void setIsClaimantView(boolean isClaimantView) {
        if (isClaimantView == this.isClaimantView) {
            return;
        }

        this.isClaimantView = isClaimantView;
        this.defineButtonBar(isClaimantView);
        this.updateContentBounds();
        this.invalidate();
    }

    public boolean getIsClaimantView() {
        return this.isClaimantView;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region init">
    public NavBarControl(Context context) {
        this(context, null);
    }

    public NavBarControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavBarControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Must come first: the text sizes it reads are needed by the paints built below.
        this.initDimensions();

        this.font = ResourcesCompat.getFont(SubApp.getApp(), R.font.lato_regular);

        if (this.font == null) {
            this.font = Typeface.DEFAULT;
        }

        // Has to exist before defineButtonBar, which hands this paint to every bar button.
        this.buttonTextPaint = getTextPainter(this.font, this.buttonBarTextSize, this.getAttributeColour(R.attr.navBarButtonTextColour));
        this.backgroundPaint = getFillPainter(this.getAttributeColour(R.attr.navBarBackgroundColour));
        this.menuFadeInPaint = getFillPainter(this.getAttributeColour(R.attr.overlayColour));

        this.disabledColour = this.getAttributeColour(R.attr.navBarDisabledColour);

        this.highlightedButton = NavBarButtonBarItem.UNKNOWN;
        // Matches the true passed to defineButtonBar below, so a first setIsClaimantView(true)
        // returns without rebuilding.
        this.isClaimantView = true;

        this.defineButtonBar(true);

        // override the default android theme settings
        this.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        this.setupMenuFadeAnimator();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region support">
    private void defineButtonBar(boolean isClaimantView) {
        // Indexes come from the map size at each insert: claimant view gives HOME 0, CLAIMS 1,
        // RECEIPTS 2, MORE 3; otherwise HOME 0, MORE 1. Indexes map to slots left to right, and
        // only counts of 2 and 4 are produced.
        Resources resources = this.getResources();

        // reset button bar
        this.buttonBar.clear();

        // add home button
        this.buttonBar.put(NavBarButtonBarItem.HOME, NavBarClickable.create(
                resources.getString(R.string.navbar_button_bar_home),
                this.buttonTextPaint,
                ContextCompat.getDrawable(this.context, R.drawable.ic_navbar_home),
                null,
                (v) -> this.startNavigate(MenuNavigationTarget.HOME),
                this.buttonBar.size())
        );

        if (isClaimantView) {
            // add claims button
            this.buttonBar.put(NavBarButtonBarItem.CLAIMS, NavBarClickable.create(
                    this.customiseText(resources.getString(R.string.navbar_button_bar_claims)),
                    this.buttonTextPaint,
                    ContextCompat.getDrawable(this.context, R.drawable.ic_navbar_claims),
                    null,
                    (v) -> this.startNavigate(MenuNavigationTarget.CLAIMS),
                    this.buttonBar.size())
            );

            // add receipts button
            this.buttonBar.put(NavBarButtonBarItem.RECEIPTS, NavBarClickable.create(
                            this.customiseText(resources.getString(R.string.navbar_button_bar_receipts)),
                            this.buttonTextPaint,
                            ContextCompat.getDrawable(this.context, R.drawable.ic_navbar_receipts),
                            null,
                            (v) -> this.startNavigate(MenuNavigationTarget.RECEIPTS),
                            this.buttonBar.size()
                    )
            );
        }

        // add more button
        this.buttonBar.put(NavBarButtonBarItem.MORE, NavBarClickable.create(
                resources.getString(R.string.navbar_button_bar_more),
                this.buttonTextPaint,
                ContextCompat.getDrawable(this.context, R.drawable.ic_navbar_more),
                getMoreIconOffset(),
                (v) -> this.onMoreButtonClick(),
                this.buttonBar.size())
        );

        // ensure icon colour is not accentuated
        for (NavBarClickable clickable : this.buttonBar.values()) {
            DrawableCompat.setTintList(clickable.getDrawable(), null);
        }
    }

    /**
     * Resolves a theme attribute to a colour integer against this view's context.
     */
    private int getAttributeColour(int attributeId) {
        return ThemeColorUtil.getThemedColorIntFromAttr(attributeId, this.context);
    }

    /**
     * Builds a TextPaint but returns it as a plain Paint; all text drawing here goes through
     * Canvas.drawText.
     */
    private Paint getTextPainter(Typeface font, float fontSize, int colour) {
        Paint painter = new TextPaint();

        painter.setTypeface(font);
        painter.setTextSize(fontSize);
        painter.setColor(colour);

        return painter;
    }

    private Paint getFillPainter(int colour) {
        Paint painter = new Paint();

        painter.setColor(colour);
        painter.setStyle(Paint.Style.FILL);

        return painter;
    }

    /**
     * Called from the constructor before any paint is built. Values are pixels from resources,
     * cast to int where they feed rectangles and kept as floats for text sizes.
     */
    private void initDimensions() {
        this.displayDimension = this.getDisplayDimension();

        Resources res = this.getResources();
        this.margin = (int) res.getDimension(R.dimen.navbar_margin);

        this.actionButtonSize = (int) res.getDimension(R.dimen.navbar_action_button_size);
        this.floatingButtonHeight = (int) res.getDimension(R.dimen.navbar_floating_button_height);
        this.buttonBarHeight = (int) res.getDimension(R.dimen.navbar_button_bar_height);
        this.iconTopOffset = (int) res.getDimension(R.dimen.navbar_button_bar_icon_top_offset);
        this.iconHeight = (int) res.getDimension(R.dimen.navbar_button_bar_icon_height);
        this.textBottomOffset = (int) res.getDimension(R.dimen.navbar_button_bar_text_bottom_offset);
        this.menuItemHeight = (int) res.getDimension(R.dimen.navbar_menu_item_height);

        this.floatingButtonTextSize = res.getDimension(R.dimen.navbar_floating_button_text_size);
        this.buttonBarTextSize = res.getDimension(R.dimen.navbar_button_bar_text_size);
        this.menuItemTextSize = res.getDimension(R.dimen.navbar_menu_item_text_size);
        this.boxRadius = (int) res.getDimension(R.dimen.navbar_box_radius);
    }

    /**
     * Full display size, not the view's own; its height is what getDesiredHeight asks for while
     * the menu is open.
     */
    private Point getDisplayDimension() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Leaves a gap of buttonSize in the middle for the action button and splits each side into
     * equal slots. Example with width 1080 and size 160: midX is 460 and midWidth 620, so the
     * sides are 0–460 and 620–1080; four buttons get 0–230, 230–460, 620–850 and 850–1080.
     */
    private List<Rect> getButtonBarClickAreas(int startY, int containerWidth, int buttonCount, int buttonSize) {
        List<Rect> clickAreas = new ArrayList<>();
        Rect clickArea1;
        Rect clickArea2;
        int midX = containerWidth / 2 - buttonSize / 2;
        int midWidth = midX + buttonSize;

        clickArea1 = new Rect(0, startY, midX, startY + this.buttonBarHeight);
        clickArea2 = new Rect(midWidth, startY, midWidth + midX, startY + this.buttonBarHeight);

        // A count outside 1 to 4 throws, so buttonBar must hold between one and four entries.
        switch (buttonCount) {
            case 1:
                clickAreas.add(clickArea1);
                break;
            case 2:
                clickAreas.add(clickArea1);
                clickAreas.add(clickArea2);
                break;
            case 3:
                // With three buttons the left side is split in two and the third button takes the
                // whole right side.
                midWidth = clickArea1.width() / 2;
                clickAreas.add(new Rect(clickArea1.left, clickArea1.top, midWidth, clickArea1.bottom));
                clickAreas.add(new Rect(midWidth, clickArea1.top, clickArea1.right, clickArea1.bottom));
                clickAreas.add(clickArea2);
                break;
            case 4:
                midWidth = clickArea1.left + clickArea1.width() / 2;
                clickAreas.add(new Rect(clickArea1.left, clickArea1.top, midWidth, clickArea1.bottom));
                clickAreas.add(new Rect(midWidth, clickArea1.top, clickArea1.right, clickArea1.bottom));

                midWidth = clickArea2.left + clickArea2.width() / 2;
                clickAreas.add(new Rect(clickArea2.left, clickArea2.top, midWidth, clickArea2.bottom));
                clickAreas.add(new Rect(midWidth, clickArea2.top, clickArea2.right, clickArea2.bottom));

                break;
            default:
                throw new RuntimeException("Invalid button count");
        }

        return clickAreas;
    }

    /**
     * Example: for the slot 0–230 and an icon 48 wide, left is 115 − 24 = 91 and right 139. The
     * top is the slot top plus iconTopOffset, and the height is iconHeight. A y offset moves top
     * and bottom together; the right edge ignores the x offset, which is 0 for MORE.
     */
    private Rect getButtonBarDrawableRect(Drawable drawable, Rect clickableArea, Point iconOffset) {
        // centre the icon horizontally in the clickable area, shifted by the optional offset
        if (iconOffset == null) {
            iconOffset = new Point(0, 0);
        }

        int left = (clickableArea.left + clickableArea.width() / 2) - drawable.getIntrinsicWidth() / 2;
        int top = clickableArea.top + this.iconTopOffset;

        return new Rect(
                iconOffset.x + left,
                iconOffset.y + top,
                left + drawable.getIntrinsicWidth(),
                top + iconOffset.y + this.iconHeight);
    }

    /**
     * Centres the measured text width in the slot and puts the baseline textBottomOffset above the
     * slot's bottom. Example: a 60-wide label in slot 0–230 starts at x = 115 − 30 = 85.
     */
    private Point getButtonBarTextPosition(String text, Paint textPaint, Rect clickableArea) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int x = clickableArea.left + clickableArea.width() / 2 - (bounds.width()) / 2;
        int y = clickableArea.top + clickableArea.height() - this.textBottomOffset;

        return new Point(x, y);
    }

    /**
     * Centres the text horizontally and places the baseline half the measured text height below
     * the rectangle's vertical centre.
     */
    private Point getCenterTextPosition(String text, Paint textPaint, Rect containerRect) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int x = containerRect.left + containerRect.width() / 2 - (bounds.width()) / 2;
        int y = containerRect.top + containerRect.height() / 2 + (bounds.height()) / 2;

        return new Point(x, y);
    }

    /**
     * Used only for MORE; it pushes that icon down by another iconTopOffset, so it sits twice that
     * offset below the slot top.
     */
    private Point getMoreIconOffset() {
        return new Point(0, this.iconTopOffset);
    }

    /**
     * Example with action button 160, bar 140, margin 16 and floating button 120: 80 + 140 + (16 +
     * 120) = 356, or 220 without the floating button. Half the action button is counted because it
     * sticks up above the bar.
     */
    private int getDesiredHeight() {
        if (this.actionButtonMenuVisible) {
            return this.displayDimension.y;
        }

        int floatingButtonOffset = 0;
        int clickableHeight = this.actionButtonSize / 2;

        if (this.floatingButtonVisible) {
            floatingButtonOffset += this.margin + this.floatingButtonHeight;
        }

        return clickableHeight + this.buttonBarHeight + floatingButtonOffset;
    }

    @SuppressWarnings("deprecation")
    private boolean missingInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SubApp.getApp().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reports missing when there is no ConnectivityManager, no active network, or the active
        // network is unavailable or neither connected nor connecting.
        return connectivityManager == null ||
                connectivityManager.getActiveNetworkInfo() == null ||
                !connectivityManager.getActiveNetworkInfo().isAvailable() ||
                !connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private void displayAlertForAbsenceOfInternetConnection() {
        // Launched from this view's context with NEW_TASK; navigationInProgress is not set, so the
        // bar keeps responding after the alert.
        Intent intent = new Intent(this.context, AlertDialogBoxActivity.class);

        intent.putExtra("AlertDialogValue", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.context.startActivity(intent);
    }

    private void onActionButtonClick() {
        // The menu takes priority, so while menuEnabled is true the caller's action listener is
        // never called.
        if (this.menuEnabled) {
            this.toggleMenu();
        } else if (this.actionButtonClickable != null && this.actionButtonClickable.getClickListener() != null) {
            this.actionButtonClickable.getClickListener().onClick(this);
        }
    }

    private void onFloatingButtonClick() {
        if (this.floatingButtonClickable != null && this.floatingButtonClickable.getClickListener() != null) {
            this.floatingButtonClickable.getClickListener().onClick(this);
        }
    }

    private void onHomeButtonClick() {
        Intent intent = new Intent(this.context, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so Home becomes the only activity in
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    private void onClaimsButtonClick() {
        // When offline the alert is shown instead and navigationInProgress stays false.
        if (this.missingInternetConnection()) {
            this.displayAlertForAbsenceOfInternetConnection();
            return;
        }

        Intent intent = new Intent(this.context, ExpClaimsListActivity.class);
        this.startActivity(intent);
    }

    private void onReceiptsButtonClick() {
        if (this.missingInternetConnection()) {
            this.displayAlertForAbsenceOfInternetConnection();
            return;
        }

        Intent intent = new Intent(this.context, ReceiptsActivity1.class);
        intent.putExtra("receiptsFromDashboard", true);
        this.startActivity(intent);
    }

    /**
     * Requires the host context to be a BaseActivity; any other context makes this cast throw
     * ClassCastException.
     */
    private void onMoreButtonClick() {
        ((BaseActivity) this.context).slideDrawer(true);
    }

    private void startActivity(Intent intent) {
        // Set before launching so a second tap arriving during the transition is ignored by
        // onTouchEvent.
        this.navigationInProgress = true;
        this.context.startActivity(intent);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region helpers">
    private String customiseText(String label) {
        // Only labels holding both an opening and a closing brace go to CustomLabelService; an
        // empty label, "Claims", or a label with only one brace kind is returned unchanged.
        if (label.isEmpty() || !(label.contains("{") && label.contains("}"))) {
            return label;
        }

        return (new CustomLabelService()).applyLabels(label);
    }

    private void updateDisabledTint(Drawable drawable, boolean isEnabled) {
        // Enabling clears the tint entirely; disabling tints with disabledColour.
        if (isEnabled) {
            DrawableCompat.setTintList(drawable, null);
        } else {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, this.disabledColour);
        }
    }

    private Drawable getEnabledStateDrawable(Drawable[] stateDrawables, boolean isEnabled) {
        if (stateDrawables == null) {
            return null;
        }

        // Return the enabled state drawable if isEnabled is true; else, return the disabled state drawable
        // EnabledStateIndex = 1, DisabledStateIndex = 0 -> therefore this returns stateDrawables[EnabledStateIndex] if isEnabled == true; else, stateDrawables[DisabledStateIndex]
        return stateDrawables[isEnabled ? 1 : 0];
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region animation helpers">
    private void setupMenuFadeAnimator() {
        this.menuFadeInEnabled = false;
        this.menuCoverRect = new Rect();

        // Runs from the overlay colour down to transparent over 250 ms with acceleration, so the
        // cover over the menu starts opaque and clears fastest at the end, revealing the items.
        this.menuFadeIn = ValueAnimator.ofArgb(this.getAttributeColour(R.attr.overlayColour), android.graphics.Color.TRANSPARENT);
        this.menuFadeIn.setInterpolator(new AccelerateInterpolator());
        this.menuFadeIn.setDuration(MENU_FADE_IN_DURATION_IN_MS);

        // The flag follows the animator's lifetime, so onDraw stops painting the cover as soon as
        // the run ends or is cancelled.
        this.menuFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuFadeInEnabled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                menuFadeInEnabled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                menuFadeInEnabled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                menuFadeInEnabled = true;
            }
        });

        // Each frame stores the colour and redraws; onDraw copies the colour into menuFadeInPaint.
        this.menuFadeIn.addUpdateListener(animation -> {
                    menuFadeInColour = (int) animation.getAnimatedValue();
                    invalidate();
                }
        );
    }

    /**
     * Only opening animates; closing hides the menu at once. requestLayout is needed because
     * getDesiredHeight jumps between the bar height and full display height. The resulting
     * onSizeChanged runs updateContentBounds again with the new size, since the call below still
     * sees the old one.
     */
    private void updateMenu(boolean isMenuVisible) {
        this.actionButtonMenuVisible = isMenuVisible;

        // trigger the opening animation
        if (isMenuVisible) {
            this.menuFadeIn.start();
        }

        this.updateContentBounds();
        this.requestLayout();
        this.invalidate();
    }

    private void toggleMenu() {
        this.updateMenu(!this.actionButtonMenuVisible);
    }

    private void closeMenu() {
        this.updateMenu(false);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region menu helpers">
    public void addMenuItem(String text, OnClickListener onClickListener) {
        // if not already initialised
        if (this.menuTextPaint == null) {
            // Shared with the other addMenuItem overload, so whichever runs first creates the
            // paint.
            this.menuTextPaint = getTextPainter(this.font, this.menuItemTextSize, this.getAttributeColour(R.attr.navBarMenuTextColour));
        }

        // The index is the list size before adding, which equals the item's position.
        // onClickListener must not be null, since the wrapper calls it unconditionally, passes
        // this view rather than its own argument, and then closes the menu.
        this.menuItems.add(NavBarClickable.create(
                this.customiseText(text),
                this.menuTextPaint,
                ContextCompat.getDrawable(this.context, R.drawable.navbar_menu_item_single),
                null,
                (v) -> {
                    // execute assigned click event
                    onClickListener.onClick(this);
                    // ensure menu is closed
                    this.closeMenu();
                },
                this.menuItems.size())
        );

        // refresh menu items backgrounds
        this.adjustMenuDrawables();
    }

    /**
     * Like the two-argument form but also stores an icon and its resource id. onDraw draws the
     * icon to the left of the text and uses the id to choose its spacing.
     */
    public void addMenuItem(String text, OnClickListener onClickListener, Drawable iconDrawable, int iconId) {
        // if not already initialised
        if (this.menuTextPaint == null) {
            this.menuTextPaint = getTextPainter(this.font, this.menuItemTextSize, this.getAttributeColour(R.attr.navBarMenuTextColour));
        }

        this.menuItems.add(NavBarClickable.create(
                this.customiseText(text),
                this.menuTextPaint,
                ContextCompat.getDrawable(this.context, R.drawable.navbar_menu_item_single),
                null,
                (v) -> {
                    // execute assigned click event
                    onClickListener.onClick(this);
                    // ensure menu is closed
                    this.closeMenu();
                },
                this.menuItems.size(),
                iconDrawable,
                iconId)
        );

        // refresh menu items backgrounds
        this.adjustMenuDrawables();
    }

    /**
     * A single item keeps its single background. From two items up, the first gets the top shape,
     * the last the bottom and the rest the middle; as this runs after every add, earlier items are
     * reassigned as the list grows.
     */
    private void adjustMenuDrawables() {
        if (this.menuItems.size() <= 1) {
            return;
        }

        // two items minimum at this point
        final NavBarClickable first = this.menuItems.get(0);
        NavBarClickable last = this.menuItems.get(this.menuItems.size() - 1);

        // update the drawable for all menu items
        for (NavBarClickable item : this.menuItems) {
            if (item == first) {
                item.setDrawable(ContextCompat.getDrawable(this.context, R.drawable.navbar_menu_item_top));
            } else if (item == last) {
                item.setDrawable(ContextCompat.getDrawable(this.context, R.drawable.navbar_menu_item_bottom));
            } else {
                item.setDrawable(ContextCompat.getDrawable(this.context, R.drawable.navbar_menu_item_middle));
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="#region view overrides">
    private boolean isActionButtonClickable() {
        // Hit tests use this check, so a visible but disabled button is drawn yet ignores taps.
        return this.actionButtonVisible && this.actionButtonEnabled && this.actionButtonClickable != null;
    }

    private boolean isFloatingButtonClickable() {
        return this.floatingButtonVisible && this.floatingButtonEnabled && this.floatingButtonClickable != null;
    }

    @SuppressWarnings({"SuspiciousNameCombination"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is the spec's own size, so every width mode yields that size; height
        // follows getDesiredHeight unless the parent fixes it exactly or caps it lower.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = this.getDesiredHeight();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // measure width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else {
            // Can't be bigger than...
            width = MeasureSpec.AT_MOST == widthMode ? Math.min(desiredWidth, widthSize) : desiredWidth;
        }

        // measure height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else {
            // Can't be bigger than...
            height = MeasureSpec.AT_MOST == heightMode ? Math.min(desiredHeight, heightSize) : desiredHeight;
        }

        this.setMeasuredDimension(width, height);
    }

    /**
     * Must run after any change to size, button set, floating visibility or menu state, since
     * onDraw and onTouchEvent only read the rectangles set here. Before the first layout, getWidth
     * and getHeight are 0.
     */
    private void updateContentBounds() {
        List<Rect> clickableAreas;
        int actionButtonTop;
        int actionButtonHalfHeight = this.actionButtonSize / 2;
        int screenWidth = this.getWidth();
        int menuTop;

        int floatingButtonOffset = this.floatingButtonVisible ?
                this.margin + this.floatingButtonHeight :
                0;

        int menuHeight = this.menuItems.size() * this.menuItemHeight;

        // display action menu
        if (this.actionButtonMenuVisible) {
            // Open menu example with height 2000, three items of 150, bar 140, half button 80 and
            // margin 16: menuTop = 2000 − 686 = 1314 and buttonBarTop = 1314 + 450 + 96 = 1860,
            // which puts the bar flush with the bottom.
            menuTop = this.getHeight() - (menuHeight + this.buttonBarHeight + actionButtonHalfHeight + this.margin);
            this.buttonBarTop = menuTop + menuHeight + actionButtonHalfHeight + this.margin;
        } else {
            // display regular view
            menuTop = this.getHeight() - this.getDesiredHeight() + floatingButtonOffset + actionButtonHalfHeight;
            this.buttonBarTop = menuTop;
        }

        // position button bar
        clickableAreas = this.getButtonBarClickAreas(this.buttonBarTop, screenWidth, this.buttonBar.size(), this.actionButtonSize);
        // The stored index, not the map's iteration order, picks the slot.
        for (NavBarClickable value : buttonBar.values()) {
            Rect clickableArea = clickableAreas.get(value.getIndex());
            Drawable resource = value.getDrawable();

            value.setClickableArea(clickableArea);

            resource.setBounds(
                    this.getButtonBarDrawableRect(
                            resource,
                            clickableArea,
                            value.getDrawableOffset()));

            value.setTextPoint(this.getButtonBarTextPosition(
                    value.getText(),
                    value.getTextPainter(),
                    clickableArea)
            );
        }

        // position action button
        if (this.actionButtonClickable != null) {
            // Centred horizontally and straddling the bar's top edge, half above and half inside
            // the bar.
            actionButtonTop = this.buttonBarTop - actionButtonHalfHeight;
            Rect actionButton = new Rect(
                    screenWidth / 2 - this.actionButtonSize / 2,
                    actionButtonTop,
                    this.actionButtonSize + (screenWidth / 2 - this.actionButtonSize / 2),
                    this.buttonBarTop + actionButtonHalfHeight);
            this.actionButtonClickable.getDrawable().setBounds(actionButton);
            this.actionButtonClickable.setClickableArea(actionButton);

            // add button
            if (this.addActionDrawables != null && this.actionButtonType.equals(NavBarActionButtonType.ADD)) {
                // Both state drawables get the same bounds, so enableActionButton can swap them
                // without recomputing.
                for (Drawable resource : this.addActionDrawables) {
                    resource.setBounds(actionButton);
                }
            }

            // confirm button
            if (this.confirmActionDrawables != null && this.actionButtonType.equals(NavBarActionButtonType.CONFIRM)) {
                for (Drawable resource : this.confirmActionDrawables) {
                    resource.setBounds(actionButton);
                }
            }
        }

        // position floating button
        if (this.floatingButtonClickable != null) {
            // Sits margin above the action button's top. In the closed example, 216 − 80 − 16 −
            // 120 = 0, so it fills the top 120 pixels. Bounds are also set while the menu is open,
            // but onDraw then skips it.
            int offsetTop = this.buttonBarTop - actionButtonHalfHeight - this.margin - this.floatingButtonHeight;
            Rect floatingButton = new Rect(this.margin, offsetTop, screenWidth - this.margin, offsetTop + this.floatingButtonHeight);
            this.floatingButtonClickable.getDrawable().setBounds(floatingButton);
            this.floatingButtonClickable.setClickableArea(floatingButton);
            this.floatingButtonClickable.setTextPoint(this.getCenterTextPosition(
                    this.floatingButtonClickable.getText(),
                    this.floatingButtonClickable.getTextPainter(),
                    floatingButton)
            );
        }

        // set menu item bounds
        if (this.actionButtonMenuVisible) {
            // Items are stacked downward from menuTop, each menuItemHeight tall, ending margin
            // above the action button's top.
            for (NavBarClickable item : this.menuItems) {
                Rect menuItemRect = new Rect(this.margin, menuTop, screenWidth - this.margin, menuTop + this.menuItemHeight);
                item.setClickableArea(menuItemRect);
                item.getDrawable().setBounds(menuItemRect);
                item.setTextPoint(this.getCenterTextPosition(item.getText(), item.getTextPainter(), menuItemRect));
                menuTop += this.menuItemHeight;
            }

            // The first and last item bounds define the cover; with no items the previous cover
            // rectangle is kept.
            if (this.menuItems.size() > 1) {
                // the first and last item bounds define the area covered by the fade-in
                final Rect firstRect = this.menuItems.get(0).getDrawable().getBounds();
                final Rect lastRect = this.menuItems.get(this.menuItems.size() - 1).getDrawable().getBounds();

                this.menuCoverRect.set(firstRect.left, firstRect.top, lastRect.right, lastRect.bottom);
            } else if (!this.menuItems.isEmpty()) {
                this.menuCoverRect.set(this.menuItems.get(0).getDrawable().getBounds());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // handle initial sizing and resize
        if (w != oldw || h != oldh) {
            // update content dimensions / placement
            this.updateContentBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are kept while hidden, so nothing needs recomputing when the bar is shown again.
        if (this.isHidden) {
            return;
        }

        int screenHeight = this.getHeight();
        int screenWidth = this.getWidth();

        // draw button bar
        canvas.drawRect(0, this.buttonBarTop, screenWidth, this.buttonBarTop + this.buttonBarHeight, this.backgroundPaint);

        for (NavBarClickable value : this.buttonBar.values()) {
            value.getDrawable().draw(canvas);
            canvas.drawText(value.getText(), value.getTextPoint().x, value.getTextPoint().y, value.getTextPainter());
        }

        // draw the action button if visible
        if (this.actionButtonVisible) {
            // actionButtonVisible is only set by configureActionButton, which also creates the
            // clickable drawn here.
            this.actionButtonClickable.getDrawable().draw(canvas);
        }

        // Dims the whole view first, then draws the items over it; the floating button is not
        // drawn while the menu is open.
        if (this.actionButtonMenuVisible && this.menuItems.size() > 0) {
            canvas.drawRect(new Rect(0, 0, screenWidth, screenHeight), this.translucentPaint);

            for (NavBarClickable item : this.menuItems) {
                item.getDrawable().draw(canvas);
                canvas.drawText(item.getText(), item.getTextPoint().x, item.getTextPoint().y, item.getTextPainter());

                Rect clickableArea = item.getClickableArea();

                if (item.getIcon() != null) {
                    // The icon's gap to the left of the text is the screen width divided by
                    // scaleFactor. Example: on a 1080-pixel-wide screen, 15.0 gives 72 pixels and
                    // 17.5 gives 61.
                    int screenWidth2 = this.context.getResources().getDisplayMetrics().widthPixels;
                    DeviceUtil deviceUtil = new DeviceUtil();
                    double scaleFactor;
                    DeviceScreenHeightEnum deviceScreenSize;

                    deviceScreenSize = deviceUtil.getDeviceSize(this.context.getResources().getDisplayMetrics().heightPixels);

                    if (item.getIconId() == R.drawable.ic_add) {
                        scaleFactor = 17.5;
                    } else {
                        scaleFactor = 15.0;
                    }

                    // Small and medium screens use smaller factors, so the gap grows: 1080 / 12.5
                    // gives 86. For a non-bitmap icon, drawableToBitmap runs first in the call
                    // below and resets its bounds to the intrinsic size, so the height read for
                    // vertical centring is that size.
                    if(deviceScreenSize.equals(DeviceScreenHeightEnum.SMALL) || deviceScreenSize.equals(DeviceScreenHeightEnum.MEDIUM)) {
                        if (item.getIconId() == R.drawable.ic_add) {
                            scaleFactor = 15.0;
                        } else {
                            scaleFactor = 12.5;
                        }
                    }

                    // icon sits to the left of the text, vertically centred in the item
                    canvas.drawBitmap(drawableToBitmap(item.getIcon()), item.getTextPoint().x - (int) (screenWidth2 / scaleFactor), clickableArea.top + (this.menuItemHeight - item.getIcon().getBounds().height()) / 2.0F, null);
                }

                // draw the separator line
                if (item.getIndex() < this.menuItems.size() - 1) {
                    // Drawn one pixel above each item's bottom edge, except under the last item,
                    // using the bar text paint's colour.
                    canvas.drawLine(clickableArea.left, clickableArea.bottom - 1, clickableArea.right, clickableArea.bottom - 1, this.buttonTextPaint);
                }
            }

            // Drawn last so the fading cover sits over the items and reveals them as it turns
            // transparent.
            if (this.menuFadeInEnabled) {
                this.menuFadeInPaint.setColor(this.menuFadeInColour);
                canvas.drawRoundRect(this.menuCoverRect.left, this.menuCoverRect.top, this.menuCoverRect.right, this.menuCoverRect.bottom,
                        this.boxRadius, this.boxRadius, this.menuFadeInPaint);
            }
        } else if (this.floatingButtonVisible) {
            // Drawn whenever visible, including when disabled, where it shows with the grey tint.
            this.floatingButtonClickable.getDrawable().draw(canvas);
            canvas.drawText(this.floatingButtonClickable.getText(), this.floatingButtonClickable.getTextPoint().x, this.floatingButtonClickable.getTextPoint().y, floatingButtonClickable.getTextPainter());
        }
    }

    private boolean clicked(Rect clickableArea, float touchX, float touchY) {
        // Strict comparisons, so a touch exactly on any edge counts as a miss.
        return touchX > clickableArea.left && touchX < clickableArea.right &&
                touchY > clickableArea.top && touchY < clickableArea.bottom;
    }

    /**
     * Handles only ACTION_DOWN. An open menu takes all touches; otherwise the floating button,
     * then the action button, then the bar buttons are tried in that order.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // exit if clickable layer intentionally hidden or navigation currently in progress
        if (this.isHidden || this.navigationInProgress) {
            return false;
        }

        boolean success = false;
        float touchX = event.getX();
        float touchY = event.getY();
        String currentActivityClass;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // intercept the button bar menu click events
                if (this.actionButtonMenuVisible) {
                    // if click does not match an item in the menu list, menu was simply closed
                    for (NavBarClickable item : this.menuItems) {
                        if (this.clicked(item.getClickableArea(), touchX, touchY)) {
                            // execute assigned click event
                            if (item.getClickListener() != null) {
                                // The menu item wrapper ignores this null argument and passes this
                                // view to the caller's listener.
                                item.getClickListener().onClick(null);
                            }

                            success = true;
                            break;
                        }
                    }

                    // no menu item was found for the click event - close menu
                    if (!success) {
                        this.closeMenu();
                    }

                    // Every down touch is consumed while the menu is open, whether it hit an item
                    // or only closed the menu.
                    success = true;
                } else if (this.isFloatingButtonClickable() && this.clicked(this.floatingButtonClickable.getClickableArea(), touchX, touchY)) {
                    // handle floating button click event
                    this.onFloatingButtonClick();
                    success = true;
                } else if (this.isActionButtonClickable() && this.clicked(this.actionButtonClickable.getClickableArea(), touchX, touchY)) {
                    // handle action button click event
                    this.onActionButtonClick();
                    success = true;
                } else {
                    // look for button bar clicks
                    for (Map.Entry<NavBarButtonBarItem, NavBarClickable> entry : this.buttonBar.entrySet()) {
                        // Lower-cased so the name checks below ignore case.
                        currentActivityClass = this.context.getClass().getName().toLowerCase();

                        if (entry.getKey().equals(this.highlightedButton) && entry.getKey().equals(NavBarButtonBarItem.CLAIMS) && !currentActivityClass.contains("ExpClaimsListActivity".toLowerCase())) {
                            this.startNavigate(MenuNavigationTarget.CLAIMS);
                        } else if (entry.getKey().equals(this.highlightedButton) && entry.getKey().equals(NavBarButtonBarItem.RECEIPTS) && !currentActivityClass.contains("ReceiptsActivity1".toLowerCase())) {
                            this.startNavigate(MenuNavigationTarget.RECEIPTS);
                        } else if (entry.getKey().equals(this.highlightedButton) && !entry.getKey().equals(NavBarButtonBarItem.MORE)) {
                            // An entry reaching this branch is the highlighted one and not MORE,
                            // so its hit test is skipped and a tap on it does nothing.
                            continue;
                        }

                        NavBarClickable value = entry.getValue();
                        // The first entry whose area contains the touch wins and ends the loop.
                        if (this.clicked(value.getClickableArea(), touchX, touchY)) {
                            if (value.getClickListener() != null) {
                                value.getClickListener().onClick(this);
                            }

                            break;
                        }
                    }

                    // Set even when no bar button was hit, so every down touch reaching this
                    // branch is consumed.
                    success = true;
                }

        }

        // Returns false for every action other than ACTION_DOWN.
        return success;
    }
    // </editor-fold>

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable gives back its own bitmap, without scaling it to the drawable's bounds.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // At least one pixel per side, because Bitmap.createBitmap rejects sizes of zero or less,
        // and drawables without an intrinsic size report -1.
        bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width,
                height <= 0 ? 1 : height,
                android.graphics.Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Also changes the drawable's own bounds to the bitmap size, and onDraw relies on that
        // when it centres the icon.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
