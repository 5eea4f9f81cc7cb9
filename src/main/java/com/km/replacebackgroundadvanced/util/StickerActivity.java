/*
 * Hosts the screen where a photo is shown as a background and is either cut or decorated. In cut
 * mode, StickerView reports a finished outline through onCutCompleted. showCutConfirmation then
 * crops that area out of the full-size file with cropImage, previews it, and on confirm saves it
 * as a trimmed PNG that the paste list later shows. In paste or collage mode, images from the
 * gallery, the cut list, the sticker picker and the text art screen become BitmapStickers fitted
 * into imageRect, and SaveTask renders and saves the result before opening ShareActivity. Child
 * screens report back through onActivityResult, keyed by request code, and heavy decoding runs in
 * AsyncTasks whose results are applied on the UI thread.
 */
package com.km.replacebackgroundadvanced.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.LicenceManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerLoadingIndicator;
import com.km.replacebackgroundadvanced.util.flicker.PhotoLicenseActivity;
import com.km.replacebackgroundadvanced.util.freecollage.model.BitmapSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.CollageConstants;
import com.km.replacebackgroundadvanced.util.freecollage.model.touch.StickerEvent;
import com.km.replacebackgroundadvanced.util.cache.ThumbnailCache;
import com.km.share.ShareActivity;
import com.km.textartlib.TextArtIntentKeys;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

public class StickerActivity extends AppCompatActivity implements View.OnClickListener, StickerView.OnActionListener, StickerCallback {
    /**
     * Paths that CollageTask decodes into stickers; onActivityResult replaces the list before each
     * run.
     */
    ArrayList<String> imagePaths;
    /**
     * Read once from the "iscollage" extra. When set, a texture background replaces loadImage, and
     * SaveTask saves the texture bitmap instead of a capture of the view.
     */
    private boolean isCollage;
    private StickerView stickerView;
    private ImageView pasteButton;
    LinearLayout bottomBar;
    private LinearLayout savePasteLayout;
    private LinearLayout bottomLayout;
    RelativeLayout pasteListLayout;
    private LinearLayout cutImagesContainer;
    private RelativeLayout infoLayout;
    /**
     * Set when the cut preview dialog is shown and cleared by its done and close buttons, so a
     * second finished preview does not show the dialog again while it is open.
     */
    private boolean isConfirmationShown;
    /**
     * Request codes that onActivityResult matches, next to the plain values 20, 30 and 100 used
     * for the cut, edit and gallery screens.
     */
    private final int textArtRequestCode = 1100;
    private final int stickerRequestCode = 1001;
    /**
     * 1 after cropImage builds a cut bitmap, 0 when the area was too small or the photo could not
     * be loaded; the preview dialog is only shown for a non-zero value.
     */
    private int cutResult;
    private Point screenSize;
    /**
     * Output of saveBitmap, read after a save by setResultPath, EditActivity and ShareActivity; an
     * empty string means nothing was written.
     */
    private String savedImagePath;
    /**
     * From the "iscut" extra. It puts StickerView into cut mode, hides the paste and save bars in
     * updateInfo, and makes saveBitmap write into the cut images folder.
     */
    private boolean isCut;
    /**
     * Decides what a gallery pick (request 100) leads to: true sends it to CutActivity first,
     * false adds it straight away as a sticker. The two gallery buttons set it before launching.
     */
    boolean openCutAfterPick = true;
    /**
     * Optional "cutPath" extra; once the background is loaded, this image is added on top of it as
     * the first sticker.
     */
    private String cutPath = null;
    /**
     * Preview bitmap from the last cropImage run. Each dialog button recycles it and sets it to
     * null before doing anything else.
     */
    private Bitmap croppedBitmap;
    private ImageView licenceButton;
    private TextView infoText;
    /**
     * View-space rectangle that the background image occupies, set in loadImage; every added
     * sticker is fitted into it.
     */
    private RectF imageRect = new RectF();
    /**
     * EXIF angle of the file that decodeImage decoded last (0, 90, 180 or 270); cropImage uses it
     * to map the view area back onto the unrotated file.
     */
    private int rotation;
    private String imagePath;
    private View textureMenuLayout;
    private LinearLayout textureLayout;
    /**
     * When present, the licence button is shown and opens PhotoLicenseActivity with this text.
     */
    private String licence;
    /**
     * Bounds of the newest sticker bitmap and the view rectangle it was fitted to; each add
     * overwrites both.
     */
    private RectF stickerSourceRect = new RectF();
    private RectF stickerTargetRect;
    private ImageButton saveButton;
    /**
     * Kept alongside the list's visibility; updateInfo toggles on this flag rather than on the
     * view itself.
     */
    private boolean isPasteListVisible = false;
    public ThumbnailCache thumbnailCache;
    public LoadingDialog loadingDialog;

    enum CutMode {FREE_FORM, SQUARE, CIRCLE, HEART, STAR}
    /**
     * Static, so createShapePath can read it without an instance; its value is shared by every
     * instance of this activity.
     */
    public static CutMode cutMode = CutMode.FREE_FORM;

