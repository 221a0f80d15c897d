/*
 * Draws a ring-shaped seek control and turns drags along it into a progress value from 0 to 100.
 * Every change, from setProgress or a drag, goes through updateProgress, which clamps, stores,
 * redraws and notifies. The first touch of a gesture fixes its mode: outside the inner disc it
 * tracks the drag, inside it counts as a click on release. radius, centerX and centerY derive the
 * geometry from the current size and padding for both drawing and hit tests.
 */
package com.calvinix.mediaplayer.customviews.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: an open ring whose lit part shows the progress from 0 to 100, with the gap at
 * the bottom. Dragging along the ring sets the progress; a tap inside the ring is reported as a
 * click inside. A disabled arc is drawn grey and ignores touches.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	public interface OnClickInsideListener {
		void onClick();
	}

	private static final int MAX = 100;
	/** Degrees clockwise from three o'clock where the ring starts, and how far it runs. */
	private static final float START_ANGLE = 120f;
	/**
	 * From 120° the ring ends at 420°, that is 60°, leaving a 60° gap centred on 90°, straight
	 * down, since canvas angles turn clockwise.
	 */
	private static final float SWEEP_ANGLE = 300f;

	private static final int TRACK_COLOR = 0xFF9E9E9E;
	private static final int PROGRESS_COLOR = 0xFF5C2D91;
	private static final int DISABLED_COLOR = 0xFFD6D6D6;

	private int progress;
	/**
	 * Set on ACTION_DOWN and kept for the whole gesture, so a drag that starts inside never moves
	 * the progress.
	 */
	private boolean touchInside;
	private OnSeekArcChangeListener onSeekArcChangeListener;
	private OnClickInsideListener onClickInsideListener;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private final float strokeWidth;

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.onSeekArcChangeListener = listener;
	}

	public void setOnClickInsideListener(OnClickInsideListener listener) {
		this.onClickInsideListener = listener;
	}

	public int getProgress() {
		return progress;
	}

	/** Values outside 0..100 are clamped. The listener hears the change as not from the user. */
	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	private void updateProgress(int value, boolean fromUser) {
		// The listener hears every update, even when the value is unchanged; 150 becomes 100 and
		// -5 becomes 0.
		value = Math.max(0, Math.min(MAX, value));
		progress = value;
		invalidate();
		if (onSeekArcChangeListener != null) {
			onSeekArcChangeListener.onProgressChanged(this, value, fromUser);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float radius() {
		// Keeps one stroke width between the ring's centre line and each side; 200px with no
		// padding at density 2 (stroke 12) gives (200 - 24) / 2 = 88.
		return (Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - strokeWidth * 2) / 2f;
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = radius();
		if (radius <= 0) {
			return;
		}
		float cx = centerX();
		float cy = centerY();
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		boolean enabled = isEnabled();
		trackPaint.setColor(enabled ? TRACK_COLOR : DISABLED_COLOR);
		progressPaint.setColor(enabled ? PROGRESS_COLOR : TRACK_COLOR);
		thumbPaint.setColor(enabled ? PROGRESS_COLOR : TRACK_COLOR);

		// Float arithmetic: progress 50 gives 150°, putting the thumb at 270°, the top of the
		// ring.
		float sweep = SWEEP_ANGLE * progress / MAX;
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		if (sweep > 0) {
			canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
		}
		double end = Math.toRadians(START_ANGLE + sweep);
		canvas.drawCircle(cx + (float) (radius * Math.cos(end)), cy + (float) (radius * Math.sin(end)),
				strokeWidth * 1.5f, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float dx = event.getX() - centerX();
		float dy = event.getY() - centerY();
		// The inner disc stops three strokes short of the ring; with radius 88 and stroke 12, a
		// touch within 52px of the centre is inside.
		boolean inside = Math.sqrt(dx * dx + dy * dy) < radius() - strokeWidth * 3;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchInside = inside;
			if (!touchInside) {
				if (onSeekArcChangeListener != null) {
					onSeekArcChangeListener.onStartTrackingTouch(this);
				}
				trackTo(dx, dy);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!touchInside) {
				trackTo(dx, dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touchInside) {
				// The inside callback also needs the finger lifted inside; performClick runs
				// wherever it lifted.
				if (inside && onClickInsideListener != null) {
					onClickInsideListener.onClick();
				}
				performClick();
			} else if (onSeekArcChangeListener != null) {
				onSeekArcChangeListener.onStopTrackingTouch(this);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!touchInside && onSeekArcChangeListener != null) {
				onSeekArcChangeListener.onStopTrackingTouch(this);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** A touch in the gap at the bottom goes to the nearer end of the ring. */
	private void trackTo(float dx, float dy) {
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		// Java's remainder keeps the sign, so adding 360 and taking the remainder again maps the
		// offset into 0 to 360; a touch straight above the centre gives -90, then 150, progress
		// 50.
		float along = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (along > SWEEP_ANGLE) {
			// In the gap, 300 to 360, the first half snaps to the end and the rest to the start:
			// angle 80 gives 320 and progress 100, angle 100 gives 340 and progress 0.
			along = along - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
		}
		updateProgress(Math.round(along / SWEEP_ANGLE * MAX), true);
	}
}
