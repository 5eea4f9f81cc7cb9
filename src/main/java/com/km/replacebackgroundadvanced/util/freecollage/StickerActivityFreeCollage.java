/*
 * Runs a free-form collage editor. A StickerViewFreeCollage canvas sits over a tiled texture, and
 * the user adds cut photos, gallery images, picker stickers and text-art images to it, and can
 * draw freehand. Pictures come back from other activities through startActivityForResult, and
 * onActivityResult routes each request code. Some results are placed at once; others fill
 * selectedPaths and run AddStickersTask, which decodes off the main thread and adds stickers on
 * it. Saving draws the view into a bitmap, and SaveCollageTask crops the transparent border and
 * writes a PNG. screenSize, set in onCreate, sizes textures, loaders and random placement, and
 * each back press closes one open panel before the activity finishes.
 */
package com.km.replacebackgroundadvanced.util.freecollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ads.manager.LicenceManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.replacebackgroundadvanced.util.AppPaths;
import com.km.replacebackgroundadvanced.util.CutActivity;
import com.km.replacebackgroundadvanced.util.EditActivity;
import com.km.replacebackgroundadvanced.util.PasteItem;
import com.km.replacebackgroundadvanced.util.R;
import com.km.replacebackgroundadvanced.util.BitmapLoader;
import com.km.replacebackgroundadvanced.util.ColorUtils;
import com.km.replacebackgroundadvanced.util.FileDateComparator;
import com.km.replacebackgroundadvanced.util.FileUtils;
import com.km.replacebackgroundadvanced.util.cache.ThumbnailCache;
import com.km.replacebackgroundadvanced.util.freecollage.model.BitmapSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.CollageConstants;
import com.km.replacebackgroundadvanced.util.freecollage.model.TaggedSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.TextSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.touch.StickerEvent;
import com.km.replacebackgroundadvanced.util.CircularImageView;
import com.km.textartlib.TextArtIntentKeys;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * Receives sticker taps from the view through onTap, and toolbar clicks through onClick, which
 * dispatches on the clicked view's id.
 */
