/*
 * Shows buttons behind RecyclerView rows as they are swiped left or right, and routes taps to
 * those buttons. ItemTouchHelper calls onChildDraw on each swipe frame. On the first swipe of a
 * position, the subclass fills a left list and a right list, which are buffered by position. The
 * row then moves only by a scaled amount, so the buttons drawn beside it stay visible. onSwiped
 * records the swiped position, picks its buttons for tap handling and sets the swipe threshold. A
 * touch listener forwards touches at the swiped row's height to those buttons, and a touch
 * anywhere else queues the row for notifyItemChanged so it is redrawn at rest.
 */
package com.tellatec.WebexpensesUI3.rewrite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * ItemTouchHelper reads the swipe threshold as a fraction of the row width. Here it becomes
     * 0.2 times the total button width, divided by the row width: 3 buttons of 200 px on a
     * 1000 px row give 0.2 * 3 * 200 / 1000 = 0.12.
     */
    private static final float SWIPE_THRESHOLD = 0.2f;
    /**
     * Factor for ItemTouchHelper's default maximum swipe velocity: 25 allows much faster flings to
     * be measured.
     */
    private static final float SWIPE_VELOCITY_THRESHOLD = 25.0f;
    /**
     * Factor for the default minimum fling velocity that counts as a swipe: 0.1 lets a slow fling
     * complete a swipe.
     */
    private static final float SWIPE_ESCAPE_VELOCITY = 0.1f;

    private RecyclerView recyclerView;
    /**
     * Adapter position of the row that is open; -1 means no row is open and the touch listener
     * ignores touches.
     */
    private int swipePosition = -1;
    /**
     * Used until the first onSwiped call sets a value based on the button count.
     */
    private float swipeThreshold = 0.5f;
    /**
     * Width in pixels of one button; onChildDraw and onSwiped use it to scale the swipe.
     */
    private int buttonWidth;
    private GestureDetector gestureDetector;
    /**
     * Buttons of the open row; only these receive taps from the gesture detector.
     */
    private List<SwipeButton> buttonList;
    /**
     * Positions waiting for notifyItemChanged; resetSwipedItems drains it.
     */
    private Queue<Integer> itemResetQueue;

    /**
     * For each adapter position, a map from ItemTouchHelper.LEFT or RIGHT to that side's buttons;
     * entries are only added in onChildDraw.
     */
    private SparseArray<Map<Integer, List<SwipeButton>>> buttonBuffer;

    protected SwipeHelper(Context context, RecyclerView recyclerView, int buttonWidth, int swipeDirections) {
        // "0" is the drag direction, so dragging is disabled.
        super(0, swipeDirections);
        this.recyclerView = recyclerView;
        this.buttonWidth = buttonWidth;
        this.buttonList = new ArrayList<>();
        buttonBuffer = new SparseArray<>();
        this.gestureDetector = createGestureDetector(context);

        // Setting the listener before the queue exists causes no problem, because the listener
        // returns early while swipePosition is still -1.
        this.recyclerView.setOnTouchListener(createRecyclerViewTouchListener());

        itemResetQueue = createQueue();

        // Registers this callback, so ItemTouchHelper starts calling onSwiped, onChildDraw and the
        // threshold methods.
        attachSwipeToRecyclerView();
    }

    private void attachSwipeToRecyclerView() {
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The event coordinates are relative to the RecyclerView, the same space as the
                // rectangles recorded in onChildDraw; the first button whose region contains the
                // tap handles it.
                for(SwipeButton button : buttonList) {
                    if(button.onClick(e.getX(), e.getY())) break;
                }
                return true;
            }
        });
    }

    private View.OnTouchListener createRecyclerViewTouchListener() {

        return (View view, MotionEvent motionEvent) -> {
            if(swipePosition < 0) return false;
            RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipePosition);
            // The open row may be off screen, with no bound holder; then the touch passes through
            // untouched.
            if(swipedViewHolder == null) return false;
            // This is the view of the swiped item
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);
            // Raw screen coordinates of the touch
            Point touchPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());

            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                // Only the vertical range is tested, so any touch at the open row's height goes to
                // the buttons, and any other touch closes the row.
                if(rect.top < touchPoint.y && rect.bottom > touchPoint.y) {
                    gestureDetector.onTouchEvent(motionEvent);
                    view.performClick();
                }
                else {
                    itemResetQueue.add(swipePosition);
                    swipePosition = -1;
                    resetSwipedItems();
                }
            }

            // Returning false lets the RecyclerView and ItemTouchHelper still handle every touch
            // normally.
            return false;
        };
    }

    private Queue<Integer> createQueue() {

        // Duplicate positions are dropped, so a row queued twice is notified once.
        return new LinkedList<Integer>() {
            @Override
            public boolean add(Integer item) {
                if(contains(item))
                    return false;
                return super.add(item);
            }
        };
    }

    private synchronized void resetSwipedItems() {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter the queue is left intact for a later call.
        if(adapter == null) return;

        while(!itemResetQueue.isEmpty()) {
            int position = itemResetQueue.poll();
            // A -1 entry, queued by onSwiped when no row was open before, is skipped.
            if(position > -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();

        // The previously open row, if different, is queued to be redrawn at rest.
        if(swipePosition != position) {
            itemResetQueue.add(swipePosition);
        }

        swipePosition = position;

        // Buttons exist only if onChildDraw already buffered this position; otherwise no buttons
        // receive taps.
        if(buttonBuffer.indexOfKey(swipePosition) >= 0) {
            buttonList = getButtons(swipePosition, direction);
        }
        else {
            buttonList.clear();
        }

        // 2 buttons of 150 px on a 1000 px row give 0.2 * 2 * 150 / 1000 = 0.06. With no buttons
        // the result is 0.
        swipeThreshold = SWIPE_THRESHOLD * buttonList.size() * buttonWidth / viewHolder.itemView.getWidth();
        // Redraws the previous row now that the new one is open.
        resetSwipedItems();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper treats a release past this fraction of the row width as a completed
        // swipe.
        return swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return SWIPE_ESCAPE_VELOCITY * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return SWIPE_VELOCITY_THRESHOLD * defaultValue;
    }

    /**
     * Disables swiping for the items that allowSwipe rejects.
     * */
    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 means no direction is allowed, so the row cannot be swiped.
        if(allowSwipe(viewHolder))
        {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Paints the swipe buttons of the item behind it while it is being swiped,
     * creating and buffering the buttons on the first swipe of a position.
     * */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        // A holder without an adapter position clears the open position, so its buttons stop
        // taking taps; super is not called, so the row is not moved on this frame.
        if(pos < 0) {
            swipePosition = pos;
            return;
        }

        // Buttons are drawn only while swiping, not for idle or drag states.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Negative dX means a swipe to the left
            int swipeDirection;
            if(dX < 0) {
                swipeDirection = ItemTouchHelper.LEFT;
            }
            else {
                swipeDirection = ItemTouchHelper.RIGHT;
            }
            List<SwipeButton> buffer;
            // First swipe of this position: the subclass fills swipeButtons, stored for RIGHT, and
            // leftButtons, stored for LEFT; then the list for the current direction is drawn.
            if(buttonBuffer.indexOfKey(pos) < 0) {
                buffer = new ArrayList<>();
                List<SwipeButton> leftButtons = new ArrayList<>();
                instantiateSwipeButton(viewHolder,buffer,leftButtons);
                Map<Integer, List<SwipeButton>> mapButtons = new HashMap<>();
                mapButtons.put(ItemTouchHelper.LEFT, leftButtons);
                mapButtons.put(ItemTouchHelper.RIGHT, buffer);
                buttonBuffer.put(pos,  mapButtons);
                if(swipeDirection == ItemTouchHelper.LEFT) {
                    buffer = leftButtons;
                }
            }
            else {
                buffer = getButtons(pos, swipeDirection);
            }
            View itemView = viewHolder.itemView;
            // Scales the offset to the button strip. With 2 buttons of 200 px on a 1000 px row, a
            // full -1000 px swipe gives 2 * -1000 * 200 / 1000 = -400, the total button width. An
            // empty list gives 0.
            dX = (buffer.size() * dX * buttonWidth)/ itemView.getWidth();
            drawButton(c, itemView, buffer, pos, dX, swipeDirection);
        }
        // Passing the scaled dX moves the row only as far as the drawn buttons, leaving them
        // exposed.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public abstract boolean allowSwipe(RecyclerView.ViewHolder viewHolder);

    /**
     * Called once per position; fills the buttons shown for right swipes and left swipes.
     */
    public abstract void instantiateSwipeButton(
            RecyclerView.ViewHolder viewHolder, List<SwipeButton> swipeButtons,
            List<SwipeButton> leftButtons);

    /**
     * Splits |dX| evenly among the buttons. For a left swipe with dX -200 and 2 buttons, the first
     * button gets [right-100, right] and the second [right-200, right-100]. A right swipe fills in
     * from the left edge instead. Each onDraw records its rectangle and position for taps.
     */
    private void drawButton(Canvas c, View itemView, List<SwipeButton> buffer, int position, float dX, int swipeDirection) {

        // Handle drawing for the swipe left direction
        if(swipeDirection == ItemTouchHelper.LEFT) {

            float right = itemView.getRight();
            float width = -1 * dX / buffer.size();

            for(SwipeButton button : buffer) {
                float left = right - width;
                // Draw button needs the coordinates of the rectangle we're gonna draw
                button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), position);
                right = left;
            }
        }
        // Handle drawing for the swipe right direction
        else if(swipeDirection == ItemTouchHelper.RIGHT){

            float left = itemView.getLeft();
            float width = dX / buffer.size();

            for(SwipeButton button : buffer) {
                float right = left + width;
                // Draw button needs the coordinates of the rectangle we're gonna draw
                button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), position);
                left = right;
            }

        }
    }

    /**
     * Returns an empty list for positions that have not been drawn yet.
     */
    private List<SwipeButton> getButtons(int pos, int swipeDirection) {
        if(buttonBuffer.indexOfKey(pos) >= 0) {
            return buttonBuffer.get(pos).get(swipeDirection);
        }
        else {
            return new ArrayList<>();
        }
    }
}
