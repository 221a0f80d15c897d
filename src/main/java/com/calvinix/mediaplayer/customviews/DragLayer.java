/*
 * Hosts a draggable handle view inside a LinearLayout and turns touch gestures on it into drops
 * onto target views. Touch events reach DragAreaTouchListener, either directly on this layout or
 * through onHandleTouch. On down it records start coordinates and picks a renderer through the
 * callback; on move it shrinks the handle with the finger's Y position, repositions it and
 * highlights any drop or overflow target it overlaps; on up it drops on an overlapped target,
 * flies the handle to a renderer after an upward fling, or animates it back to its start. After
 * either fly-out animation, the handle is removed and the callback's onDissMiss runs, and the
 * dissMissing flag makes the listener ignore touches until then. A pair of handlers separately
 * drives a repeating renderer-switch timer.
 */
package com.calvinix.mediaplayer.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.ZTVDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends LinearLayout only to host the handle and targets; all drag state lives in fields here
 * and is mutated from the touch listener, animation callbacks and handler runnables, all on the
 * thread that created the view.
 */
public class DragLayer  extends LinearLayout {

    private static final int ANIMATION_DURATION = 800;

    /**
     * Obtained by casting the application context in each constructor, so the app's Application
     * class must be MediaPlayerApplication or construction throws ClassCastException.
     */
    MediaPlayerApplication mApp;
    Context context;

    public DragLayer(Context context) {
        super(context);
        this.context = context;
        mApp = (MediaPlayerApplication) context.getApplicationContext();


    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mApp = (MediaPlayerApplication) context.getApplicationContext();
        // Only the XML-inflation constructors read styled attributes; the single-argument
        // constructor has no AttributeSet to read.
        applyAttrs(context, attrs);

    }
    @SuppressLint("NewApi")
    public DragLayer(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mApp = (MediaPlayerApplication) context.getApplicationContext();
        applyAttrs(context, attrs);
    }

    /**
     * Implemented by the owning screen; the touch and drop code asks it for the renderer list and
     * readiness, pushes the chosen index back through setSelection, and reports the end of a
     * dismissal through onDissMiss.
     */
    public interface DragLayerCallback {
        void onSwitchRenderers(boolean toRight);

        ArrayList<ZTVDevice> getDevices();

        void setSelection(int selectedDeviceIndex);

        boolean isRendererReady();

        void notifyRenderers();

        void onDissMiss();
    }