public class StickerActivityFreeCollage extends AppCompatActivity implements OnClickListener,
		StickerViewFreeCollage.OnTapListener {

	private RelativeLayout hintLayout;
	private StickerViewFreeCollage stickerView;

	private String titleKey;
	private ProgressDialog collageDialog = null;
	private LinearLayout bottomBar;
	/**
	 * Written by loadScaledBitmap for every file it decodes, on AddStickersTask's background
	 * thread, and reset to 0 at the start of each call.
	 */
	private int rotationDegrees;
	/**
	 * Display size in pixels, filled in onCreate before setupGallery and the first
	 * getTextureBitmap call, both of which depend on it.
	 */
	private Point screenSize;
	private ImageView showToolsButton;
	private Context context;

	private View textureOptions;
	private LinearLayout texturesContainer;

	/**
	 * Resource id of the current background texture, taken from CollageConstants.TEXTURES; it is
	 * also forwarded to the text-art screen.
	 */
	private int textureId;
	private ProgressDialog savingDialog;

	private static File storageDir;

	/**
	 * Last value sent to the view by the seek bar listener, which never stores less than 10.
	 */
	private int brushSize;
	private SeekBar brushSizeBar;
	private LinearLayout brushSizeLayout;
	/**
	 * Selects which color preference showColorPicker reads and writes: "color_2" when true,
	 * "color_1" when false.
	 */
	private boolean secondColorMode;
	private View topBarFreeHand;

	private ArrayList<String> fontNames = new ArrayList<String>();
	/**
	 * These request codes and the literal 10, 20, 30 and 100 used below are matched in
	 * onActivityResult, so they must all stay distinct.
	 */
	private final int textRequestCode = 1100;
	private final int stickerRequestCode = 1001;

	private LinearLayout horizontalScrollLayout;

	/**
	 * Picks each entry with equal chance; an empty array makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	public static int pickRandom(int[] colors) {
		return colors[new Random().nextInt(colors.length)];
	}

	/**
	 * Compat method to get screen size
	 * 
	 * @param display
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point readScreenSize(Display display) {
		// Display.getSize exists only on newer API levels, so on older ones the NoSuchMethodError
		// fallback reads the deprecated width and height getters.
		final Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Saves the collage in the background.
	 */
	private void saveCollage(Bitmap collage) {
		// The task takes over the bitmap, crops it, writes it and recycles it in onPostExecute, so
		// the caller must not use it afterwards.
		new SaveCollageTask(collage).execute();
	}

	/**
	 * Puts one thumbnail at the front of the cut-photo strip. Tapping it closes the strip, loads
	 * the file at screen size and drops it at the middle of the sticker view as a BitmapSticker.
	 */
	private void addPasteItem(String path) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout categoryLayoutItem = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);

		// The id only comes from the path's hash; the click handler reads the path back from the
		// tag.
		categoryLayoutItem.setId(path.hashCode());
		categoryLayoutItem.setTag(path);
		categoryLayoutItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final BitmapLoader loader = new BitmapLoader(StickerActivityFreeCollage.this, screenSize.x,
						screenSize.y);
				horizontalScrollLayout.setVisibility(View.GONE);
				showToolsButton.setVisibility(View.VISIBLE);

				String path = (String) v.getTag();

				if (!TextUtils.isEmpty(path)) {
					Bitmap bmp = loader.loadBitmap(path, true);
					Resources res = getResources();
					if (bmp != null) {
						BitmapSticker sticker = new BitmapSticker(bmp, res);
						stickerView.addSticker(sticker);
						// Passes the raw view center. Other callers subtract half the bitmap size
						// first.
						int[] displayCenter = { stickerView.getWidth() / 2, stickerView.getHeight() / 2 };

						stickerView.placeAtPoint(StickerActivityFreeCollage.this, true, displayCenter);
						stickerView.invalidate();
					}
				}
			}
		});

		ImageView img = (ImageView) categoryLayoutItem.findViewById(R.id.imageViewCategoryIcon);

		thumbnailCache.loadThumbnail(path, img);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
		// Index 0 puts the newest cut at the start, ahead of the entries that addPasteItems
		// appends.
		mainLayout.addView(categoryLayoutItem, 0);

	}

	/**
	 * Recreates the latest text sticker with new text or color.
	 * 
	 * @param text
	 *            - new text, or <code>null</code> to keep the current text.
	 * @param textColor
	 *            - new color, or 0 to keep the current color.
	 */
	private void placeSticker(String text, int textColor) {
		// Picks a random top-left point in the screen's lower-right area. For 1080x1920: stickerX
		// = 270 + nextInt(710), giving 270..979, and stickerY = 480 + nextInt(1340), giving
		// 480..1819. nextInt needs limitX and limitY above 100, which means sides of about 134 px
		// or more.
		Random rand = new Random();

		double x = screenSize.x;
		int stickerX = (int) (x * 0.25);

		double y = screenSize.y;
		int stickerY = (int) (y * 0.25);
		int limitX = screenSize.x - stickerX;
		int limitY = screenSize.y - stickerY;

		stickerX = stickerX + rand.nextInt(limitX - 100);
		stickerY = stickerY + rand.nextInt(limitY - 100);

		Resources resources = getResources();

		// Changes something only when the last sticker is a TextSticker; otherwise the call has no
		// effect.
		if (stickerView.getImages().size() > 0) {
			// take latest sticker
			final int lastIndex = stickerView.getImages().size() - 1;
			Object drawable = stickerView.getImages().get(lastIndex);
			if (drawable instanceof TextSticker) {
				// Keep the current color when none is given.
				if (textColor == 0)
					textColor = ((TextSticker) drawable).getTextColor();
				// Keep the current text when none is given.
				if (text == null)
					text = ((TextSticker) drawable).getText();

				// take latest parameters
				String fontPath = ((TextSticker) drawable).getFontPath();
				String colorString = toHexColor(textColor);
				int fontSize = (int) ((TextSticker) drawable).getFontSize();
				// Read before the old sticker is removed, and applied to the replacement after
				// placeInRect, so any state both of them set comes from the snapshot.
				TaggedSticker.Snapshot snap = ((TextSticker) drawable).getSnapshot();

				// remove old text
				stickerView.getImages().remove(drawable);

				// Add new text
				TextSticker stickerText = new TextSticker(fontPath, text, fontSize, textColor, colorString, resources,
						getBaseContext());
				stickerText.setEditable(true);
				stickerText.setSelected(true);

				// Added at the end so it is again the latest sticker, and the next color change
				// finds it.
				stickerView.addSticker(stickerText);

				int lineWidth = 100;
				// A 100-pixel-wide, 50-pixel-tall box whose bottom edge lies at the random
				// stickerY.
				RectF rectbtm = new RectF(stickerX, stickerY - 50, stickerX + lineWidth, stickerY);
				stickerView.placeInRect(this, rectbtm);
				if (snap != null)
					stickerText.setSnapshot(snap);
				stickerView.invalidate();
			}
		}
	}

	/**
	 * Appends one thumbnail per cut image, in list order. Tapping one adds the file as a
	 * non-editable TaggedSticker that keeps its path and is placed by the view with a null rect.
	 */
	private void addPasteItems(ArrayList<PasteItem> pasteItems) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < pasteItems.size(); i++) {
			RelativeLayout categoryLayoutItem = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);

			// The id here is the list index; the click handler reads the path from the tag.
			categoryLayoutItem.setId(i);
			categoryLayoutItem.setTag(pasteItems.get(i).getPath());
			categoryLayoutItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final BitmapLoader loader = new BitmapLoader(StickerActivityFreeCollage.this, screenSize.x,
							screenSize.y);
					horizontalScrollLayout.setVisibility(View.GONE);
					showToolsButton.setVisibility(View.VISIBLE);

					String path = (String) v.getTag();

					if (!TextUtils.isEmpty(path)) {
						Bitmap bmp = loader.loadBitmap(path, true);
						Resources res = getResources();
						if (bmp != null) {
							TaggedSticker stickerImg = new TaggedSticker(bmp, res);
							stickerImg.setPath(path);
							stickerImg.setEditable(false);
							stickerView.addSticker(stickerImg);
							stickerView.placeInRect(getBaseContext(), null);
							stickerView.invalidate();
						}
					}

				}
			});

			ImageView img = (ImageView) categoryLayoutItem.findViewById(R.id.imageViewCategoryIcon);

			thumbnailCache.loadThumbnail(pasteItems.get(i).getPath(), img);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
			mainLayout.addView(categoryLayoutItem);

		}

	}

	/**
	 * Runs on AddStickersTask's worker thread. It reads the image size, reads the EXIF rotation,
	 * decodes with a power-of-two sample size so the smaller side stays near the screen's smaller
	 * side, then rotates upright. A missing file throws FileNotFoundException.
	 */
	private Bitmap loadScaledBitmap(String path) throws FileNotFoundException {

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		final File file = new File(path);

		BitmapFactory.Options option = new BitmapFactory.Options();

		// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
		// and outHeight.
		option.inJustDecodeBounds = true;
		FileInputStream boundsInput = new FileInputStream(file);
		BitmapFactory.decodeStream(boundsInput, null, option);
		FileUtils.close(boundsInput);

		// Reset first so a file with no readable orientation is not rotated by the previous file's
		// angle.
		rotationDegrees = 0;

		try {
			// Read the orientation EXIF tag:
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations are mapped. Flipped or transposed tags, and an
			// IOException while reading EXIF (caught below), leave 0.
			int rotationEXIF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (rotationEXIF == ExifInterface.ORIENTATION_ROTATE_90)
				rotationDegrees = 90;
			else if (rotationEXIF == ExifInterface.ORIENTATION_ROTATE_180)
				rotationDegrees = 180;
			else if (rotationEXIF == ExifInterface.ORIENTATION_ROTATE_270)
				rotationDegrees = 270;
			Log.v("KM", "Angle =" + rotationDegrees);

		}

		catch (IOException e) {

		}

		int minScreenSide;
		if (displayWidth < displayHeight) {
			minScreenSide = displayWidth;
		} else {
			minScreenSide = displayHeight;
		}

		// Find the sample size: a power of 2 that keeps both sides at least the
		// smaller screen side.
		int scale = 1;
		// Halves while both halves stay at least minScreenSide. For 4000x3000 on a 1080-wide
		// screen, 2000 and 1500 pass (scale 2), then 1000 < 1080 stops, so the image decodes at
		// 2000x1500.
		int width = option.outWidth;
		int height = option.outHeight;
		while (true) {
			if (width / 2 < minScreenSide || height / 2 < minScreenSide) {
				break;
			}
			width /= 2;
			height /= 2;
			scale *= 2;

		}

		// Decode the bitmap with the sample size
		option = new BitmapFactory.Options();
		// A fresh Options object, so inJustDecodeBounds is false and real pixels are decoded.
		option.inSampleSize = scale;

		FileInputStream input = new FileInputStream(file);
		Bitmap bmp = BitmapFactory.decodeStream(input, null, option);
		FileUtils.close(input);

		if (rotationDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationDegrees);
			// A 90 or 270 degree rotation swaps width and height. The original is recycled because
			// the rotated copy replaces it.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			bmp.recycle();
			bmp = rotatedBitmap;
		}

		return bmp;
	}

	/**
	 * Builds the target as external storage + R.string.image_path + a timestamp name, creates
	 * missing parent folders, and writes the bitmap as PNG. It returns the file, or null if the
	 * bitmap is recycled or the write fails.
	 */
	private File saveBitmapToFile(Bitmap bmp) throws FileNotFoundException {

		String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path)
				+ timestampFileName();
		Log.e("lp", "path save" + path);
		File newFile = new File(path);
		File dirs = newFile.getParentFile();
		// If the folders can't be created, the FileOutputStream constructor below throws
		// FileNotFoundException to the caller.
		dirs.mkdirs();

		FileOutputStream out = new FileOutputStream(newFile);

		if (bmp.isRecycled()) {
			return null;
		}

		// PNG is lossless and ignores the quality value. A failed write also returns null.
		boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

		// A flush or close failure marks the save as failed even when compress reported success.
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			written = false;
		}

		return written ? newFile : null;
	}

	/**
	 * Asks for confirmation before removing a sticker from the sticker view.
	 * 
	 * @param drawable
	 * @param event
	 */
	private void confirmRemoval(final Object drawable, StickerEvent event) {
		// Shows a yes/no dialog from R.layout.layout_dialog. Yes removes exactly the tapped
		// sticker from the view; both buttons dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
		builder.setView(v);
		Button btnyes = (Button) v.findViewById(R.id.buttonDialogYes);
		Button btnno = (Button) v.findViewById(R.id.buttonDialogNo);
		final AlertDialog dlg = builder.create();
		dlg.show();
		// Listeners can be attached after show() because the buttons belong to the layout inflated
		// above.
		btnyes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerView.removeSticker(drawable);
				dlg.dismiss();
			}
		});
		btnno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});
	}

	/**
	 * Finds the smallest box holding every pixel whose ARGB value is not 0 and crops to it, with
	 * inclusive bounds. With content only at (5,7) and (9,3): left 5, right 9, top 3, bottom 7, so
	 * a 5x5 crop. It calls getPixel once per pixel, so it runs on the save task's background
	 * thread.
	 */
	private Bitmap cropToContent(Bitmap image) {
		int left = image.getWidth();
		int top = image.getHeight();
		int right = 0;
		int bottom = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getPixel(x, y) != 0) {
					if (top > y) {
						top = y;
					}
					if (bottom < y) {
						bottom = y;
					}
					if (left > x) {
						left = x;
					}
					if (right < x) {
						right = x;
					}
				}
			}
		}
		int width = right - left + 1;
		int height = bottom - top + 1;

		// With no non-zero pixel, left stays at the width and right at 0, so width ≤ 0 and the
		// bitmap is returned uncropped.
		if (width > 0 && height > 0) {
			image = Bitmap.createBitmap(image, left, top, width, height);
		}
		return image;
	}

	//For text art option
	private void addStickerFromFile(String filePath) {
		// Decodes at full size with no sampling. A null result (unreadable file) adds nothing.
		Bitmap sticker = BitmapFactory.decodeFile(filePath);
		if (sticker != null) {
			BitmapSticker drawable = new BitmapSticker(sticker, getResources());
			stickerView.addSticker(drawable);
			// Top-left offset that centers the bitmap. For a 1080x1500 view and a 400x200 image:
			// (540-200, 750-100) = (340, 650).
			int displayCenter[] = { stickerView.getWidth() / 2 - sticker.getWidth() / 2,
					stickerView.getHeight() / 2 - sticker.getHeight() / 2 };
			stickerView.placeAtPoint(this, true, displayCenter);
		}
	}

	private String toHexColor(int color) {
		// %X prints a negative int as unsigned two's complement, so opaque colors keep their alpha
		// byte: -65536 formats as "#FFFF0000".
		return String.format("#%08X", color);
	}

	/** Returns a timestamped PNG file name. */
	public static String timestampFileName() {
		// file name with timestamp
		SimpleDateFormat storageFileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Has one-second resolution in the default time zone, so two calls within the same second
		// return the same name.
		String timeStamp = storageFileNameFormat.format(new Date());
		return timeStamp + ".png";
	}

	/**
	 * Created in setupGallery with 150x150 thumbnails; it must exist before addPasteItem or
	 * addPasteItems run.
	 */
	public ThumbnailCache thumbnailCache;
	/**
	 * Filled on the main thread in onActivityResult before AddStickersTask starts; the task then
	 * reads it on its worker thread.
	 */
	ArrayList<String> selectedPaths;
	/**
	 * Set by the two gallery buttons just before code 100 is launched, and read when that result
	 * returns: true sends the pick through CutActivity, false adds it directly.
	 */
	boolean cutAfterPick = true;

	private void setupGallery() {
		thumbnailCache = new ThumbnailCache(this, 150, 150);
		horizontalScrollLayout = (LinearLayout) findViewById(R.id.horizontalscrollLayout);
		// Needs thumbnailCache, created just above, because the task's result builds thumbnails
		// with it.
		loadCutPhotos();

	}

	/**
	 * Lists the regular files in AppPaths.CUT_IMAGES_PATH on a worker thread, sorts them with
	 * FileDateComparator, and builds the strip on the main thread. A missing folder gives an empty
	 * list and no thumbnails.
	 */
	private void loadCutPhotos() {

		AsyncTask<String, Void, ArrayList<PasteItem>> asyncTask = new AsyncTask<String, Void, ArrayList<PasteItem>>() {

			@Override
			protected ArrayList<PasteItem> doInBackground(String... params) {
				ArrayList<PasteItem> imagePaths = new ArrayList<PasteItem>();

				File folder = new File(AppPaths.CUT_IMAGES_PATH);
				if (folder.exists()) {
					File[] listOfFiles = folder.listFiles();

					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].isFile()) {
							PasteItem pasteItem = new PasteItem();
							pasteItem.setLastModified(listOfFiles[i].lastModified());
							pasteItem.setPath(listOfFiles[i].getAbsolutePath());

							imagePaths.add(pasteItem);
						}
					}
				}
				Collections.sort(imagePaths, new FileDateComparator());

				return imagePaths;
			}

			@Override
			protected void onPostExecute(ArrayList<PasteItem> result) {

				if (result != null)
					addPasteItems(result);

				super.onPostExecute(result);
			}

		};
		asyncTask.execute();

	}

	/**
	 * Owns the captured bitmap: doInBackground crops and writes it, and onPostExecute reports the
	 * outcome and recycles it on every path.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

		Bitmap bmp;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
		 * to the main thread.
		 */
		boolean saved = false;

		public SaveCollageTask(Bitmap bitmap) {
			this.bmp = bitmap;
		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// image already recycled.
			if (bmp.isRecycled()) {
				return null;
			}

			// bmp now points to the cropped bitmap, so the recycle in onPostExecute frees the
			// cropped copy.
			bmp = cropToContent(bmp);
			try {
				File file = saveBitmapToFile(bmp);
				if (file != null)
					saved = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
			if (saved) {
				// On success the user gets either the interstitial or the saved toast, not both.
				if (LicenceManager.shouldShowInterstitial(getApplication())) {
					LicenceManager.showInterstitial();
				} else {
					Toast.makeText(StickerActivityFreeCollage.this,
							StickerActivityFreeCollage.this.getString(R.string.txt_collage_Saved_can_be_view_from_view_creation),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(StickerActivityFreeCollage.this,
						StickerActivityFreeCollage.this.getString(R.string.txt_unable_to_save_collage), Toast.LENGTH_LONG).show();
			}
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
			super.onPostExecute(result);
		}

	}

	private Bitmap captureCollage() {

		// Sized to the view; a view not yet laid out has width or height 0, and createBitmap then
		// throws IllegalArgumentException.
		Bitmap captureView = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(captureView);
		stickerView.draw(canvas);
		return captureView;
	}

	/**
	 * Get texture options and add them
	 */
	private void populateTextureOptions() {
		// Adds one round thumbnail per CollageConstants.TEXTURES entry, with id 1000 + index. A
		// click maps the id back to that index, e.g. id 1002 gives TEXTURES[2]. It then builds a
		// full-screen tiled bitmap and sets it as the view's background.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < CollageConstants.TEXTURES.length; i++) {
			RelativeLayout layoutTemplate = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category,
					null);

			layoutTemplate.setId(1000 + i);
			layoutTemplate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					id = id - 1000;

					int textureResId = CollageConstants.TEXTURES[id];
					textureId = textureResId;
					Bitmap bmp = getTextureBitmap(textureResId);
					stickerView.setTexture(bmp);
					stickerView.invalidate();
				}
			});

			CircularImageView thumbImage = (CircularImageView) layoutTemplate.findViewById(R.id.circularImageView);

			thumbImage.setImageResource(CollageConstants.TEXTURES[i]);

			texturesContainer.addView(layoutTemplate);
		}

	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories. Each delete's result
	 * goes unchecked, so a failure leaves that entry behind and the walk continues.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			for (File child : files) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Called by the sticker view; a null drawable shows no dialog.
	 */
	@Override
	public void onTap(Object drawable, StickerEvent event) {
		// The tapped sticker is needed to remove it from the sticker view.
		if (drawable != null)
			confirmRemoval(drawable, event);
	}

	/**
	 * Routes returned results. 100 is a gallery pick, either sent to CutActivity (20) or added
	 * directly. 20 is a cut, either sent to EditActivity (30) or added to the strip and canvas. 30
	 * is an edited image. 10 carries a "path" or an "image_list". The other two are the sticker
	 * and text pickers. Any exception is caught and printed, and a non-OK result sets
	 * RESULT_CANCELED on this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {

				case 10:
					selectedPaths = new ArrayList<String>();
					// A single "path" extra takes priority; "image_list" is read only when it is
					// absent.
					String path = data.getStringExtra("path");
					if (path != null) {
						selectedPaths.add(path);
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();
						}

					} else {
						selectedPaths = data.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();
						}
					}

					break;
				case 20:
					selectedPaths = new ArrayList<String>();
					String filePath = data.getStringExtra("path");
					if (filePath != null) {

						// True sends the cut image to EditActivity, whose result comes back under
						// code 30; false places it now.
						boolean openAdvanceEdit = data.getBooleanExtra("open advance edit", false);
						if (openAdvanceEdit) {
							Intent editImageActivityIntentEdit = new Intent(StickerActivityFreeCollage.this,
									EditActivity.class);
							editImageActivityIntentEdit.putExtra("editimagepath", filePath);
							editImageActivityIntentEdit.putExtra("result return", true);

							startActivityForResult(editImageActivityIntentEdit, 30);

						} else {
							// Puts the cut at the front of the strip and also places it on the
							// canvas through AddStickersTask.
							addPasteItem(filePath);
							selectedPaths.add(filePath);
							if (selectedPaths != null) {
								AddStickersTask addStickersTask = new AddStickersTask();
								addStickersTask.execute();
							}

						}

					} else {

						selectedPaths = data.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();

						}

					}

					break;

				case 30:

					selectedPaths = new ArrayList<String>();

					String editedPath = data.getStringExtra("path");
					if (editedPath != null) {

						addPasteItem(editedPath);
						selectedPaths.add(editedPath);
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();
						}

					} else {
						selectedPaths = data.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();
						}

					}

					break;

				case 100:
					selectedPaths = new ArrayList<String>();
					// Only this case checks data for null. In the others a null data ends in the
					// catch block below, which just prints the trace.
					if (data == null) {
						break;
					}
					String photoPath = data.getStringExtra("path");
					if (cutAfterPick) {
						Intent cutIntent = new Intent(StickerActivityFreeCollage.this, CutActivity.class);
						cutIntent.putExtra("result return", true);
						cutIntent.putExtra("iscut", true);
						cutIntent.putExtra("url", photoPath);
						// The licence extra is forwarded only when the gallery supplied one.
						if (data.getStringExtra("licence") != null) {
							cutIntent.putExtra("licence", data.getStringExtra("licence"));
						}
						startActivityForResult(cutIntent, 20);
					} else {
						selectedPaths.add(photoPath);
						if (selectedPaths != null) {
							AddStickersTask addStickersTask = new AddStickersTask();
							addStickersTask.execute();
						}

					}
					break;

				case stickerRequestCode:
					ArrayList<String> stickerPathList = data.getStringArrayListExtra("StickerpathList");
					if (stickerPathList != null) {
						for (int i = 0; i < stickerPathList.size(); i++) {
							String key = stickerPathList.get(i);

							// Loads each sticker synchronously through Universal Image Loader's
							// singleton on the main thread. A sticker that fails to load is
							// skipped.
							Bitmap stickerBitmap = ImageLoader.getInstance().loadImageSync(key);
							if (stickerBitmap != null) {
								BitmapSticker drawable = new BitmapSticker(stickerBitmap, getResources());
								stickerView.addSticker(drawable);
								// Same centering arithmetic as addStickerFromFile.
								int displayCenter[] = { stickerView.getWidth() / 2 - stickerBitmap.getWidth() / 2,
										stickerView.getHeight() / 2 - stickerBitmap.getHeight() / 2 };
								stickerView.placeAtPoint(StickerActivityFreeCollage.this, true, displayCenter);
							}

						}

						stickerView.invalidate();
					}
					break;

				case textRequestCode:
					if ((resultCode == RESULT_OK) && (data != null)) {
						String textImagePath = data.getStringExtra("textimgurl");

						if (textImagePath != null) {
							addStickerFromFile(textImagePath);
						}

					}

					// Shown after any successful text result, including one with no image path.
					showToolsButton.setVisibility(View.VISIBLE);

					break;

				}
			}

			else {
				setResult(RESULT_CANCELED);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns freehand drawing off, then closes the first visible panel in this order: cut strip,
	 * freehand bar, texture panel, bottom bar. Only when none is shown does it maybe show an
	 * interstitial, delete CollageConstants.TEMP_PATH and finish.
	 */
	@Override
	public void onBackPressed() {

		stickerView.setFreHandDrawMode(false);
		stickerView.setFreHandDrawMode(false);

		// The strip is set GONE only when the slide-out ends, so isShown() stays true while it
		// animates.
		if (horizontalScrollLayout.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					horizontalScrollLayout.setVisibility(View.GONE);
				}
			});
			horizontalScrollLayout.startAnimation(anim);

		} else if (topBarFreeHand.isShown()) {
			topBarFreeHand.setVisibility(View.GONE);
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.top_to_bottom_anim));

		} else if (textureOptions.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					textureOptions.setVisibility(View.GONE);
				}
			});
			textureOptions.startAnimation(anim);
		} else if (bottomBar.isShown()) {

			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

		} else {

			if (LicenceManager.shouldShowInterstitial(getApplication())) {
				LicenceManager.showInterstitial();
			}
			// Deletes the temp folder before finish so it isn't left behind.
			deleteRecursive(new File(CollageConstants.TEMP_PATH));

			finish();
			return;
		}
		// Runs on every branch except the one that finishes the activity.
		showToolsButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Opens the cut-photo strip and hides the other panels. clearAnimation stops any running
		// slide on the texture panel before it is hidden.
		case R.id.imageViewCutPhoto:
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);

			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			horizontalScrollLayout.setVisibility(View.VISIBLE);
			horizontalScrollLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.bottom_to_up_anim));
			horizontalScrollLayout.setVisibility(View.VISIBLE);

			break;
		case R.id.imageViewTexture:

			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			horizontalScrollLayout.clearAnimation();
			horizontalScrollLayout.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			horizontalScrollLayout.setVisibility(View.GONE);
			textureOptions.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.bottom_to_up_anim));
			textureOptions.setVisibility(View.VISIBLE);
			break;
		// Enters freehand mode and opens the picker for the first color ("color_1"), because
		// secondColorMode is cleared first.
		case R.id.imageViewColorbtn:
			brushSizeLayout.setVisibility(View.INVISIBLE);
			stickerView.setFreHandDrawMode(true);
			secondColorMode = false;
			showColorPicker();
			break;

		case R.id.imageViewBrushSize:
			stickerView.setFreHandDrawMode(true);
			// INVISIBLE rather than GONE keeps the brush bar's layout space, so nearby views don't
			// shift when it toggles.
			if (brushSizeLayout.isShown()) {
				brushSizeLayout.setVisibility(View.INVISIBLE);
			} else {
				brushSizeLayout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.imageViewTextureDone:
			if (textureOptions.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						textureOptions.setVisibility(View.GONE);
					}
				});
				textureOptions.startAnimation(anim);

				showToolsButton.setVisibility(View.VISIBLE);
				stickerView.setFreHandDrawMode(false);
			}
			break;

		// Opens the text-art screen with the current texture and without share, save or ads; the
		// result returns under textRequestCode.
		case R.id.imageViewAddText: {
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);

			horizontalScrollLayout.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);

			showToolsButton.setVisibility(View.VISIBLE);

			stickerView.setFreHandDrawMode(false);
			Intent intentSticker = new Intent(StickerActivityFreeCollage.this, TextArtLibActivity.class);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_SHOW_SHARE, false);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_BACK_ICON, R.drawable.ic_back);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_DONE_ICON, R.drawable.ic_done);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_TOP_BAR_BG, R.drawable.bg_subtabs);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_SHOW_ADS, false);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_TEXTURE_ID, textureId);
			intentSticker.putExtra(TextArtIntentKeys.EXTRA_SHOW_SAVE, false);
			startActivityForResult(intentSticker, textRequestCode);
			break;
		}
		// Opens the sticker picker; the chosen list returns under stickerRequestCode as
		// "StickerpathList".
		case R.id.imageViewSticker: {
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);

			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);

			Intent intentSticker = new Intent(StickerActivityFreeCollage.this, StickerCategoryActivity.class);

			intentSticker.putExtra("back_button", R.drawable.selector_back);
			intentSticker.putExtra("done_button", R.drawable.selector_buttondone);
			intentSticker.putExtra("top_bar", R.drawable.bg_searchbar);
			startActivityForResult(intentSticker, stickerRequestCode);

			break;

		}
		// Opens the single-select gallery with cutAfterPick set, so the returned pick goes through
		// CutActivity before it reaches the canvas.
		case R.id.imageViewAddCut:
			cutAfterPick = true;
			showToolsButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			horizontalScrollLayout.setVisibility(View.GONE);
			// Declared without a block, so this variable is also in scope in the
			// imageViewOpenImage case, which only assigns it. Adding braces here means declaring
			// it there too.
			Intent intentSticker = new Intent(StickerActivityFreeCollage.this, GalleryTabActivity.class);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_TITLE, titleKey);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_MULTI_SELECT, false);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SHOW_CAMERA, false);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SEARCH_ICON, R.drawable.ic_search);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_TAB_SELECTED_BG, R.drawable.tab_selectbackground_selected);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SUBTAB_BG, R.drawable.bg_subtabs);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SEARCH_BAR_BG, R.drawable.bg_searchbar);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SHOW_ADS, false);
			startActivityForResult(intentSticker, 100);

			break;

		case R.id.imageViewSave: {
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			topBarFreeHand.setVisibility(View.GONE);
			horizontalScrollLayout.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			int messageId = R.string.toast_msg_save_clicked;

			// When the view reports it can't save, a toast is shown and nothing is captured.
			if (!stickerView.canSave()) {
				Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
				return;
			}
			stickerView.setFreHandDrawMode(false);
			// Set only for the synchronous draw in captureCollage, then cleared; the view reads
			// the flag while it draws.
			stickerView.capturing = true;

			Bitmap bmp = captureCollage();
			stickerView.capturing = false;

			// Hands the bitmap to the background save; this method doesn't use it again.
			saveCollage(bmp);

			break;
		}

		// Undo and redo switch the view into freehand mode first and hide the brush bar.
		case R.id.imageViewUndoClick:
			stickerView.setFreHandDrawMode(true);
			stickerView.undo();
			brushSizeLayout.setVisibility(View.INVISIBLE);

			break;
		case R.id.imageViewRedoClick:
			stickerView.setFreHandDrawMode(true);
			stickerView.redo();
			brushSizeLayout.setVisibility(View.INVISIBLE);

			break;
		case R.id.imageViewDoneClick:

			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			brushSizeLayout.setVisibility(View.INVISIBLE);
			if (topBarFreeHand.isShown())
				topBarFreeHand.setVisibility(View.GONE);

			break;

		case R.id.imageViewDrawFreehand: {
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);

			horizontalScrollLayout.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.VISIBLE);
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.bottom_to_up_anim));

			stickerView.setFreHandDrawMode(true);

			break;
		}

		// Same gallery launch as imageViewAddCut, but with cutAfterPick cleared, so the pick is
		// added uncut.
		case R.id.imageViewOpenImage:
			cutAfterPick = false;
			showToolsButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			intentSticker = new Intent(StickerActivityFreeCollage.this, GalleryTabActivity.class);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_TITLE, titleKey);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_MULTI_SELECT, false);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SHOW_CAMERA, false);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SEARCH_ICON, R.drawable.ic_search);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_TAB_SELECTED_BG, R.drawable.tab_selectbackground_selected);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SUBTAB_BG, R.drawable.bg_subtabs);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SEARCH_BAR_BG, R.drawable.bg_searchbar);
			intentSticker.putExtra(GalleryIntentKeys.EXTRA_SHOW_ADS, false);
			startActivityForResult(intentSticker, 100);

			break;

		default:
			break;
		}

	}

	/**
	 * INVISIBLE keeps the hint's layout space reserved.
	 */
	public void onClickCloseHint(View v) {
		hintLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles the bottom tool bar with a slide-up or slide-down animation, depending on whether it
	 * is shown.
	 */
	public void onClickShowToolsDialog(View v) {
		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
		}

	}

	/**
	 * Order matters: the dialogs, view references and screenSize must exist before any click,
	 * result or background task needs them. setupGallery and the first texture both depend on
	 * screenSize, which is read at 1202.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_free_collage);

		context = this;

		savingDialog = new ProgressDialog(context);
		savingDialog.setMessage(getString(R.string.txt_saving));
		savingDialog.setCancelable(false);

		// hide keyboard on startup
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// title passed by the caller
		Intent intent = getIntent();
		if (intent != null) {
			titleKey = intent.getStringExtra("titleKey");
		}

		// Create the Collage Dir
		storageDir = new File(CollageConstants.STORAGE_PATH);
		// Creates the collage folder on first run; the result of mkdirs goes unchecked.
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		showToolsButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
		showToolsButton.setVisibility(View.VISIBLE);

		hintLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker);
		stickerView.setOnTapListener(this);

		SharedPreferences mySharedPreferences;
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// secondColorMode still has its default false here, so the else branch sets the draw color
		// from "color_1". The default -1 is opaque white as ARGB.
		if (secondColorMode) {
			placeSticker(null, mySharedPreferences.getInt("color_2", -1));

		} else {
			int color = mySharedPreferences.getInt("color_1", -1);
			stickerView.setDrawColor(color);
		}

		brushSizeBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
		// setProgress runs before the listener is attached, so this 10 doesn't reach the view; the
		// view keeps its own brush size until the bar moves.
		brushSizeBar.setMax(50);
		brushSizeBar.setProgress(10);

		brushSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int progressValue = progress;
				// Clamps to the range 10..50: a progress of 3 still gives a brush of 10.
				if (progress < 10) {
					progressValue = 10;
				}
				brushSize = progressValue;
				stickerView.setBrushSize(brushSize);
			}
		});

		textureOptions = findViewById(R.id.teture_option);
		texturesContainer = (LinearLayout) findViewById(R.id.containerTextures);
		populateTextureOptions();
		// Hidden after it is filled; imageViewTexture shows it later.
		textureOptions.setVisibility(View.GONE);

		bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
		topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);
		brushSizeLayout = (LinearLayout) findViewById(R.id.seekbar_layout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize = readScreenSize(display);

		setupGallery();

		// Add a random texture as background
		textureId = pickRandom(CollageConstants.TEXTURES);
		Bitmap bmp = getTextureBitmap(textureId);
		stickerView.setTexture(bmp);
		stickerView.invalidate();

		fontNames.clear();
		String arrayFonts[] = getResources().getStringArray(R.array.font_names);
		for (int i = 0; i < arrayFonts.length; i++) {
			fontNames.add(arrayFonts[i]);
		}

		// Shown and dismissed by AddStickersTask around each batch of stickers.
		collageDialog = new ProgressDialog(this);
		collageDialog.setTitle(getString(R.string.txt_please_Wait));
		collageDialog.setCancelable(false);
		collageDialog.setMessage(getString(R.string.txt_creating_collage));

		if (LicenceManager.shouldShowInterstitial(getApplication())) {
			LicenceManager.showInterstitial();
		}

	}

	/**
	 * Decodes each path in selectedPaths on a worker thread and adds it as a non-editable
	 * TaggedSticker that keeps its path. Adding and placing run on the main thread while this
	 * thread waits. The first exception stops the batch, returns 0, shows a failure toast and
	 * finishes the activity.
	 */
	class AddStickersTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			collageDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			int success = 1;

			if (selectedPaths != null) {
				try {
					Bitmap bmp = null;

					Resources res = getResources();
					for (int i = 0; i < selectedPaths.size(); i++) {
						if (i < selectedPaths.size())
							bmp = loadScaledBitmap(selectedPaths.get(i));

						// A fresh sticker per path, built off the main thread; only adding and
						// placing it touch the view.
						final TaggedSticker stickerImg = new TaggedSticker(bmp, res);
						stickerImg.setPath(selectedPaths.get(i));
						stickerImg.setEditable(false);
						// The view is changed on the UI thread, which draws it and handles its
						// touches. This waits for it, so an exception there still gives 0.
						FutureTask<Void> place = new FutureTask<Void>(new Runnable() {
							@Override
							public void run() {
								stickerView.addSticker(stickerImg);

								stickerView.placeInRect(getBaseContext(), null);
							}
						}, null);
						runOnUiThread(place);
						// Blocks until the main-thread step has run, so stickers are added in list
						// order. An exception there comes back as ExecutionException and is caught
						// below.
						place.get();

					}
				} catch (Exception e) {
					success = 0;
					Log.v("ERROR", e.toString());
				}
			}

			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (collageDialog != null)
				collageDialog.dismiss();

			// A failure closes the whole editor, not just the batch.
			if (result == 0) {

				Toast.makeText(StickerActivityFreeCollage.this, getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				stickerView.invalidate();

			}
		}
	}

	/**
	 * Opens a color picker seeded with ColorUtils.getDefaultColor. OK saves the pick synchronously
	 * with commit(): to "color_2" with the latest text sticker recolored, or to "color_1" with the
	 * brush color changed. Cancel changes nothing.
	 */
	public void showColorPicker() {

		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final int defaultColor = -1;
		final String preferenceId = secondColorMode ? "color_2" : "color_1";
		final int startColor = mySharedPreferences.getInt(preferenceId, defaultColor);

		final SharedPreferences prefs = mySharedPreferences;

		final ColorPickerDialog dialog;

		dialog = new ColorPickerDialog(this, ColorUtils.getDefaultColor(context));

		dialog.setTitle(getString(R.string.txt_pick_a_color));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int pickedColor = ((ColorPickerDialog) dialog).getColor();

						if (secondColorMode) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("color_2", pickedColor);
							editor.commit();
							// Recreate the latest text sticker with the picked color
							StickerActivityFreeCollage.this.placeSticker(null, pickedColor);

						} else {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("color_1", pickedColor);
							editor.commit();
							stickerView.setDrawColor(pickedColor);
						}

					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});

		dialog.show();

	}

	/**
	 * @param resourceId
	 *            resource id of the texture to be rendered
	 * @return bitmap of the texture repeated over the screen size
	 */
	protected Bitmap getTextureBitmap(int resourceId) {
		int w = screenSize.x;
		int h = screenSize.y;

		Rect rect = new Rect(0, 0, w, h);

		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(resourceId);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Config bitmapConfig = Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), bitmapConfig);
		Canvas canvas = new Canvas(bitmap);
		bitmapDrawable.setBounds(rect);
		bitmapDrawable.draw(canvas);
		return bitmap;
	}

}
