package com.alrivio.ptiphotomaker.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alrivio.ptiphotomaker.WorkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its own image (the frame) and then every overlay photo, in the order added. One finger
 * moves the active overlay, two fingers size it.
 */
public class DraggableImageView extends ImageView {

	private final List<DraggableBitmap> overlays = new ArrayList<DraggableBitmap>();
	private DraggableBitmap active;
	private float lastX, lastY, lastSpacing;

	public DraggableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the photo on top, fitted and centred, makes it active and returns its index. */
	public int addOverlayBitmap(DraggableBitmap bitmap) {
		bitmap.fit(getWidth(), getHeight());
		overlays.add(bitmap);
		active = bitmap;
		invalidate();
		return overlays.size() - 1;
	}

	/** 0 while an overlay is active, -1 when none is. */
	public int activeBitmap() {
		return active == null ? -1 : 0;
	}

	public void deleteActiveBitmap() {
		overlays.remove(active);
		active = null;
	}

	/** Makes the top remaining overlay active, or none when there is none. */
	public void setActiveBitmap() {
		active = overlays.isEmpty() ? null : overlays.get(overlays.size() - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (DraggableBitmap overlay : overlays) {
			overlay.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).contains(event.getX(), event.getY())) {
					active = overlays.get(i);
					break;
				}
			}
			WorkActivity.showInvisible(getContext());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on moving with the finger that stays down.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (active != null) {
				if (event.getPointerCount() > 1) {
					float spacing = spacing(event);
					active.scale(spacing / lastSpacing, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					lastSpacing = spacing;
				} else {
					active.move(event.getX() - lastX, event.getY() - lastY);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			WorkActivity.showVisible(getContext());
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
