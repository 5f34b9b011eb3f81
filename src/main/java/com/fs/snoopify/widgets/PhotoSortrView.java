package com.fs.snoopify.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.fs.snoopify.CollageActivity;
import com.fs.snoopify.utils.Constant;

/**
 * The sticker layer of the collage. It shows the stickers held in Constant's parallel lists, each
 * centred on (img_cx, img_cy), scaled by (img_sx, img_sy) and turned by img_ag degrees. One finger
 * selects and drags a sticker, two fingers scale and turn it; every change is written back to the
 * lists.
 */
public class PhotoSortrView extends View {
	private int active = -1;
	private boolean pinching;
	private float lastX, lastY;
	private float startDistance, startAngle, startSx, startSy, startAg;

	public PhotoSortrView(Context context) {
		super(context);
	}

	/** Takes up the stickers in Constant; those never placed go to the middle of the view. */
	public void loadImages(Context context) {
		if (Constant.DOWN_BUTTON_PRESS) {
			// The selected sticker has just been moved to the front of the lists.
			Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR = 0;
		}
		placeNewStickers();
		invalidate();
	}

	private void placeNewStickers() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		for (int i = 0; i < Constant.IMAGES_DRB.size(); i++) {
			if (Constant.loggedState.get(i)) {
				Constant.img_cx.set(i, getWidth() / 2f);
				Constant.img_cy.set(i, getHeight() / 2f);
				Constant.img_sx.set(i, 1f);
				Constant.img_sy.set(i, 1f);
				Constant.img_ag.set(i, 0f);
				Constant.loggedState.set(i, false);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeNewStickers();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < Constant.IMAGES_DRB.size(); i++) {
			if (Constant.loggedState.get(i)) {
				continue;
			}
			Drawable d = Constant.IMAGES_DRB.get(i);
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			canvas.save();
			canvas.translate(Constant.img_cx.get(i), Constant.img_cy.get(i));
			canvas.rotate(Constant.img_ag.get(i));
			canvas.scale(Constant.img_sx.get(i), Constant.img_sy.get(i));
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
			d.draw(canvas);
			canvas.restore();
		}
	}

	/** The topmost sticker under the point, or -1. */
	private int stickerAt(float x, float y) {
		for (int i = Constant.IMAGES_DRB.size() - 1; i >= 0; i--) {
			if (Constant.loggedState.get(i)) {
				continue;
			}
			double a = Math.toRadians(-Constant.img_ag.get(i));
			float dx = x - Constant.img_cx.get(i);
			float dy = y - Constant.img_cy.get(i);
			double localX = (dx * Math.cos(a) - dy * Math.sin(a)) / Constant.img_sx.get(i);
			double localY = (dx * Math.sin(a) + dy * Math.cos(a)) / Constant.img_sy.get(i);
			Drawable d = Constant.IMAGES_DRB.get(i);
			if (Math.abs(localX) <= d.getIntrinsicWidth() / 2.0 && Math.abs(localY) <= d.getIntrinsicHeight() / 2.0) {
				return i;
			}
		}
		return -1;
	}

	private void select(int index) {
		Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR = index;
		if (CollageActivity.menubar != null) {
			CollageActivity.menubar.setVisibility(View.VISIBLE);
			CollageActivity.new_image.setVisibility(View.GONE);
			CollageActivity.save.setVisibility(View.GONE);
			CollageActivity.cat.setVisibility(View.GONE);
		}
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			active = stickerAt(event.getX(), event.getY());
			if (active < 0) {
				return false;
			}
			select(active);
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (active >= 0 && event.getPointerCount() == 2) {
				pinching = true;
				startDistance = Math.max(distance(event), 1f);
				startAngle = angle(event);
				startSx = Constant.img_sx.get(active);
				startSy = Constant.img_sy.get(active);
				startAg = Constant.img_ag.get(active);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (active < 0) {
				return false;
			}
			if (pinching && event.getPointerCount() >= 2) {
				float factor = distance(event) / startDistance;
				Constant.img_sx.set(active, startSx * factor);
				Constant.img_sy.set(active, startSy * factor);
				Constant.img_ag.set(active, startAg + angle(event) - startAngle);
			} else if (!pinching) {
				Constant.img_cx.set(active, Constant.img_cx.get(active) + event.getX() - lastX);
				Constant.img_cy.set(active, Constant.img_cy.get(active) + event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// Dragging goes on with the finger left down, from where it stands now.
			pinching = false;
			int left = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(left);
			lastY = event.getY(left);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			active = -1;
			pinching = false;
			return true;
		default:
			return active >= 0;
		}
	}
}