    /**
     * Sets the full-size handle dimensions and the shrunken target size used by updateDragPosition
     * and the fly-out animations; it must be called before a drag starts, because those
     * computations divide by handleHeight, handleW and the height difference.
     */
    public void setHandleDimensions(int handleWidth, int handleHeight, int toWidth, int toHeight) {
        this.handleWidth = handleWidth;
        this.handleHeight = handleHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    /**
     * Offset of the current touch from the down position in raw screen pixels, refreshed on every
     * move event.
     */
    private int mXDelta;
    private int mYDelta;
    private int mXStart;
    private int mYStart;
    private int toWidth;
    private int toHeight;
    private Point startingPoint;
    /**
     * Handle's X and Y captured at ACTION_DOWN; every later translation is measured from this
     * fixed origin rather than the handle's current position.
     */
    private float mHandleStartX;
    private float mHandleStartY;
    /**
     * Latest handle size set by updateDragPosition; it stays at its previous value when a move
     * leaves the size unchanged.
     */
    private float mHandleNewW;
    private float mHandleNewH;
    private float mXDiff;
    private float mYDiff;
    private int handleHeight;
    private int handleWidth;
    private DragAreaTouchListener dragAreaTouchListener;
    /**
     * Both handlers use the Looper of the thread that constructs the view, so the switch and
     * restart runnables run on that thread.
     */
    Handler redererSwichHandler = new Handler();
    Handler redererRestartHandler = new Handler();
    /**
     * True from the moment a switch is scheduled until the restart runnable fires or the callbacks
     * are removed; while it is true, startRedererSwitchCount does not schedule again.
     */
    private boolean isRedererSwichHandlerRunning = false;
    private DragLayerCallback dragLayerCallback;
    private BaseFragment baseFragment;

    public void setDragLayerCallback(DragLayerCallback dragLayerCallback) {
        this.dragLayerCallback = dragLayerCallback;
    }

    /**
     * @return the dropListener
     */
    public DropListener getDropListener() {
        return dropListener;
    }

    /**
     * @param dropListener the dropListener to set
     */
    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The view to be used as the drag handle.
     */
    protected View dragHandle;

    /**
     * Allows you to attach an optional listener for when a drag is dropped.
     */
    protected DropListener dropListener;

    /**
     * The list of potential targets that the drag handle can be dropped onto.
     */
    protected List<View> dropTargets = new ArrayList<View>();

    /**
     * Secondary targets that are only highlighted while hovered; a drop never lands on them.
     */
    protected List<View> overflowTargets = new ArrayList<View>();

    /**
     * Flag indicating whether or not a drag is currently in progress.
     */
    protected boolean dragging = false;

    /**
     * The pointer ID being used to manage the drag.  We need to make sure that
     * we react only to the appropriate pointer on the layout.
     */
    protected int pointerId;

    /**
     * Holds the currently selected target (from a collision detection).
     * A negative value means no drop target is selected.
     */
    protected int selectedDropTargetIndex = -1;
    /**
     * Index into overflowTargets of the highlighted overflow view, or -1 when none is highlighted.
     */
    protected int selectedOverfowTargetIndex = -1;

    /**
     * Holds the lastSelected target (from a collision detection).
     */
    protected int lastSelectedDropTargetIndex = -1;

    /**
     * Index of the last target landed on, either by a direct drop or by the fling animation.
     */
    protected int lastDroppedIndex = -1;

    /**
     * Controls whether you can drag across the x axis of the layout.
     */
    protected boolean allowHorizontalDrag = true;
    /**
     * Controls whether you can drag across the y axis of the layout.
     */
    protected boolean allowVerticalDrag = true;

    /**
     * isTablet may be used to adjust or rearrange the layout of the parent if you
     * are optimizing for a tablet device.
     *
     */

    protected boolean isTablet = false;
    /**
     * Set when a return or fly-out animation starts and cleared just before onDissMiss is called;
     * while true, onTouch ignores all events but still consumes them.
     */
    private boolean dissMissing = false;
    /**
     * Drop target that was selected when the current switch timer started; -2 marks that no timer
     * is active.
     */
    private int oldDropTarget = -2;


    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public View getDragHandle() {
        return dragHandle;
    }

    /**
     * Replaces the handle, records the point the return animation heads back to, and installs a
     * fresh touch listener on this layout, discarding any previous one.
     */
    public void setDragHandle(View dragHandle, Point startingPoint) {
        animationStarted = false;
        this.dragHandle = dragHandle;
        this.startingPoint = startingPoint;
        setupDragHandle();
    }

    public List<View> getDropTargets() {
        return dropTargets;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * are seen by collision checks and selection.
     */
    public void setDropTargets(List<View> dropTargets, BaseFragment baseFragment) {
        this.dropTargets = dropTargets;
        this.baseFragment = baseFragment;
    }

    public void addDropTarget(View target) {
        if (dropTargets == null)
            dropTargets = new ArrayList<View>();
        dropTargets.add(target);
    }

    /**
     * Replaces the overflow list contents with the given views; calling it with no arguments
     * leaves the list empty.
     */
    public void addOverflowTargets(View ... target) {
        overflowTargets.clear();
        overflowTargets.addAll(Arrays.asList(target));

    }

    public boolean isAllowHorizontalDrag() {
        return allowHorizontalDrag;
    }

    public void setAllowHorizontalDrag(boolean allowHorizontalDrag) {
        this.allowHorizontalDrag = allowHorizontalDrag;
    }

    public boolean isAllowVerticalDrag() {
        return allowVerticalDrag;
    }

    public void setAllowVerticalDrag(boolean allowVerticalDrag) {
        this.allowVerticalDrag = allowVerticalDrag;
    }


    /**
     * Override to parse any custom attributes your interested in capturing
     *
     * @param context context
     * @param attrs   attrs
     */
    protected void applyAttrs(Context context, AttributeSet attrs) {
        // The array is obtained and recycled without reading any value; recycling returns it to
        // the framework's pool, and the array must not be touched after recycle.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DragLayer,
                0, 0
        );
        a.recycle();
    }

    /**
     * Attaches the drag touch handler to this layout.
     * Called when a new drag handle is set.
     */
    protected void setupDragHandle() {
        // A new listener is created on every handle change, so no touch state carried over in a
        // previous listener survives.
        dragAreaTouchListener = new DragAreaTouchListener();
        this.setOnTouchListener(dragAreaTouchListener);
    }

    /**
     * Lets the handle forward its own touch events into the same state machine; the events are
     * ignored until setDragHandle has installed the listener.
     */
    public void onHandleTouch(MotionEvent event) {
        if (dragAreaTouchListener != null)
            dragAreaTouchListener.onTouch(dragHandle, event);
    }

    /**
     * Places the handle the same way ACTION_MOVE does, but only along axes that are enabled, using
     * the size last set by updateDragPosition.
     */
    @SuppressLint("NewApi")
    protected void updateHandlePosition(MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        // The reference point is the horizontal centre and the bottom edge of the resized handle
        // at its starting position.
        float xNPos = mHandleStartX + mHandleNewW / 2;
        float yNPos = mHandleStartY + mHandleNewH;
        // Substituting mXDiff into the translation below reduces it to X minus xNPos, so the
        // handle's centre-bottom point follows the finger; for example, start X 100, new width 80
        // and touch X 300 give a translation of 160.
        mXDiff = mXStart - xNPos;
        mYDiff = mYStart - yNPos;
        if (allowHorizontalDrag) {
            ViewHelper.setTranslationX(dragHandle, X - (mXStart - mXDiff));
        }
        if (allowVerticalDrag) {
            ViewHelper.setTranslationY(dragHandle, Y - (mYStart - mYDiff));
        }
    }

    /**
     * Override to do anything necessary when we begin a drag operation.
     *
     * @param event MotionEvent
     */
    protected void onActionDown(View v, MotionEvent event) {
        // A drag starts only on a down that lands inside the handle's on-screen bounds and only if
        // no drag is already running.
        if (!dragging && isDragHandleTouch(event)) {
            // Local Y of the down event; updateDragPosition uses it to scale how fast the handle
            // grows with later raw Y values.
            dragStartY = event.getY();
            // The first pointer's id; later move and up events are accepted only when their first
            // pointer has this same id.
            pointerId = event.getPointerId(0);
            updateDragPosition(event);
            dragging = true;
        }
    }

    float dragStartY = 0.f;
    private boolean animationStarted = false;
    private boolean animationCompleted = false;
    float yVelocity = 0.0f;

    /**
     * Override to do anything necessary when we end a drag operation.
     *
     * @param event MotionEvent
     */
    protected void onActionUp(View v, MotionEvent event) {
        Log.d("", "on Action up.. :  ie animations will starts now");
        // An up from another pointer, or one arriving without an active drag, does nothing here.
        if (dragging && event.getPointerId(0) == pointerId) {
            updateDragPosition(event);
            dragging = false;
            // Collision is checked after the final resize, so the handle's size at release
            // determines whether it overlaps a target.
            int idx = findDropTargetIndexUnderDragHandle();
            if (idx >= 0) {
                selectDropTarget(idx);
                snapDragHandleToDropTarget(idx);
                lastDroppedIndex = idx;
                if (dropListener != null) {
                    dropListener.onDrop(idx, dropTargets.get(idx));
                }
            } else {
                deselectDropTarget();
                removeRedererSwitchCallbacks();
                // yVelocity is in pixels per second, because ACTION_MOVE computes it over 1000 ms;
                // a negative value is upward movement, so only an upward fling faster than 100
                // px/s sends the handle to a renderer.
                if (yVelocity < -100.0f) {
                    if (dragLayerCallback != null && dragLayerCallback.isRendererReady()) {
                        int selectedDeviceIndex = -1;
                        // Renderer choice: none when the list is empty, the only one when there is
                        // one, and the device manager's selected device when several exist in
                        // EXTERNAL mode; several devices in any other mode leave -1, so the handle
                        // returns to its start.
                        if (dragLayerCallback.getDevices().size() == 0) {
                            selectedDeviceIndex = -1;
                        } else if (dragLayerCallback.getDevices().size() == 1) {
                            selectedDeviceIndex = 0;
                        } else if (dragLayerCallback.getDevices().size() > 1 && mApp.getDeviceMode() == DeviceMode.EXTERNAL) {
                            selectedDeviceIndex = getSelectedRendererIndex(dragLayerCallback.getDevices());
                        }
                        if (selectedDeviceIndex != -1) {
                            dragLayerCallback.setSelection(selectedDeviceIndex);
                            // The renderer index is used as an index into dropTargets, so renderer
                            // order and target order must match; a null point, for instance from
                            // an index out of range, sends the handle home instead.
                            Point point = targetPosition(selectedDeviceIndex);
                            if (point != null) {
                                isDroped = true;
                                moveToRenderer(event, selectedDeviceIndex, point);
                            }
                            else {
                                moveToStartingPoint();
                            }
                        }  else {
                            moveToStartingPoint();
                        }
                    }
                    else {
                        moveToStartingPoint();
                    }
                } else {
                    moveToStartingPoint();
                }
            }

        }
    }

    /**
     * Returns -1 when the device manager has no selection, the index of the first entry whose uuid
     * equals the selected one, and 0 when no entry matches; null entries in the list are skipped.
     */
    private int getSelectedRendererIndex(ArrayList<ZTVDevice> devices) {
        ZTVDevice selectedDevice = mApp.deviceManager.selectedDevice;
        if (selectedDevice != null) {
            int index = 0;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null) {
                    if (devices.get(i).uuid.equals(selectedDevice.uuid)) {
                        index = i;

                        break;
                    }
                }
            }
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Animates the handle for 900 ms back to startingPoint while restoring its full size and
     * fading it to fully transparent, then removes it from the layout.
     */
    private void moveToStartingPoint() {
        dissMissing = true;

        float currentX = dragHandle.getX();
        float currentY = dragHandle.getY();
        float handleW = dragHandle.getWidth();
        float handleH = dragHandle.getHeight();
        // Distances are measured from the handle's current layout position, which already includes
        // any translation from dragging.
        float amountToMoveRight = startingPoint.x - currentX ;
        float amountToMoveDown = startingPoint.y - currentY;

        // Stops any running animation first, so the new set starts from the handle's current
        // state.
        dragHandle.clearAnimation();

        // Passing true makes the child animations share the set's interpolator.
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(true);
        as.setDuration(900);


        TranslateAnimation translateAnimation = new TranslateAnimation(0, amountToMoveRight, 0, amountToMoveDown);
        translateAnimation.setDuration(900);
        translateAnimation.setFillAfter(true);

        Animation resizeAnimation = new ResizeAnimation(dragHandle, handleW, handleH, handleWidth, handleHeight);
        resizeAnimation.setFillAfter(true);
        resizeAnimation.setDuration(900);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(900);

        as.addAnimation(translateAnimation);
        as.addAnimation(resizeAnimation);
        as.addAnimation(alphaAnimation);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationCompleted = true;
                animationStarted = false;
                // The 50 ms delay posts removal after the end callback finishes; when no callback
                // is set, the handle stays attached and dissMissing stays true, so touches remain
                // ignored.
                dragHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragLayerCallback != null) {
                            removeView(dragHandle);
                            dissMissing = false;
                            dragLayerCallback.onDissMiss();
                        }
                    }
                }, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dragHandle.startAnimation(as);

    }

    /**
     * Flies the handle to the renderer target's centre over 900 ms, shrinking it to toWidth by
     * toHeight, then marks the target as dropped on and removes the handle, like a normal drop
     * followed by a dismissal.
     */
    private void moveToRenderer(MotionEvent event, final int selectedDeviceIndex, Point point) {
        dissMissing = true;

        float currentX = dragHandle.getX();
        float currentY = dragHandle.getY();
        float handleW = dragHandle.getWidth();
        float handleH = dragHandle.getHeight();
        float amountToMoveRight = point.x - currentX;
        float amountToMoveDown = point.y - currentY;

       dragHandle.clearAnimation();
        // Jelly Bean and later use ViewPropertyAnimator, which scales about the view's pivot;
        // older versions fall back to view animations that resize the layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            // Scaling about the default centre pivot moves the left edge inward by half the width
            // lost, so that amount is subtracted; for example, width 200 to 100 with 300 px to
            // travel gives 300 minus 50, so the shrunk handle's left edge ends at point.x.
            float xDelta = amountToMoveRight - (handleW - toWidth)/2;
            float yDelta = amountToMoveDown - (handleH - toHeight)/2;
            // The scale factors are ratios of the target size to the current size, so handleW and
            // handleH must be non-zero.
            dragHandle.animate()
                    .scaleX(toWidth/handleW)
                    .scaleY(toHeight/handleH)
                    .translationYBy(yDelta)
                    .translationXBy(xDelta)
                    .withLayer()
                    .setDuration(900)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animationCompleted = true;
                            animationStarted = false;
                            // The target is selected and snapped only after the motion ends;
                            // dropListener gets a null view here, unlike a direct drop, which
                            // passes the target view.
                            selectDropTarget(selectedDeviceIndex);
                            snapDragHandleToDropTarget(selectedDeviceIndex);
                            lastDroppedIndex = selectedDeviceIndex;
                            if (dropListener != null) {
                                dropListener.onDrop(selectedDeviceIndex, null);
                            }
                            dragHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dragLayerCallback != null) {
                                        isDroped = false;
                                        removeView(dragHandle);
                                        dissMissing = false;
                                        dragLayerCallback.onDissMiss();
                                    }
                                }
                            }, 50);
                        }
                    }).start();
        } else {
            AnimationSet as = new AnimationSet(true);
            as.setFillAfter(true);
            as.setDuration(900);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, amountToMoveRight, 0, amountToMoveDown);
            translateAnimation.setDuration(900);
            translateAnimation.setFillAfter(true);


            Animation resizeAnimation = new ResizeAnimation(dragHandle, handleW, handleH, toWidth, toHeight);
            resizeAnimation.setFillAfter(true);
            resizeAnimation.setDuration(900);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(900);

            as.addAnimation(translateAnimation);
            as.addAnimation(resizeAnimation);

            // Completion is driven by the translate animation's end callback, which cancels the
            // whole set before selecting the target.
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dragHandle.setLayerType(View.LAYER_TYPE_NONE, null);
                    as.cancel();
                    animationCompleted = true;
                    animationStarted = false;
                    selectDropTarget(selectedDeviceIndex);
                    snapDragHandleToDropTarget(selectedDeviceIndex);
                    lastDroppedIndex = selectedDeviceIndex;
                    if (dropListener != null) {
                        dropListener.onDrop(selectedDeviceIndex, null);
                    }
                    dragHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragLayerCallback != null) {
                                isDroped = false;
                                removeView(dragHandle);
                                dissMissing = false;
                                dragLayerCallback.onDissMiss();
                            }
                        }
                    }, 50);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            dragHandle.startAnimation(as);
        }
    }

    /**
     * Override to do anything necessary when we continue a drag operation.
     *
     * @param event MotionEvent
     */
    protected void onActionMove(View v, MotionEvent event) {
        // Moves are handled only during a drag started on the handle and only from the pointer
        // recorded at the down event.
        if (dragging && event.getPointerId(0) == pointerId) {
            updateDragPosition(event);
            // Drop and overflow highlights are updated independently, so the handle can highlight
            // one of each at once.
            int idx = findDropTargetIndexUnderDragHandle();
            if (idx >= 0) {
                selectDropTarget(idx);
            } else {
                deselectDropTarget();
            }

            idx = findOverFlowTargetIndexUnderDragHandle();
            if (idx >= 0) {
                selectOverFlowTarget(idx);
            } else {
                deselectOverflowTarget();
            }

        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Grows the handle linearly with the raw Y position, up to its full height, keeping its aspect
     * ratio. Example: handleHeight 300, toHeight 100 and dragStartY 100 give diff 200 and yRatio
     * 1.0; raw Y 150 then gives height 250, and with handleWidth 240 the width is 200. Raw Y 250
     * would give 350, above the cap, so the size is left unchanged.
     */
    protected void updateDragPosition(MotionEvent event) {
        double diff = handleHeight - toHeight;
        double yRatio = (dragStartY + toHeight) / diff;
        double newHeight = toHeight + event.getRawY() / yRatio;
        if (newHeight < handleHeight || newHeight == handleHeight) {
            double doubWidth = (double) handleWidth / (double) handleHeight;
            // Width is the handle's full-size aspect ratio times the new height, rounded, and then
            // cast to int when stored.
            float newWidth = (int) Math.round(doubWidth * newHeight);
            ViewGroup.LayoutParams p = dragHandle.getLayoutParams();
            p.height = (int) newHeight;
            p.width = (int) newWidth;
            mHandleNewW = newWidth;
            mHandleNewH = (float) newHeight;
            dragHandle.setLayoutParams(p);
        }
    }

    /**
     * Move the view (dragHandle) on the x or y axis by updating it's x and y position.
     *
     * @param event MotionEvent
     */
    @SuppressLint("NewApi")
    protected void updateViewPosition(MotionEvent event) {
        if (allowHorizontalDrag) {
            float candidateX = event.getRawX() - dragHandle.getWidth() / 2;
            if (candidateX > 0 && (candidateX + dragHandle.getWidth() < this.getWidth())) {
                // only allow drag where it's within the view
                dragHandle.setTranslationX(candidateX);

            }
        }
        if (allowVerticalDrag) {
            float candidateY = event.getRawY() - dragHandle.getHeight() / 2;
            if (candidateY > 0 && (candidateY + dragHandle.getHeight() < this.getHeight())) {
                // only allow drag where it's within the view
                dragHandle.setTranslationY(candidateY);
            }
        }

    }



    /**
     * Snap the drag handle position to the selected drop target position by centering the
     * drag handle on the selected target.
     *
     * @param dropTargetIndex The index of the drop target to snap to.
     */
    @SuppressLint("NewApi")
    protected void snapDragHandleToDropTarget(int dropTargetIndex) {
        // A negative index means nothing to snap to, so the handle stays where it is.
        if (dropTargetIndex > -1) {
            View dropTarget = dropTargets.get(dropTargetIndex);
            // getWidth() / 2 is integer division, so an odd width such as 61 gives 30. Example:
            // target at x 100 with width 60 has its centre at 130, and a 40 px handle is placed at
            // x 110.
            float xCenter = dropTarget.getX() + dropTarget.getWidth() / 2;
            float yCenter = dropTarget.getY() + dropTarget.getHeight() / 2;
            float xOffset = dragHandle.getWidth() / 2;
            float yOffset = dragHandle.getHeight() / 2;
            float x = xCenter - xOffset;
            float y = yCenter - yOffset;
            dragHandle.setX(x);
            dragHandle.setY(y);
        }
    }


    /**
     * Returns the rounded centre of the given target in the parent's coordinates, or null for a
     * negative index or when any exception is thrown, such as an index out of range.
     */
    public Point targetPosition(int dropTargetIndex) {
        Point p = null;
        if (dropTargetIndex > -1) {
            try {
                View dropTarget = dropTargets.get(dropTargetIndex);
                Log.d("", "on Action up  target x " + dropTarget.getX() + " ty = " + dropTarget.getY() + "  w " + dropTarget.getWidth() + " " + dropTarget.getHeight());

                float xCenter = dropTarget.getX() + dropTarget.getWidth() / 2;
                float yCenter = dropTarget.getY() + dropTarget.getHeight() / 2;
                float xOffset = dragHandle.getWidth() / 2;
                float yOffset = dragHandle.getHeight() / 2;
                float x = xCenter - xOffset;
                float y = yCenter - yOffset;
                p = new Point();
                p.x = Math.round(xCenter);
                p.y = Math.round(yCenter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return p;
    }

    /**
     * Check to see if you've touched the drag handle.
     *
     * @param event MotionEvent
     * @return True if you've touched the drag handle.
     */
    protected boolean isDragHandleTouch(MotionEvent event) {
        // Raw coordinates are screen-absolute, matching the screen location that isPointInView
        // compares them against.
        Point point = new Point(new Float(event.getRawX()).intValue(), new Float(event.getRawY()).intValue());
        return isPointInView(point, dragHandle);
    }

    /**
     * Return the index of any drop target that the drag handle is touching
     *
     * @return The index of the drop target that the drag handle is touching
     */
    protected int findDropTargetIndexUnderDragHandle() {
        // Returns the first overlapping target in list order, so when targets overlap each other
        // the one listed earlier wins.
        int ret = -1;
        for (int i = 0; i < dropTargets.size(); i++) {
            if (isCollision(dragHandle, dropTargets.get(i))) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Return the index of any overflow target that the drag handle is touching
     *
     * @return The index of the overflow target that the drag handle is touching
     */
    protected int findOverFlowTargetIndexUnderDragHandle() {
        int ret = -1;
        for (int i = 0; i < overflowTargets.size(); i++) {
            if (isCollision(dragHandle, overflowTargets.get(i))) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Check to see if a {@link Point} is located within the bounds of a view
     *
     * @param point The {@link Point}
     * @param view  The view
     * @return True if the point is within the bounds of the view.
     */
    protected boolean isPointInView(Point point, View view) {
        // An INVISIBLE or GONE view never counts as touched; for a visible view the bounds check
        // includes its edges.
        boolean ret = false;
        if (view.getVisibility() == VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];

            // point is inside view bounds
            ret = point.x >= viewX &&
                    point.x <= (viewX + view.getWidth()) &&
                    point.y >= viewY &&
                    point.y <= (viewY + view.getHeight());
        }
        return ret;
    }


    /**
     * Check whether any part of two views intersect with one another.
     */
    @SuppressLint("NewApi")
    protected boolean isCollision(View dragView, View targetView) {
        // Uses parent-relative X and Y including translation, so both views must share a parent
        // for the comparison to be meaningful; views that only touch at an edge count as
        // colliding.
        return !((dragView.getY() + dragView.getHeight() < targetView.getY()) ||
                (dragView.getY() > targetView.getY() + targetView.getHeight()) ||
                (dragView.getX() > targetView.getX() + targetView.getWidth()) ||
                (dragView.getX() + dragView.getWidth() < targetView.getX()));
    }

    /**
     * Set the state of a drop target to be selected.
     *
     * @param index The index of the drop target to select.
     */
    protected void selectDropTarget(int index) {
        // Does nothing for a negative index or when the index is already selected, so the previous
        // target is cleared only when the selection actually changes.
        if (index > -1 && selectedDropTargetIndex != index) {
            deselectDropTarget();
            selectedDropTargetIndex = index;
            dropTargets.get(selectedDropTargetIndex).setSelected(true);
        }
    }

    protected void selectOverFlowTarget(int index) {

        // Unlike drop targets, the same index is set selected again on every move while hovered.
        if (index > -1) {
            if (selectedOverfowTargetIndex != index)
                deselectOverflowTarget();
            selectedOverfowTargetIndex = index;
            overflowTargets.get(selectedOverfowTargetIndex).setSelected(true);
        }
    }

    /**
     * Deselect over flow target - if a user has just dropped over the overflow target, then
     * we need to programatically turn off the selection of that target.
     */
    protected void deselectOverflowTarget() {

        // If the index no longer fits the list, the exception is swallowed and the stale index is
        // kept.
        if (selectedOverfowTargetIndex > -1 && overflowTargets.size() > 0) {
            try {
                // Exception may occur if the user is dragging and then changes some of the
                // drag metadata (such as the list of drop targets) and then completes an action.
                overflowTargets.get(selectedOverfowTargetIndex).setSelected(false);
                selectedOverfowTargetIndex = -1;
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Deselect drop targets - if a user has just dropped on a target, then we need
     * to programatically turn off the selection of that target.
     */

    protected void deselectDropTarget() {
        // On success, the cleared index is saved as lastSelectedDropTargetIndex before the
        // selection is reset to -1.
        if (selectedDropTargetIndex > -1 && dropTargets.size() > 0) {
            try {
                // Exception may occur if the user is dragging and then changes some of the
                // drag metadata (such as the list of drop targets) and then completes an action.
                dropTargets.get(selectedDropTargetIndex).setSelected(false);
                lastSelectedDropTargetIndex = selectedDropTargetIndex;
                selectedDropTargetIndex = -1;
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Reversing direction cancels the pending cycle first, so a new one can start in the new
     * direction.
     */
    public void startRedererSwitchCount(boolean toRight) {
        if (redererToRight != toRight)
            removeRedererSwitchCallbacks();
        if (!isRedererSwichHandlerRunning) {
            redererToRight = toRight;
            oldDropTarget = selectedDropTargetIndex;
            isRedererSwichHandlerRunning = true;
            // Clears stale posts before scheduling; when DragController reports not visible
            // nothing is posted, but the running flag stays set until
            // removeRedererSwitchCallbacks.
            redererSwichHandler.removeCallbacks(rendererSwitchRunnable);
            redererRestartHandler.removeCallbacks(rendererRestartRunnable);
            if (DragController.get(context).isVisible())
                redererSwichHandler.postDelayed(rendererSwitchRunnable, 200);
        }
    }

    boolean redererToRight = false;

    /**
     * The callback switches renderers, then a restart is posted for 1000 ms later; with the 200 ms
     * start delay, this repeats about every 1.2 s while the timer stays active.
     */
    private void switchTargets() {
        if (dragLayerCallback != null) {
            dragLayerCallback.onSwitchRenderers(redererToRight);
            redererRestartHandler.postDelayed(rendererRestartRunnable, 1000);
        }

    }

    Runnable rendererSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("RendSw", "switchTargets() ");
            switchTargets();
        }
    };

    /**
     * Clears the running flag before calling startRedererSwitchCount, so that call is able to
     * schedule the next switch in the same direction.
     */
    Runnable rendererRestartRunnable = new Runnable() {
        @Override
        public void run() {
            isRedererSwichHandlerRunning = false;
            startRedererSwitchCount(redererToRight);
        }
    };

    /**
     * Cancels any pending renderer switch and restart callbacks and resets the switch state.
     */
    public void removeRedererSwitchCallbacks() {

        // Also called on a drop that misses every target, so a pending switch cannot fire after
        // release.
        redererSwichHandler.removeCallbacks(rendererSwitchRunnable);
        redererRestartHandler.removeCallbacks(rendererRestartRunnable);
        isRedererSwichHandlerRunning = false;
        oldDropTarget = -2;
    }

    public interface DropListener {
        void onDrop(int dropTargetIndex, View dropTarget);
    }

    /**
     * Always returns true, so this layout consumes every event it receives, including those
     * ignored while dissMissing is set.
     */
    protected class DragAreaTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            if (!dissMissing)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Unlike onActionUp, several devices outside EXTERNAL mode default to
                        // index 0 here; dragLayerCallback is used without a null check, so it must
                        // be set before the first touch.
                        int selectedDeviceIndex = dragLayerCallback.getDevices().size() == 0 ? -1 : 0;
                        if (dragLayerCallback.getDevices().size() == 1) {
                            selectedDeviceIndex = 0;
                        } else if (dragLayerCallback.getDevices().size() > 1 && mApp.getDeviceMode() == DeviceMode.EXTERNAL) {
                            selectedDeviceIndex = getSelectedRendererIndex(dragLayerCallback.getDevices());
                        }
                        if (selectedDeviceIndex != -1) {
                            Log.v("SelectedRenderer", "SelectedRenderer : " + selectedDeviceIndex);
                            dragLayerCallback.setSelection(selectedDeviceIndex);
                        }
                        // Start coordinates are raw screen positions; later translations are
                        // measured from these values and from the handle's position captured here.
                        mXStart = X;
						mYStart = Y;
                        mHandleStartX = dragHandle.getX();
                        mHandleStartY = dragHandle.getY();


                        float xPos = mHandleStartX + dragHandle.getWidth() / 2;
                        float yPos = mHandleStartY + dragHandle.getHeight() / 2;
                        mXDiff = mXStart - xPos;
                        mYDiff = mYStart - yPos;

                        mCancelClick = false;

                        // The tracker is reused across gestures and cleared on each down, so
                        // velocity reflects only the current gesture.
                        if (mVelocityTracker == null) {
                            mVelocityTracker = VelocityTracker.obtain();
                        } else {
                            mVelocityTracker.clear();
                        }

                        mVelocityTracker.addMovement(event);
                        onActionDown(view, event);
                        // Resetting after onActionDown means an earlier gesture's velocity cannot
                        // trigger a fling on this release.
                        yVelocity = 0.0f;
                        // Drops any leftover fill-after animation so it no longer transforms the
                        // handle during the new drag.
                        dragHandle.clearAnimation();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The tracker is recycled before onActionUp runs, but the fling test reads
                        // the yVelocity stored by the last move, which is not affected.
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        onActionUp(view, event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        break;
                    // Order matters: velocity is updated first, then onActionMove resizes the
                    // handle, and only then is the translation computed from the new size.
                    case MotionEvent.ACTION_MOVE:
                        mXDelta = X - mXStart;
                        mYDelta = Y - mYStart;

                        if (mVelocityTracker == null) {
                            mVelocityTracker = VelocityTracker.obtain();
                        }
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        // The velocity is read for the pointer id saved at the down event; a zero
                        // from it, or a down that missed the handle, keeps the fling test from
                        // passing.
                        yVelocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                        onActionMove(view, event);

                        float xNPos = mHandleStartX + mHandleNewW / 2;
                        float yNPos = mHandleStartY + mHandleNewH;
                        mXDiff = mXStart - xNPos;
                        mYDiff = mYStart - yNPos;
                        // Unlike updateHandlePosition, both axes are set regardless of the allow
                        // flags.
                        ViewHelper.setTranslationX(dragHandle, X - (mXStart - mXDiff));
                        ViewHelper.setTranslationY(dragHandle, Y - (mYStart - mYDiff));
                        break;
                }
            return true;
        }
    }

    private VelocityTracker mVelocityTracker = null;

    private boolean isDroped = false;

    private boolean mCancelClick = false;

    /**
     * Interpolates the view's layout width and height linearly from the starting size to the
     * ending size, requesting a new layout on each frame instead of scaling the drawing.
     */
    public class ResizeAnimation
            extends Animation {
        private float mToHeight;
        private float mFromHeight;

        private float mToWidth;
        private float mFromWidth;

        private View mView;

        public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
            mToHeight = toHeight;
            mToWidth = toWidth;
            mFromHeight = fromHeight;
            mFromWidth = fromWidth;
            mView = v;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: from 200 to 100 at interpolated time 0.25 gives 175; fractional results are
            // truncated when cast to int.
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            ViewGroup.LayoutParams p = mView.getLayoutParams();
            p.height = (int) height;
            p.width = (int) width;
            mView.setLayoutParams(p);
        }
    }

}
