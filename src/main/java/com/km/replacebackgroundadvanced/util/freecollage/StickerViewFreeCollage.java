/*
 * Extends the sticker touch view with a background texture, placement helpers for the newest
 * sticker and a freehand drawing mode with undo and redo. Touches go to the inherited handling
 * unless freehand mode is on; then each press starts a new stroke and each move extends it. onDraw
 * paints the texture, then the stickers, then the strokes, so strokes always lie over the
 * stickers.
 */
package com.km.replacebackgroundadvanced.util.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.km.replacebackgroundadvanced.util.StickerTouchView;
import com.km.replacebackgroundadvanced.util.freecollage.model.BitmapSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.touch.StickerEvent;

import java.util.ArrayList;

/**
 * The collage view: stickers over a texture, with freehand strokes drawn on top.
 */
public class StickerViewFreeCollage extends StickerTouchView {

	public interface OnTapListener {
		void onTap(Object sticker, StickerEvent event);
	}

	/**
	 * While true, draw() leaves out the selection marks, so a capture shows only the collage.
	 */
	public boolean capturing;
	private OnTapListener tapListener;
	private Bitmap texture;
	private boolean freeHandMode;
	private int drawColor;
	/**
	 * Stroke width in pixels until setBrushSize is called.
	 */
	private float brushSize = 10;
	/**
	 * Strokes drawn, and strokes undone that redo can bring back; each Path with its Paint.
	 */
	private final ArrayList<Path> strokes = new ArrayList<>();
	/**
	 * Index i of strokePaints belongs to index i of strokes. Undo and redo move one entry from
	 * both lists together, which keeps each path with its paint.
	 */
	private final ArrayList<Paint> strokePaints = new ArrayList<>();
	private final ArrayList<Path> undoneStrokes = new ArrayList<>();
	private final ArrayList<Paint> undonePaints = new ArrayList<>();

	public StickerViewFreeCollage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTapListener(OnTapListener tapListener) {
		this.tapListener = tapListener;
	}

	public void setTexture(Bitmap texture) {
		this.texture = texture;
	}

	public ArrayList<BitmapSticker> getImages() {
		// The inherited live list is returned, not a copy.
		return stickers;
	}

	/**
	 * Centres the newest sticker on point, shrunk when needed to half the view's size.
	 */
	public void placeAtPoint(Context context, boolean select, int[] point) {
		BitmapSticker sticker = lastSticker();
		// For an 800 x 600 view and a 1000 x 500 bitmap the limit is 400 x 300, so the scale
		// becomes min(1, 0.4, 0.6) = 0.4.
		sticker.placeAt(point[0], point[1], getWidth() / 2.0f, getHeight() / 2.0f);
		sticker.setSelected(select);
	}

	/**
	 * Fits the newest sticker into rect, or into the middle of the view when rect is null.
	 */
	public void placeInRect(Context context, RectF rect) {
		if (rect == null) {
			// For an 800 x 600 view this rect is (200, 150)-(600, 450).
			rect = new RectF(getWidth() / 4.0f, getHeight() / 4.0f, getWidth() * 0.75f, getHeight() * 0.75f);
		}
		lastSticker().fitInto(rect);
	}

	public void setFreHandDrawMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;
	}

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}

	private static <T> void moveLast(ArrayList<T> from, ArrayList<T> to) {
		// An empty list is left alone, so undo or redo with nothing to move only redraws.
		if (!from.isEmpty()) {
			to.add(from.remove(from.size() - 1));
		}
	}

	public void undo() {
		moveLast(strokes, undoneStrokes);
		moveLast(strokePaints, undonePaints);
		invalidate();
	}

	public void redo() {
		moveLast(undoneStrokes, strokes);
		moveLast(undonePaints, strokePaints);
		invalidate();
	}

	/**
	 * True once there is a sticker or a stroke: the texture alone is not saved.
	 */
	public boolean canSave() {
		// Undone strokes do not count.
		return !stickers.isEmpty() || !strokes.isEmpty();
	}

	@Override
	protected void onStickerTapped(BitmapSticker sticker, StickerEvent event) {
		// Called with no null check, so setOnTapListener must run before any sticker can be
		// tapped.
		tapListener.onTap(sticker, event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (texture != null) {
			// Drawn once at its natural size from the top-left corner, neither scaled nor tiled.
			canvas.drawBitmap(texture, 0, 0, null);
		}
		drawStickers(canvas, !capturing);
		for (int i = 0; i < strokes.size(); i++) {
			canvas.drawPath(strokes.get(i), strokePaints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!freeHandMode) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each stroke gets its own Paint, so later colour or brush changes leave earlier
			// strokes as they were drawn.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(drawColor);
			paint.setStrokeWidth(brushSize);
			Path path = new Path();
			path.moveTo(event.getX(), event.getY());
			strokes.add(path);
			strokePaints.add(paint);
			// A new stroke ends what redo could bring back.
			undoneStrokes.clear();
			undonePaints.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
			break;
		}
		// Other actions, such as ACTION_UP, change nothing, but they still redraw and are
		// consumed.
		invalidate();
		// Returning true keeps the later moves of this gesture coming to this view.
		return true;
	}
}
