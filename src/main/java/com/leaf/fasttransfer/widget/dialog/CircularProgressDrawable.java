/*
 * Draws an animated arc that spins while its length alternately grows and shrinks, as an
 * indeterminate progress spinner. rotateAnimator loops the rotation forever. sweepAnimator grows
 * the arc from the minimum to the maximum angle, and its end listener starts shrinkAnimator. When
 * the shrink ends, its listener moves to the next color and starts sweepAnimator again. Each
 * update stores an angle and invalidates, and draw combines rotation, offset, sweep and scale into
 * one arc; fadeAnimator scales the arc down and then stops the drawable.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;

import supershare.file.transfer.R;

public class CircularProgressDrawable extends Drawable implements Animatable {
	public static final Interpolator FADE_INTERPOLATOR = new LinearInterpolator();
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	/**
	 * Set by start and cleared by stop; draw paints nothing while it is false.
	 */
	private boolean running;
	/**
	 * True from start until the first sweep ends; it makes that first sweep grow from zero rather
	 * than from minSweepAngle.
	 */
	private boolean restarting;
	/**
	 * True while the arc grows and false while it shrinks; draw uses it to decide which end of the
	 * arc stays fixed.
	 */
	private boolean growing;

	private final RectF arcBounds = new RectF();
	private Interpolator sweepInterpolator;
	private Interpolator rotationInterpolator;
	private Paint paint;

	private float strokeWidth;

	/**
	 * Only ever increased, by startGrowing and startShrinking, so the arc does not jump at phase
	 * changes; draw wraps the resulting angle with % 360.
	 */
	private float rotationOffset = 0;
	private float currentRotation = 0;
	private float sweepAngle;

	private int[] colors;
	private int colorIndex;
	private int currentColor;

	/**
	 * Stays at 1 except during the fade, when fadeAnimator lowers it toward 0 to shorten the drawn
	 * arc.
	 */
	private float sweepScale = 1.0f;
	private float rotationSpeed;
	private float sweepSpeed;

	private int minSweepAngle;
	private int maxSweepAngle;

	private ValueAnimator sweepAnimator;
	private ValueAnimator shrinkAnimator;
	private ValueAnimator rotateAnimator;
	private ValueAnimator fadeAnimator;

	public static enum CapStyle {
		NORMAL,
		ROUNDED
	}

	private CircularProgressDrawable(
			int[] colors, 
			float strokeWidth, 
			float sweepSpeed,
			float rotationSpeed,
			int minSweepAngle, 
			int maxSweepAngle, 
			CapStyle capStyle, 
			Interpolator rotationInterpolator, 
			Interpolator sweepInterpolator) {
		this.sweepInterpolator = sweepInterpolator;
		this.rotationInterpolator = rotationInterpolator;
		this.strokeWidth = strokeWidth;
		this.colorIndex = 0;
		this.colors = colors;
		// colors must have at least one entry; the arc starts with the first one.
		this.currentColor = this.colors[0];
		this.sweepSpeed = sweepSpeed;
		this.rotationSpeed = rotationSpeed;
		this.minSweepAngle = minSweepAngle;
		this.maxSweepAngle = maxSweepAngle;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(capStyle == CapStyle.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		paint.setColor(this.colors[0]);
		
		// Durations and angle ranges are fixed here from the values stored above, so this call
		// must come after them.
		setupAnimators();
	}

	/**
	 * Called by start before the animators run: the first sweep grows from zero, and the paint is
	 * reset to the current color.
	 */
	private void prepareForStart() {
		restarting = true;
		paint.setColor(currentColor);
	}

	public void draw(Canvas canvas) {
		if (isRunning()) {
			float startAngle = currentRotation - rotationOffset;
			float sweepAngle = this.sweepAngle;

			// While shrinking, the start moves so that the arc's far end stays at rotation minus
			// offset. For example, with rotation 90, offset 20 and sweep 200, the start is 70 +
			// 160 = 230 and the arc ends at 430, which is 70 degrees.
			if (!growing) {
				startAngle = startAngle + (360 - sweepAngle);
			}

			// Java's % keeps the sign, so a negative start (rotation smaller than the offset)
			// stays within -360 to 360, which drawArc accepts.
			startAngle %= 360;

			// During a fade the arc keeps its far end and loses length from its start: a sweep of
			// 200 at scale 0.5 draws 100 degrees, starting 100 degrees later.
			if (sweepScale < 1.0f) {
				float originalSweepAngle = sweepAngle;
				sweepAngle = originalSweepAngle * sweepScale;
				startAngle = ((originalSweepAngle - sweepAngle) + startAngle) % 360;
			}

			canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Insets by half the stroke plus half a pixel so the stroke stays inside the bounds:
		// bounds 0..100 with stroke 8 give an arc rectangle of 4.5..95.5.
		arcBounds.left = bounds.left + strokeWidth/2f + .5f;
		arcBounds.right = bounds.right - strokeWidth/2f - .5f;
		arcBounds.top = bounds.top + strokeWidth/2f + .5f;
		arcBounds.bottom = bounds.bottom - strokeWidth/2f - .5f;
	}

	/**
	 * Runs as a shrink ends with the arc at minSweepAngle. Adding minSweepAngle keeps the drawn
	 * start in place: R - O + 360 - min equals R - (O + min) modulo 360.
	 */
	private void startGrowing() {
		growing = true;
		rotationOffset += minSweepAngle;
	}

	/**
	 * Runs as a grow ends with the arc at maxSweepAngle. Adding 360 - max keeps the start in place
	 * under the shrinking formula: R - (O + 360 - max) + (360 - max) = R - O.
	 */
	private void startShrinking() {
		growing = false;
		rotationOffset += 360 - maxSweepAngle;
	}

	private void setupAnimators() {
		rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
		rotateAnimator.setInterpolator(rotationInterpolator);
		// Speed divides the base period: rotationSpeed 1 gives one turn per 2000 ms, and 2 gives
		// 1000 ms.
		rotateAnimator.setDuration( (long)(2000f / rotationSpeed) );
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// The angle comes from the interpolated fraction and runs from 0 to 360 on every
				// repeat.
				float rotation = animation.getAnimatedFraction() * 360;
				setCurrentRotation(rotation);
			}
		});
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);

		sweepAnimator = ValueAnimator.ofFloat(minSweepAngle, maxSweepAngle);
		sweepAnimator.setInterpolator(sweepInterpolator);
		// At speed 1 a grow takes 600 ms; the shrink below uses the same duration.
		sweepAnimator.setDuration( (long)(600f / sweepSpeed) );
		sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				float angle;
				// The first sweep after start grows from 0 to max instead of from min to max: with
				// min 20 and max 300, a fraction of 0.5 gives 150 rather than 160.
				if(restarting) {
					angle = fraction * maxSweepAngle;
				} else {
					angle = minSweepAngle + fraction * (maxSweepAngle - minSweepAngle);
				}
				setSweepAngle(angle);
			}
		});
		sweepAnimator.addListener(new AnimatorListener() {
			// The flag is reset at every start, so a cancel only suppresses the end of the run it
			// interrupted.
			boolean cancelled = false;
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				growing = true;
			}
			public void onAnimationEnd(Animator animation) {
				// Once onAnimationCancel has marked the sweep cancelled, the end no longer hands
				// off to the shrink phase, so the grow/shrink cycle stops.
				if(!cancelled) {
					// Later sweeps then use the min-to-max range.
					restarting = false;
					startShrinking();
					shrinkAnimator.start();
				}
			}
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
			public void onAnimationRepeat(Animator animation) { }
		});

		shrinkAnimator = ValueAnimator.ofFloat(maxSweepAngle, minSweepAngle);
		shrinkAnimator.setInterpolator(sweepInterpolator);
		shrinkAnimator.setDuration( (long)(600f / sweepSpeed) );
		shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Shrinks linearly in the fraction from max back to min: with max 300, min 20 and
				// fraction 0.5, the sweep is 160.
				setSweepAngle(maxSweepAngle - fraction * (maxSweepAngle - minSweepAngle));

				long duration = animation.getDuration();
				long playTime = animation.getCurrentPlayTime();
				// This is progress by raw play time rather than the interpolated fraction; past
				// 70% of the shrink, a multi-color drawable sets the paint to currentColor.
				float animationProgressPercent = 1.0f * playTime / duration;

				if(colors.length > 1 && animationProgressPercent > .7f) {
					paint.setColor(currentColor);
				}
			}
		});
		shrinkAnimator.addListener(new AnimatorListener() {
			boolean cancelled;
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			public void onAnimationEnd(Animator animation) {
				if(!cancelled) {
					startGrowing();
					// Steps cyclically through the colors: with three colors the index goes 0, 1,
					// 2, 0.
					colorIndex = (colorIndex + 1) % colors.length;
					currentColor = colors[colorIndex];
					paint.setColor(currentColor);
					sweepAnimator.start();
				}
			}
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
			public void onAnimationRepeat(Animator animation) { }
		});

		// Fades over 200 ms by lowering sweepScale from 1 to 0, which draw turns into a shortening
		// arc.
		fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
		fadeAnimator.setInterpolator(FADE_INTERPOLATOR);
		fadeAnimator.setDuration(200L);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setSweepScale(1.0f - animation.getAnimatedFraction());
			}
		});
		fadeAnimator.addListener(new AnimatorListener() {
			private boolean cancelled;
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			public void onAnimationEnd(Animator animation) {
				// The scale returns to 1 even after a cancel, so a later run draws full arcs; only
				// an uncancelled fade stops the drawable.
				setSweepScale(1.0f);
				if(!cancelled) {
					stop();
				}
			}
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			public void onAnimationRepeat(Animator animation) { }
		});
	};

	/**
	 * Has no effect if the drawable is already running. It starts the rotation and the first grow
	 * together; after that the grow/shrink chain continues through the end listeners.
	 */
	public void start() {
		if (!isRunning()) {
			running = true;
			prepareForStart();
			rotateAnimator.start();
			sweepAnimator.start();
			invalidateSelf();
		}
	}

	/**
	 * Cancelling delivers each animator's cancel and end callbacks, and the cancelled flags keep
	 * the end listeners from starting the next phase.
	 */
	public void stop() {
		if (isRunning()) {
			running = false;
			cancelAnimators();
			invalidateSelf();
		}
	}

	private void cancelAnimators() {
		rotateAnimator.cancel();
		sweepAnimator.cancel();
		shrinkAnimator.cancel();
		fadeAnimator.cancel();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Public setters invalidate so that the next frame redraws with the new angle.
	 */
	public void setCurrentRotation(float currentRotation) {
		this.currentRotation = currentRotation;
		invalidateSelf();
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidateSelf();
	}

	private void setSweepScale(float scale) {
		sweepScale = scale;
		invalidateSelf();
	}

	/**
	 * Collects settings, starting from resource defaults; each public setter checks its argument
	 * through ArgumentChecks and returns the builder for chaining.
	 */
	public static class Builder {

		private int[] colors;
		private float sweepSpeed;
		private float rotationSpeed;
		private float strokeWidth;
		private int minSweepAngle;
		private int maxSweepAngle;
		private CapStyle capStyle;

		private Interpolator sweepInterpolator = DECELERATE_INTERPOLATOR;
		private Interpolator rotationInterpolator = LINEAR_INTERPOLATOR;

		public Builder(Context context) {
			applyDefaults(context);
		}

		private void applyDefaults(Context context) {
			strokeWidth = context.getResources().getDimension(R.dimen.cpb_default_stroke_width);
			sweepSpeed = 1.0f;
			rotationSpeed = 1.0f;
			// By default a single color is used, so the arc never cycles colors unless setColors
			// is called.
			colors = new int[] { context.getResources().getColor(R.color.cpb_default_color) };
			minSweepAngle = context.getResources().getInteger(R.integer.cpb_default_min_sweep_angle);
			maxSweepAngle = context.getResources().getInteger(R.integer.cpb_default_max_sweep_angle);
			capStyle = CapStyle.ROUNDED;
		}

		public Builder setColor(int color) {
			this.colors = new int[] { color };
			return this;
		}

		public Builder setColors(int[] colors) {
			ArgumentChecks.checkColors(colors);
			this.colors = colors;
			return this;
		}

		public Builder setSweepSpeed(float sweepSpeed) {
			ArgumentChecks.checkSpeed(sweepSpeed);

			this.sweepSpeed = sweepSpeed;
			return this;
		}

		public Builder setRotationSpeed(float rotationSpeed) {
			ArgumentChecks.checkSpeed(rotationSpeed);

			this.rotationSpeed = rotationSpeed;
			return this;
		}

		public Builder setMinSweepAngle(int minSweepAngle) {
			ArgumentChecks.checkAngle(minSweepAngle);
			this.minSweepAngle = minSweepAngle;
			return this;
		}

		public Builder setMaxSweepAngle(int maxSweepAngle) {
			ArgumentChecks.checkAngle(maxSweepAngle);
			this.maxSweepAngle = maxSweepAngle;
			return this;
		}

		public Builder setStrokeWidth(float strokeWidth) {
			ArgumentChecks.checkPositiveValue(strokeWidth, "StrokeWidth");
			this.strokeWidth = strokeWidth;
			return this;
		}

		public CircularProgressDrawable build() {
			return new CircularProgressDrawable(
					colors,
					strokeWidth,
					sweepSpeed,
					rotationSpeed,
					minSweepAngle,
					maxSweepAngle,
					capStyle,
					rotationInterpolator,
					sweepInterpolator);
		}
	}
}