    /**
     * Toggles the texture menu. INVISIBLE rather than GONE keeps its space in the layout while
     * hidden.
     */
    public void onTextureChoose(View view) {
        this.textureMenuLayout.setVisibility(this.textureMenuLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Builds the outline of the current cutMode inside rectF after truncating its edges to whole
     * pixels. FREE_FORM gives an empty path, SQUARE the rect itself and CIRCLE a circle; only
     * HEART and STAR reach the close at the end.
     */
    static Path createShapePath(RectF rectF) {
        Path path = new Path();
        Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        if (cutMode == CutMode.HEART) {
            // The heart outline is laid out on a 130 x 120 grid and scaled to the rect
            int width = rect.width();
            int height = rect.height();
            // For a 260 x 240 rect at the origin both scales are 2, so the outline starts at (130,
            // 40) under the top dip and reaches its lowest point at (130, 240), the middle of the
            // bottom edge.
            float scaleX = width / 130.0f;
            float scaleY = height / 120.0f;
            path.moveTo(rect.left + scaleX * 65.0f, rect.top + scaleY * 20.0f);
            path.cubicTo(rect.left + scaleX * 65.0f, rect.top + scaleY * 17.0f,
                    60.0f * scaleX + rect.left, rect.top + scaleY * 5.0f,
                    45.0f * scaleX + rect.left, rect.top + scaleY * 5.0f);
            path.cubicTo(rect.left + scaleX * 0.0f, rect.top + scaleY * 5.0f,
                    rect.left + scaleX * 0.0f, rect.top + scaleY * 42.5f,
                    rect.left + scaleX * 0.0f, rect.top + scaleY * 42.5f);
            path.cubicTo(rect.left + scaleX * 0.0f, rect.top + scaleY * 80.0f,
                    rect.left + 20.0f * scaleX, rect.top + scaleY * 102.0f,
                    rect.left + scaleX * 65.0f, rect.top + scaleY * 120.0f);
            path.cubicTo(110.0f * scaleX + rect.left, rect.top + scaleY * 102.0f,
                    rect.left + 130.0f * scaleX, rect.top + scaleY * 80.0f,
                    rect.left + 130.0f * scaleX, rect.top + scaleY * 42.5f);
            path.cubicTo(rect.left + 130.0f * scaleX, rect.top + scaleY * 42.5f,
                    rect.left + 130.0f * scaleX, rect.top + scaleY * 5.0f,
                    85.0f * scaleX + rect.left, rect.top + scaleY * 5.0f);
            path.cubicTo(rect.left + scaleX * 70.0f, rect.top + scaleY * 5.0f,
                    rect.left + scaleX * 65.0f, rect.top + scaleY * 17.0f,
                    rect.left + scaleX * 65.0f, rect.top + scaleY * 20.0f);
        } else if (cutMode == CutMode.STAR) {
            int width = rect.width();
            // The star fits a square whose side is the shorter side of the rect, centred
            // horizontally and hanging from the top edge. halfBase is half the gap between the two
            // lower tips; side and the two offsets place the two side tips on the line middleY.
            double size = Math.min(width, rect.height());
            double cos = Math.cos(Math.toRadians(18.0d));
            double tan = Math.tan(Math.toRadians(18.0d));
            double halfBase = tan * size;
            double side = size / cos / (Math.cos(Math.toRadians(72.0d)) + 2.0d + Math.cos(Math.toRadians(72.0d)));
            double offsetX = Math.cos(Math.toRadians(72.0d)) * side;
            double offsetY = Math.sin(Math.toRadians(72.0d)) * side;
            int centerX = rect.left + width / 2;
            int top = rect.top;
            // For a 100 x 100 rect at the origin, halfBase is about 32.5, side about 40.2, offsetX
            // about 12.4 and offsetY about 38.2. The strokes run from (50, 0) to (82, 100), then
            // to (0, 38), to (100, 38), to (17, 100) and back to the top, with each coordinate
            // truncated to an int.
            path.moveTo(centerX, top);
            float bottomY = (int) (size + top);
            path.lineTo((int) (centerX + halfBase), bottomY);
            float middleY = (int) (top + offsetY);
            path.lineTo((int) (centerX - offsetX - offsetY), middleY);
            path.lineTo((int) (offsetX + centerX + offsetY), middleY);
            path.lineTo((int) (centerX - halfBase), bottomY);
            path.lineTo(centerX, top);
        } else if (cutMode == CutMode.CIRCLE) {
            float width = rect.width();
            float height = rect.height();
            float radius = width / 2.0f;
            // The radius comes from the width alone, so for a square rect the circle touches all
            // four sides. The early return skips the close below, which addCircle does not need.
            path.addCircle(rect.left + radius, rect.top + height / 2.0f, radius, Path.Direction.CW);
            return path;
        } else {
            // FREE_FORM also lands in this branch and gets an empty path.
            if (cutMode == CutMode.SQUARE) {
                path.addRect(new RectF(rect), Path.Direction.CW);
            }
            return path;
        }
        // Reached only by HEART and STAR, whose last segments end back at their start point.
        path.close();
        return path;
    }

    /**
     * Display.getSize is missing on the oldest platform levels. There the call throws
     * NoSuchMethodError, and the deprecated width and height getters are used instead.
     */
    @SuppressLint({"NewApi"})
    @Deprecated
    private static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Maps a rectangle in the displayed, rotated image back into the orientation of the file as
     * stored, given the displayed size. For 180 on a 1000 x 800 display, (100, 100, 300, 200)
     * becomes (700, 600, 900, 700). An angle other than 90, 180 or 270 returns the input
     * unchanged.
     */
    private RectF rotateRect(RectF rectF, int rotation, int viewWidth, int viewHeight) {
        if (rotation == 0) {
            return rectF;
        }
        RectF rotated;
        if (rotation == 90) {
            // For 90 the new left is the old top and the new top is the displayed width minus the
            // old right. Width and height swap, as they also do for 270.
            rotated = new RectF(rectF.top, viewWidth - rectF.right, rectF.top + rectF.height(), viewWidth - rectF.right + rectF.width());
        } else if (rotation == 180) {
            rotated = new RectF(viewWidth - rectF.right, viewHeight - rectF.bottom, viewWidth - rectF.left, viewHeight - rectF.top);
        } else if (rotation == 270) {
            rotated = new RectF(viewHeight - rectF.bottom, rectF.left, viewHeight - rectF.top, rectF.right);
        } else {
            rotated = rectF;
        }
        return rotated;
    }

    /**
     * Transparent borders are trimmed first. In cut mode the result is written as a PNG into
     * CUT_IMAGES_PATH, which loadPasteItems lists as the paste list. PNG keeps the alpha channel and
     * ignores the quality value. Otherwise the saving is left to FileUtils.
     */
    private void saveBitmap(Bitmap bitmap) {
        bitmap = trimTransparent(bitmap);
        this.savedImagePath = "";
        if (isCut) {
            this.savedImagePath = AppPaths.CUT_IMAGES_PATH;
            // mkdirs creates the cut folder and any missing parents, and leaves an existing folder
            // as it is.
            new File(this.savedImagePath).mkdirs();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.savedImagePath);
            stringBuilder.append(File.separator);
            stringBuilder.append(System.currentTimeMillis());
            stringBuilder.append(".png");
            // savedImagePath gets the file name before the write. It is emptied again when the file
            // cannot be opened, so no caller is handed a file that was never written.
            this.savedImagePath = stringBuilder.toString();
            Uri fileUri = Uri.fromFile(new File(this.savedImagePath));
            if (fileUri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = getContentResolver().openOutputStream(fileUri);
                    if (outputStream != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                } catch (IOException e) {
                    this.savedImagePath = "";
                } finally {
                    FileUtils.close(outputStream);
                }
            }
            return;
        }
        this.savedImagePath = FileUtils.saveBitmap(getBaseContext(), bitmap);
    }

    // Crops the bitmap to the bounds of its non-transparent pixels.
    private Bitmap trimTransparent(Bitmap bitmap) {
        // Min starts at the size and max at 0. When no pixel is set, width and height are not
        // positive and the input is returned unchanged. Only the value 0, transparent black,
        // counts as empty.
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    if (minY > y) {
                        minY = y;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                    if (minX > x) {
                        minX = x;
                    }
                    if (maxX < x) {
                        maxX = x;
                    }
                }
            }
        }
        // With pixels set only at (3, 5) and (7, 2), x runs from 3 to 7 and y from 2 to 5, so a 5
        // x 4 bitmap is cut from (3, 2). Every pixel is read with getPixel, so the cost grows with
        // the full area.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        return width > 0 && height > 0 ? Bitmap.createBitmap(bitmap, minX, minY, width, height) : bitmap;
    }

    /**
     * Cuts the area under path out of the full-resolution file at imagePath. rectF and path are in
     * view coordinates: the rect is made relative to the displayed image, rotated back into file
     * orientation, scaled to file pixels and clamped, and only that region is decoded. The result
     * goes into croppedBitmap with cutResult 1, and with save true saveBitmap also writes it. This
     * runs on a background thread, so its messages are posted through runOnUiThread.
     */
    private void cropImage(RectF rectF, Path path, boolean save) throws IOException {
        File file = new File(this.imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the file's dimensions are read in this pass; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.imagePath, options);
        // BitmapRegionDecoder decodes a sub-rectangle without loading the whole file, so large
        // photos can be cut at full resolution.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(file.getPath(), false);
        RectF viewRect = new RectF(rectF);
        // displayRect is where the image sits inside the view. Subtracting its origin gives
        // coordinates measured from the image's top-left corner.
        viewRect.offset(-this.stickerView.displayRect.left, -this.stickerView.displayRect.top);
        Path clipPath = new Path(path);
        // The clip path is shifted so that the rect's top-left becomes (0, 0), which matches the
        // origin of the decoded region.
        clipPath.offset(-rectF.left, -rectF.top);
        float imageWidth;
        int displayedWidth;
        // For 90 and 270 the file's width lies along the displayed height, so it is compared with
        // the display rect's height. A file 4000 px wide shown 1000 px wide gives scale 4.
        if (this.rotation == 270 || this.rotation == 90) {
            imageWidth = options.outWidth;
            displayedWidth = this.stickerView.displayRect.height();
        } else {
            imageWidth = options.outWidth;
            displayedWidth = this.stickerView.displayRect.width();
        }
        float scale = imageWidth / displayedWidth;
        RectF rotatedRect = rotateRect(viewRect, this.rotation, this.stickerView.displayRect.width(), this.stickerView.displayRect.height());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        RectF imageRectF = new RectF();
        matrix.mapRect(imageRectF, new RectF(rotatedRect));
        Rect region = new Rect();
        imageRectF.roundOut(region);
        // Clamps the region to the file: left and top no lower than 0, right and bottom no greater
        // than the file's width and height.
        region.set(region.left > 0 ? region.left : 0, region.top > 0 ? region.top : 0, region.right <= options.outWidth ? region.right : options.outWidth, region.bottom <= options.outHeight ? region.bottom : options.outHeight);
        // A region that is empty after clamping, such as a cut lying wholly outside the image,
        // ends the cut with cutResult 0, no bitmap and a message.
        if (region.width() <= 0 || region.height() <= 0) {
            decoder.recycle();
            this.croppedBitmap = null;
            this.cutResult = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StickerActivity.this, StickerActivity.this.getString(R.string.txt_too_small_area_to_cut), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        options.inJustDecodeBounds = false;
        float sampleScale = 1.0f;
        // Files of 2000 px or more on either side are decoded at half size. sampleScale records
        // this so the path can be scaled to match below.
        if (options.outWidth >= 2000 || options.outHeight >= 2000) {
            options.inSampleSize = 2;
            sampleScale = 2.0f;
        }
        Bitmap regionBitmap = decoder.decodeRegion(region, options);
        decoder.recycle();
        matrix.reset();
        // The region comes from the unrotated file, so it is turned by the EXIF angle to match
        // what was shown on screen.
        matrix.postRotate(this.rotation);
        if (regionBitmap == null || regionBitmap.getWidth() <= 0 || regionBitmap.getHeight() <= 0) {
            return;
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(regionBitmap, 0, 0, regionBitmap.getWidth(), regionBitmap.getHeight(), matrix, true);
        Bitmap result = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Matrix pathMatrix = new Matrix();
        // The path is in view pixels, so it is scaled by file pixels per view pixel divided by the
        // sampling. With scale 4 and half sampling, a 400 px cut on screen covers 1600 file px
        // decoded as 800 px, and the path is scaled by 2 to the same 800.
        float pathScale = scale / sampleScale;
        pathMatrix.setScale(pathScale, pathScale);
        clipPath.transform(pathMatrix);
        // Drawing through the clip leaves every pixel outside the path transparent, which
        // trimTransparent later cuts away when saving.
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawBitmap(rotatedBitmap, 0.0f, 0.0f, paint);
        canvas.restore();
        this.cutResult = 1;
        this.croppedBitmap = result;
        // Preview runs stop here; only the save runs write a file.
        if (!save) {
            return;
        }
        saveBitmap(result);
        // An empty path means the file could not be written, so no success is shown.
        if (TextUtils.isEmpty(this.savedImagePath)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StickerActivity.this, StickerActivity.this.getString(R.string.txt_cut_photo_copied_successfully), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs a preview crop in the background and shows the result in a confirmation dialog whose
     * buttons are wired once the crop finishes. Done and advanced first recycle the preview, then
     * crop again from the file with save true and finish this activity. Close drops the preview
     * and resets the cut so the user can draw again.
     */
    private void showCutConfirmation(final RectF rectF, final Path path) {
        final Dialog dialog = new Dialog(this);
        // With no title and a transparent background, only the custom layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_confirmation);
        final ImageView doneButton = (ImageView) dialog.findViewById(R.id.button_done);
        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.button_close);
        final ImageView croppedPreview = (ImageView) dialog.findViewById(R.id.imageView_cropped);
        final ImageView advancedButton = (ImageView) dialog.findViewById(R.id.button_adavanced);
        // Not cancellable, so the dialog stays up until the crop has finished.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_processing));
        progressDialog.setCancelable(false);
        AsyncTask<String, Integer, String> cutTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    StickerActivity.this.cropImage(rectF, path, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No preview is left over from an earlier cut; onPostExecute shows the message.
                    StickerActivity.this.cutResult = 0;
                    return StickerActivity.this.getString(R.string.txt_unable_to_load_photo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (errorMessage != null) {
                    Toast.makeText(StickerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                // The dialog appears only when a cut bitmap exists and the dialog is not already
                // showing; the buttons are wired even when it is not shown.
                if (StickerActivity.this.cutResult != 0) {
                    if (!StickerActivity.this.isConfirmationShown) {
                        dialog.show();
                        StickerActivity.this.isConfirmationShown = true;
                    }
                }
                // Also called when croppedBitmap is null, which leaves the preview empty.
                croppedPreview.setImageBitmap(StickerActivity.this.croppedBitmap);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (StickerActivity.this.croppedBitmap != null) {
                            StickerActivity.this.croppedBitmap.recycle();
                            StickerActivity.this.croppedBitmap = null;
                        }
                        final ProgressDialog savingDialog = new ProgressDialog(StickerActivity.this);
                        savingDialog.setMessage(StickerActivity.this.getString(R.string.txt_processing));
                        savingDialog.setCancelable(false);
                        AsyncTask<String, Integer, String> saveCutTask = new AsyncTask<String, Integer, String>() {
                            @Override
                            protected void onPreExecute() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                savingDialog.show();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    StickerActivity.this.cropImage(rectF, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                savingDialog.dismiss();
                                StickerActivity.this.isConfirmationShown = false;
                                // An interstitial may be shown before leaving, as LicenceManager
                                // decides.
                                if (LicenceManager.shouldShowInterstitial(StickerActivity.this.getApplication())) {
                                    LicenceManager.showInterstitial();
                                }
                                // When the caller asked for a result, the saved path goes back
                                // with advanced editing off; in every case this screen then
                                // closes.
                                if (StickerActivity.this.getIntent().getBooleanExtra("result return", false)) {
                                    StickerActivity.this.setResultPath(StickerActivity.this.savedImagePath, false);
                                }
                                StickerActivity.this.finish();
                            }
                        };
                        saveCutTask.execute(new String[0]);
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (StickerActivity.this.croppedBitmap != null) {
                            StickerActivity.this.croppedBitmap.recycle();
                            StickerActivity.this.croppedBitmap = null;
                        }
                        StickerActivity.this.stickerView.resetCut();
                        dialog.dismiss();
                        // Clearing the flag lets the next finished cut show the dialog again.
                        StickerActivity.this.isConfirmationShown = false;
                    }
                });
                advancedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (StickerActivity.this.croppedBitmap != null) {
                            StickerActivity.this.croppedBitmap.recycle();
                            StickerActivity.this.croppedBitmap = null;
                        }
                        final ProgressDialog savingDialog = new ProgressDialog(StickerActivity.this);
                        savingDialog.setMessage(StickerActivity.this.getString(R.string.txt_processing));
                        savingDialog.setCancelable(false);
                        new AsyncTask<String, Integer, String>() {
                            @Override
                            protected void onPreExecute() {
                                dialog.dismiss();
                                savingDialog.show();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    StickerActivity.this.cropImage(rectF, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                savingDialog.dismiss();
                                // With a requested result, the path goes back with the
                                // advanced-edit flag set, and the caller opens EditActivity
                                // itself. Otherwise EditActivity is opened here with the saved
                                // file.
                                if (StickerActivity.this.getIntent().getBooleanExtra("result return", false)) {
                                    StickerActivity.this.setResultPath(StickerActivity.this.savedImagePath, true);
                                } else {
                                    Intent intent = new Intent(StickerActivity.this, EditActivity.class);
                                    intent.putExtra("editimagepath", StickerActivity.this.savedImagePath);
                                    StickerActivity.this.startActivity(intent);
                                }
                                StickerActivity.this.finish();
                            }
                        }.execute(new String[0]);
                    }
                });
                super.onPostExecute(errorMessage);
            }
        };
        cutTask.execute(new String[0]);
    }

    /**
     * Does nothing for a null or empty path, or when no result was requested.
     * "open advance edit" tells the caller whether to continue into EditActivity.
     */
    private void setResultPath(String path, boolean openAdvanceEdit) {
        if (path == null || path == "") {
            return;
        }
        if (getIntent().getBooleanExtra("result return", false)) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("open advance edit", openAdvanceEdit);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Adds a bitmap as a sticker and fits it into imageRect. setRectToRect with CENTER scales
     * uniformly to the largest size that fits and centres it: a 100 x 100 bitmap in a 1080 x 540
     * imageRect at (0, 690) is scaled by 5.4 to (270, 690, 810, 1230). A null bitmap is ignored.
     */
    private void addSticker(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
            this.stickerView.addSticker(bitmapSticker);
            this.stickerSourceRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(this.stickerSourceRect, this.imageRect, Matrix.ScaleToFit.CENTER);
            this.stickerTargetRect = new RectF(this.stickerSourceRect);
            matrix.mapRect(this.stickerTargetRect);
            this.stickerView.positionStickers(getBaseContext(), false, this.stickerTargetRect);
            this.stickerView.invalidate();
        }
    }

    /**
     * Decodes the background off the UI thread, sets it on StickerView and derives imageRect, then
     * adds cutPath as the first sticker if one was passed. A failed decode shows a message and
     * closes the screen.
     */
    private void loadImage(final String path) {
        new AsyncTask<String, Integer, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                this.progressDialog = new ProgressDialog(StickerActivity.this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMessage(StickerActivity.this.getString(R.string.txt_loading));
                this.progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    return StickerActivity.this.decodeImage(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                this.progressDialog.dismiss();
                if (bitmap != null) {
                    StickerActivity.this.stickerView.setBackgroundImage(bitmap);
                    StickerActivity.this.stickerView.invalidate();
                    // The image is fitted to the view's width first. A 1000 x 500 image in a 1080
                    // x 1920 view gets height 540 and top 690, so imageRect is (0, 690, 1080,
                    // 1230).
                    float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                    float scaledHeight = StickerActivity.this.stickerView.getWidth() / aspectRatio;
                    float scaledWidth = StickerActivity.this.stickerView.getWidth();
                    RectF bounds = new RectF();
                    bounds.top = (StickerActivity.this.stickerView.getHeight() - scaledHeight) / 2.0f;
                    bounds.bottom = (StickerActivity.this.stickerView.getHeight() - scaledHeight) / 2.0f;
                    // If fitting to the width makes the image taller than the view, it is fitted
                    // to the height instead: a 500 x 1000 image in the same view would be 2160
                    // high, so it becomes 960 x 1920 with left 60 and top 0.
                    if (scaledHeight > StickerActivity.this.stickerView.getHeight()) {
                        scaledHeight = StickerActivity.this.stickerView.getHeight();
                        scaledWidth = StickerActivity.this.stickerView.getHeight() * aspectRatio;
                        bounds.left = (StickerActivity.this.stickerView.getWidth() - scaledWidth) / 2.0f;
                        bounds.right = (StickerActivity.this.stickerView.getWidth() - scaledWidth) / 2.0f;
                        bounds.top = 0.0f;
                        bounds.bottom = 0.0f;
                    }
                    StickerActivity.this.imageRect.set(bounds.left, bounds.top, scaledWidth + bounds.left, bounds.top + scaledHeight);
                    // The cut image is decoded here on the UI thread. A missing file only prints
                    // the stack trace and leaves the background in place.
                    if (StickerActivity.this.cutPath != null) {
                        StickerActivity.this.pasteListLayout.setVisibility(View.GONE);
                        try {
                            Bitmap cutBitmap = StickerActivity.this.decodeImage(StickerActivity.this.cutPath);
                            BitmapSticker bitmapSticker = new BitmapSticker(cutBitmap, StickerActivity.this.getResources());
                            StickerActivity.this.stickerView.addSticker(bitmapSticker);
                            StickerActivity.this.stickerSourceRect = new RectF(0.0f, 0.0f, cutBitmap.getWidth(), cutBitmap.getHeight());
                            Matrix matrix = new Matrix();
                            matrix.setRectToRect(StickerActivity.this.stickerSourceRect, StickerActivity.this.imageRect, Matrix.ScaleToFit.CENTER);
                            StickerActivity.this.stickerTargetRect = new RectF(StickerActivity.this.stickerSourceRect);
                            matrix.mapRect(StickerActivity.this.stickerTargetRect);
                            StickerActivity.this.stickerView.positionStickers(StickerActivity.this.getBaseContext(), false, StickerActivity.this.stickerTargetRect);
                            StickerActivity.this.stickerView.invalidate();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                Toast.makeText(StickerActivity.this, "Unable to load the Photo. Please try another photo.", Toast.LENGTH_LONG).show();
                StickerActivity.this.finish();
            }
        }.execute(new String[]{path});
    }

    /**
     * Inflates one entry per saved cut, with the list index as view id and the file path as tag.
     * Thumbnails come from thumbnailCache at the 150 x 150 size set in initViews. Tapping an entry
     * closes the list and adds that image as a sticker fitted into imageRect.
     */
    private void showPasteItems(ArrayList<PasteItem> pasteItems) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < pasteItems.size(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_paste_item, null);
            relativeLayout.setId(i);
            relativeLayout.setTag(pasteItems.get(i).getPath());
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BitmapLoader bitmapLoader = new BitmapLoader(StickerActivity.this, StickerActivity.this.screenSize.x, StickerActivity.this.screenSize.y);
                    StickerActivity.this.pasteListLayout.setVisibility(View.GONE);
                    StickerActivity.this.isPasteListVisible = false;
                    // The path is read back from the tag, so an entry with an empty tag adds
                    // nothing.
                    String tag = (String) view.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        Bitmap bitmap = bitmapLoader.loadBitmap(tag, true);
                        if (bitmap != null) {
                            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, StickerActivity.this.getResources());
                            StickerActivity.this.stickerView.addSticker(bitmapSticker);
                            StickerActivity.this.stickerSourceRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                            Matrix matrix = new Matrix();
                            matrix.setRectToRect(StickerActivity.this.stickerSourceRect, StickerActivity.this.imageRect, Matrix.ScaleToFit.CENTER);
                            StickerActivity.this.stickerTargetRect = new RectF(StickerActivity.this.stickerSourceRect);
                            matrix.mapRect(StickerActivity.this.stickerTargetRect);
                            StickerActivity.this.stickerView.positionStickers(StickerActivity.this.getBaseContext(), false, StickerActivity.this.stickerTargetRect);
                            StickerActivity.this.stickerView.invalidate();
                        }
                    }
                }
            });
            ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageViewCategoryIcon);
            this.thumbnailCache.loadThumbnail(pasteItems.get(i).getPath(), imageView);
            this.cutImagesContainer.addView(relativeLayout);
        }
    }

    // Converts touch points from view coordinates into bitmap coordinates.
    private void mapPointsToBitmap(List<Point> points) {
        // Points are changed in place, so the caller's list holds bitmap coordinates afterwards;
        // StickerView must already hold a bitmap.
        for (Point point : points) {
            Bitmap bitmap = this.stickerView.getBitmap();
            float screenWidth = this.screenSize.x;
            float screenHeight = this.screenSize.y;
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // The drawn area is taken as the screen minus equal margins: displayBounds.top above
            // and below, and displayBounds.left at each side. With a 1080 x 1920 screen, top 420,
            // left 0 and a 2000 x 2000 bitmap, the point (540, 960) becomes (1000, 1000).
            int viewHeight = (int) (screenHeight - this.stickerView.displayBounds.top * 2.0f);
            int viewWidth = (int) (screenWidth - this.stickerView.displayBounds.left * 2.0f);
            float x = point.x - this.stickerView.displayBounds.left;
            float y = point.y - this.stickerView.displayBounds.top;
            point.x = (int) (x * (bitmapWidth * 1.0f / viewWidth));
            point.y = (int) (y * (bitmapHeight * 1.0f / viewHeight));
        }
    }

    /**
     * Decodes the file at a power-of-two sample size chosen against the screen, then turns it
     * upright by its EXIF orientation. The file is opened twice, once for its bounds and once for
     * the pixels, and rotation is reset at the start of each call.
     */
    @SuppressWarnings("deprecation")
    private Bitmap decodeImage(String path) throws FileNotFoundException {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        FileInputStream boundsInput = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsInput, null, options);
        FileUtils.close(boundsInput);
        this.rotation = 0;
        try {
            // Only the three pure rotations are turned into angles. Every other value, and any EXIF
            // read error, leaves rotation at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                this.rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                this.rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                this.rotation = 270;
            }
        } catch (IOException ignored) {
        }
        // height now holds the shorter side of the screen.
        if (width < height) {
            height = width;
        }
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Double the sample size while both halved dimensions stay at least the shorter screen side
        while (true) {
            outWidth /= 2;
            if (outWidth < height) {
                break;
            }
            outHeight /= 2;
            if (outHeight < height) {
                break;
            }
            // A 4000 x 3000 file on a 1080 x 1920 screen: 2000 and 1500 both reach 1080, so the
            // size becomes 2; then 1000 falls below and the loop stops, decoding 2000 x 1500. A
            // file with either side under 2160 decodes at full size.
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        FileInputStream input = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
        FileUtils.close(input);
        if (this.rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(this.rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated decode is recycled once the rotated copy exists, so only one bitmap is
            // kept.
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Asks before removing a sticker. Yes removes it from StickerView, and no only closes the
     * dialog.
     */
    private void showDeleteDialog(final Object sticker, StickerEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        builder.setView(dialogView);
        Button yesButton = (Button) dialogView.findViewById(R.id.buttonDialogYes);
        Button noButton = (Button) dialogView.findViewById(R.id.buttonDialogNo);
        final AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerActivity.this.stickerView.removeSticker(sticker);
                deleteDialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * isLocalFile true decodes a local file on the calling thread. Otherwise ImageLoader loads the
     * image asynchronously and the sticker is added in the completion callback. The indicator
     * created at start is dismissed on every outcome.
     */
    private void addStickerFromPath(String path, boolean isLocalFile) {
        if (isLocalFile) {
            addSticker(BitmapFactory.decodeFile(path));
        } else {
            ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
                private StickerLoadingIndicator loadingIndicator;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    this.loadingIndicator = new StickerLoadingIndicator(StickerActivity.this);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    StickerActivity.this.addSticker(bitmap);
                    this.loadingIndicator.dismiss();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    this.loadingIndicator.dismiss();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    this.loadingIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Decodes the rendered text image on the calling thread at full size and fits it into
     * imageRect like any other sticker; a file that cannot be decoded is ignored.
     */
    private void addTextImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
            this.stickerView.addSticker(bitmapSticker);
            this.stickerSourceRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(this.stickerSourceRect, this.imageRect, Matrix.ScaleToFit.CENTER);
            this.stickerTargetRect = new RectF(this.stickerSourceRect);
            matrix.mapRect(this.stickerTargetRect);
            this.stickerView.positionStickers(getBaseContext(), false, this.stickerTargetRect);
            this.stickerView.invalidate();
        }
    }

    /**
     * Old entries are removed first, because loadPasteItems only appends views and would otherwise
     * show every cut twice.
     */
    private void refreshPasteList(String path) {
        this.cutImagesContainer.removeAllViews();
        loadPasteItems();
    }

    /**
     * Looks up the views this activity keeps and hides the licence button until onCreate finds a
     * licence. It has to run after setContentView and before anything that reads screenSize or
     * thumbnailCache.
     */
    private void initViews() {
        this.screenSize = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
        this.thumbnailCache = new ThumbnailCache(this, 150, 150);
        this.stickerView = (StickerView) findViewById(R.id.sticker);
        this.licenceButton = (ImageView) findViewById(R.id.imgShowLicence);
        this.textureMenuLayout = findViewById(R.id.textureMenuLayout);
        this.textureLayout = (LinearLayout) this.textureMenuLayout.findViewById(R.id.textureLayout);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        this.savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
        this.bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
        this.stickerView.setOnActionListener(this);
        this.saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
        this.pasteButton = (ImageView) findViewById(R.id.imageButtonIcPaste);
        this.pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
        this.cutImagesContainer = (LinearLayout) findViewById(R.id.containerCutImages);
        this.infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        this.infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        this.licenceButton.setVisibility(View.GONE);
    }

    /**
     * In cut mode the save and paste bars are hidden and the cut hint is shown. Otherwise the
     * paste hint is shown and the paste list is toggled by isPasteListVisible; when called from
     * onCreate, the flag starts false, so this opens the list.
     */
    private void updateInfo() {
        if (this.isCut) {
            this.bottomLayout.setVisibility(View.GONE);
            this.savePasteLayout.setVisibility(View.GONE);
            this.infoText.setText(getString(R.string.label_screen_1_cut_message));
            return;
        }
        this.infoText.setText(getString(R.string.label_screen_1_paste_message));
        this.pasteButton.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        if (this.isPasteListVisible) {
            this.pasteListLayout.setVisibility(View.GONE);
            this.isPasteListVisible = false;
        } else {
            this.pasteListLayout.setVisibility(View.VISIBLE);
            this.isPasteListVisible = true;
        }
    }

    /**
     * Lists the files in the cut images folder in the background and shows them through
     * showPasteItems. A missing folder gives an empty list, and only plain files are taken, not
     * subfolders.
     */
    private void loadPasteItems() {
        new AsyncTask<String, Integer, ArrayList<PasteItem>>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                this.progressDialog = new ProgressDialog(StickerActivity.this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setMessage(StickerActivity.this.getString(R.string.txt_loading));
                this.progressDialog.show();
            }

            @Override
            protected ArrayList<PasteItem> doInBackground(String... params) {
                ArrayList<PasteItem> pasteItems = new ArrayList<>();
                File file = new File(AppPaths.CUT_IMAGES_PATH);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    for (File child : files) {
                        if (child.isFile()) {
                            PasteItem pasteItem = new PasteItem();
                            pasteItem.setLastModified(child.lastModified());
                            pasteItem.setPath(child.getAbsolutePath());
                            pasteItems.add(pasteItem);
                        }
                    }
                }
                Collections.sort(pasteItems, new FileDateComparator());
                return pasteItems;
            }

            @Override
            protected void onPostExecute(ArrayList<PasteItem> pasteItems) {
                if (pasteItems != null) {
                    StickerActivity.this.showPasteItems(pasteItems);
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                super.onPostExecute(pasteItems);
            }
        }.execute(new String[0]);
    }

    /**
     * Renders StickerView, background and stickers included, into a new ARGB_8888 bitmap the size
     * of the view.
     */
    private Bitmap captureStickerView() {
        Bitmap bitmap = Bitmap.createBitmap(this.stickerView.getWidth(), this.stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        this.stickerView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Called by StickerView when an outline is finished. For shaped cuts the rect's two corners
     * are appended to the points before they are mapped into bitmap coordinates. The confirmation
     * and the crop get the original view-space rect and path, which cropImage maps itself.
     */
    @Override
    public void onCutCompleted(RectF rectF, Path path, List<Point> points) {
        Path bitmapPath = new Path();
        if (this.stickerView.getCutMode() != CutMode.FREE_FORM) {
            points.add(new Point((int) rectF.left, (int) rectF.top));
            points.add(new Point((int) rectF.right, (int) rectF.bottom));
        }
        mapPointsToBitmap(points);
        if (this.stickerView.getCutMode() == CutMode.FREE_FORM) {
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    bitmapPath.moveTo(points.get(i).x, points.get(i).y);
                } else if (i == points.size() - 1) {
                    int previous = i - 1;
                    bitmapPath.lineTo(points.get(previous).x, points.get(previous).y);
                } else {
                    int previous = i - 1;
                    bitmapPath.quadTo(points.get(previous).x, points.get(previous).y, (points.get(i).x + points.get(previous).x) / 2,
                            (points.get(i).y + points.get(previous).y) / 2);
                }
            }
        } else {
            createShapePath(new RectF(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
        }
        showCutConfirmation(rectF, path);
    }

    /**
     * Replaces the collage background with the chosen texture resource.
     */
    @Override
    public void onTextureChosen(int textureResId) {
        this.stickerView.setBackgroundTexture(textureResId);
    }

    /**
     * A null sticker is ignored; otherwise removal waits for the user's answer in
     * showDeleteDialog.
     */
    @Override
    public void onRemoveRequested(Object sticker, StickerEvent event) {
        if (sticker != null) {
            showDeleteDialog(sticker, event);
        }
    }

    /**
     * Dispatches child results by request code: 100 is a gallery pick, 20 a CutActivity result, 30
     * an EditActivity result, 1001 stickers and 1100 text art. Any exception while handling one,
     * including one from a missing result intent, is printed and ignored. A result other than OK
     * sets this activity's own result to cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 20: {
                        this.imagePaths = new ArrayList<>();
                        String path = intent.getStringExtra("path");
                        if (path != null) {
                            // With advanced editing requested, the cut goes to EditActivity first
                            // and comes back as request 30 instead of being added now.
                            if (intent.getBooleanExtra("open advance edit", false)) {
                                Intent editIntent = new Intent(this, EditActivity.class);
                                editIntent.putExtra("editimagepath", path);
                                editIntent.putExtra("result return", true);
                                startActivityForResult(editIntent, 30);
                                break;
                            }
                            // The new cut already sits in the cut folder, so the paste list is
                            // rebuilt before CollageTask adds it as a sticker.
                            refreshPasteList(path);
                            this.imagePaths.add(path);
                            if (this.imagePaths != null) {
                                new CollageTask().execute(new Void[0]);
                            }
                        } else {
                            // Without a single path, a list under "image_list" is decoded instead.
                            this.imagePaths = intent.getStringArrayListExtra("image_list");
                            if (this.imagePaths != null) {
                                new CollageTask().execute(new Void[0]);
                            }
                        }
                        break;
                    }
                    case 30: {
                        this.imagePaths = new ArrayList<>();
                        String path = intent.getStringExtra("path");
                        if (path != null) {
                            refreshPasteList(path);
                            this.imagePaths.add(path);
                            if (this.imagePaths != null) {
                                new CollageTask().execute(new Void[0]);
                            }
                        } else {
                            this.imagePaths = intent.getStringArrayListExtra("image_list");
                            if (this.imagePaths != null) {
                                new CollageTask().execute(new Void[0]);
                            }
                        }
                        break;
                    }
                    case 100: {
                        this.imagePaths = new ArrayList<>();
                        if (resultCode == RESULT_OK && intent != null) {
                            String path = intent.getStringExtra("path");
                            // Either hands the pick to CutActivity, whose result comes back as
                            // request 20, or adds it as a sticker straight away. Any licence text
                            // travels along with the cut.
                            if (this.openCutAfterPick) {
                                Intent cutIntent = new Intent(this, CutActivity.class);
                                cutIntent.putExtra("result return", true);
                                cutIntent.putExtra("iscut", true);
                                cutIntent.putExtra("url", path);
                                if (intent.getStringExtra("licence") != null) {
                                    cutIntent.putExtra("licence", intent.getStringExtra("licence"));
                                }
                                startActivityForResult(cutIntent, 20);
                            } else {
                                this.imagePaths.add(path);
                                if (this.imagePaths != null) {
                                    new CollageTask().execute(new Void[0]);
                                }
                            }
                        }
                        break;
                    }
                    case stickerRequestCode: {
                        // Sticker paths go through ImageLoader one by one, and each is added when
                        // its own load completes, so they may appear in any order.
                        ArrayList<String> stickerPaths = intent.getStringArrayListExtra("StickerpathList");
                        if (stickerPaths != null) {
                            for (int i = 0; i < stickerPaths.size(); i++) {
                                addStickerFromPath(stickerPaths.get(i), false);
                            }
                            this.stickerView.invalidate();
                        }
                        break;
                    }
                    case textArtRequestCode: {
                        if (resultCode == RESULT_OK && intent != null) {
                            String textImagePath = intent.getStringExtra("textimgurl");
                            if (textImagePath != null) {
                                addTextImage(textImagePath);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                setResult(RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // While the paste list is open, Back only closes it.
        if (this.pasteListLayout.getVisibility() == View.VISIBLE) {
            this.pasteListLayout.setVisibility(View.GONE);
            return;
        }
        // When leaving, an interstitial may be shown first, as LicenceManager decides.
        if (LicenceManager.shouldShowInterstitial(getApplication())) {
            LicenceManager.showInterstitial();
        }
        super.onBackPressed();
    }

    /**
     * The two gallery buttons only choose the intent and leave the switch with break, reaching the
     * shared extras at the end and the launch as request 100; every other button returns from its
     * own case.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification:
                this.infoLayout.setVisibility(View.INVISIBLE);
                return;
            case R.id.imageButtonIcDone:
                finish();
                return;
            case R.id.imageButtonIcPaste:
                if (this.pasteListLayout.getVisibility() != View.VISIBLE) {
                    this.pasteListLayout.setVisibility(View.VISIBLE);
                    this.isPasteListVisible = true;
                    return;
                } else {
                    this.pasteListLayout.setVisibility(View.GONE);
                    this.isPasteListVisible = false;
                    return;
                }
            case R.id.imageButtonIcSave: {
                this.pasteListLayout.setVisibility(View.GONE);
                this.isPasteListVisible = false;
                SaveTask saveTask;
                // Saving needs at least one sticker in both modes; otherwise the hint toast below
                // is shown.
                if (this.isCollage) {
                    if (this.stickerView.hasStickers()) {
                        saveTask = new SaveTask();
                        saveTask.execute(new Void[0]);
                        return;
                    }
                } else if (this.stickerView.hasStickers()) {
                    saveTask = new SaveTask();
                    saveTask.execute(new Void[0]);
                    return;
                }
                Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.imageViewAddCut:
                // Set before launch because the result handler reads it when the pick comes back.
                this.openCutAfterPick = true;
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case R.id.imageViewAddText:
                this.pasteListLayout.setVisibility(View.GONE);
                this.isPasteListVisible = false;
                intent = new Intent(this, TextArtLibActivity.class);
                intent.putExtra(TextArtIntentKeys.EXTRA_SHOW_HEADER, false);
                intent.putExtra(TextArtIntentKeys.EXTRA_BACK_BUTTON, R.drawable.btn_back_normal);
                intent.putExtra(TextArtIntentKeys.EXTRA_DONE_BUTTON, R.drawable.btn_done_selected);
                intent.putExtra(TextArtIntentKeys.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtIntentKeys.EXTRA_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtIntentKeys.EXTRA_SHOW_TOOLBAR_BACKGROUND, false);
                intent.putExtra(TextArtIntentKeys.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                intent.putExtra(TextArtIntentKeys.EXTRA_SEEKBAR_PROGRESS, R.drawable.progress);
                intent.putExtra(TextArtIntentKeys.EXTRA_TAB_COLOR, ContextCompat.getColor(this, R.color.blue));
                intent.putExtra(TextArtIntentKeys.EXTRA_TEXT_COLOR, ContextCompat.getColor(this, R.color.blue));
                startActivityForResult(intent, textArtRequestCode);
                return;
            case R.id.imageViewOpenImage:
                this.pasteListLayout.setVisibility(View.GONE);
                this.isPasteListVisible = false;
                this.openCutAfterPick = false;
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case R.id.imageViewSticker:
                this.pasteListLayout.setVisibility(View.GONE);
                this.isPasteListVisible = false;
                intent = new Intent(this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.selector_back);
                intent.putExtra("done_button", R.drawable.selector_buttondone);
                intent.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(intent, stickerRequestCode);
                return;
            case R.id.imgShowLicence:
                if (this.licence != null) {
                    Intent licenceIntent = new Intent(this, PhotoLicenseActivity.class);
                    licenceIntent.putExtra("license", this.licence);
                    startActivity(licenceIntent);
                }
                return;
            default:
                return;
        }
        intent.putExtra(GalleryIntentKeys.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(GalleryIntentKeys.EXTRA_MULTIPLE_SELECTION, false);
        intent.putExtra(GalleryIntentKeys.EXTRA_SEARCH_ICON, R.drawable.ic_search);
        intent.putExtra(GalleryIntentKeys.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
        intent.putExtra(GalleryIntentKeys.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
        intent.putExtra(GalleryIntentKeys.EXTRA_SEARCH_BAR_BACKGROUND, R.drawable.bg_searchbar);
        intent.putExtra(GalleryIntentKeys.EXTRA_SHOW_ONLINE_TAB, false);
        startActivityForResult(intent, 100);
    }

    public void onClickMagnifyingSetting(View view) {
    }

    /**
     * Reads the launch extras and sets up either a collage, with a texture background and the
     * texture bar, or a photo loaded by loadImage in cut or paste mode. Any failure while reading
     * the extras or starting the load shows a message and finishes before updateInfo and
     * loadPasteItems run.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                this.imagePath = intent.getStringExtra("url");
                this.cutPath = intent.getStringExtra("cutPath");
                this.isCut = intent.getBooleanExtra("iscut", false);
                this.isCollage = intent.getBooleanExtra("iscollage", false);
                this.licence = intent.getStringExtra("licence");
                if (this.licence != null) {
                    this.licenceButton.setVisibility(View.VISIBLE);
                } else {
                    this.licenceButton.setVisibility(View.GONE);
                }
                if (this.isCollage) {
                    this.bottomBar.setVisibility(View.VISIBLE);
                    // The first entry of CollageConstants.TEXTURES is the starting background.
                    TextureMenuHelper.addTextureViews(this, this.textureLayout, this, CollageConstants.TEXTURES);
                    this.stickerView.setBackgroundTexture(CollageConstants.TEXTURES[0]);
                } else {
                    this.stickerView.setMode(this.isCut);
                    loadImage(this.imagePath);
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        updateInfo();
        loadPasteItems();
        if (LicenceManager.shouldShowInterstitial(getApplication())) {
            LicenceManager.showInterstitial();
        }
    }

    /**
     * Empties thumbnailCache before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (this.thumbnailCache != null) {
            this.thumbnailCache.clearCache();
        }
        super.onDestroy();
    }

    /**
     * Decodes every path in imagePaths in the background and adds each as a sticker fitted into
     * imageRect. The result is 1 when all of them succeed or the list is null, and 0 on the first
     * failure, which shows a message and closes the screen.
     */
    class CollageTask extends AsyncTask<Void, String, Integer> {
        @Override
        protected void onPreExecute() {
            // The LoadingDialog is kept in a field so that onPostExecute can dismiss it.
            StickerActivity.this.loadingDialog = new LoadingDialog(StickerActivity.this);
            StickerActivity.this.loadingDialog.show(StickerActivity.this.getString(R.string.txt_please_Wait));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result;
            if (StickerActivity.this.imagePaths != null) {
                result = 0;
                try {
                    for (int i = 0; i < StickerActivity.this.imagePaths.size(); i++) {
                        Bitmap bitmap = null;
                        if (i < StickerActivity.this.imagePaths.size()) {
                            bitmap = StickerActivity.this.decodeImage(StickerActivity.this.imagePaths.get(i));
                        }
                        final Bitmap decoded = bitmap;
                        // Only the decoding runs here. The sticker is added and placed on the UI
                        // thread, which draws and touches the view, and this waits for it, so an
                        // exception there still gives 0.
                        FutureTask<Void> place = new FutureTask<Void>(new Runnable() {
                            @Override
                            public void run() {
                                BitmapSticker bitmapSticker = new BitmapSticker(decoded, StickerActivity.this.getResources());
                                StickerActivity.this.stickerView.addSticker(bitmapSticker);
                                StickerActivity.this.stickerSourceRect = new RectF(0.0f, 0.0f, decoded.getWidth(), decoded.getHeight());
                                Matrix matrix = new Matrix();
                                matrix.setRectToRect(StickerActivity.this.stickerSourceRect, StickerActivity.this.imageRect, Matrix.ScaleToFit.CENTER);
                                StickerActivity.this.stickerTargetRect = new RectF(StickerActivity.this.stickerSourceRect);
                                matrix.mapRect(StickerActivity.this.stickerTargetRect);
                                StickerActivity.this.stickerView.positionStickers(StickerActivity.this.getBaseContext(), false, StickerActivity.this.stickerTargetRect);
                            }
                        }, null);
                        StickerActivity.this.runOnUiThread(place);
                        place.get();
                    }
                    result = 1;
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            } else {
                result = 1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (StickerActivity.this.loadingDialog != null) {
                StickerActivity.this.loadingDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(StickerActivity.this, StickerActivity.this.getString(R.string.txt_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                StickerActivity.this.finish();
                return;
            }
            StickerActivity.this.stickerView.invalidate();
        }
    }

    /**
     * Renders the result, saves it through saveBitmap, then opens ShareActivity with the saved
     * path and finishes. A collage is saved from the texture bitmap; otherwise the whole view is
     * captured.
     */
    class SaveTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            StickerActivity.this.loadingDialog = new LoadingDialog(StickerActivity.this);
            StickerActivity.this.loadingDialog.show(StickerActivity.this.getString(R.string.txt_saving));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap;
            if (StickerActivity.this.isCollage) {
                bitmap = StickerActivity.this.stickerView.getTextureBitmap();
            } else {
                bitmap = StickerActivity.this.captureStickerView();
            }
            StickerActivity.this.saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (StickerActivity.this.loadingDialog != null) {
                StickerActivity.this.loadingDialog.dismiss();
                StickerActivity.this.loadingDialog = null;
            }
            Intent intent = new Intent(StickerActivity.this, ShareActivity.class);
            // In cut mode this is the PNG in the cut folder; otherwise it is the path that
            // FileUtils returned.
            intent.putExtra("imageUrl", StickerActivity.this.savedImagePath);
            StickerActivity.this.startActivity(intent);
            StickerActivity.this.finish();
        }
    }
}
