/*
 * Shows a grid of bundled photo thumbnails read from the app's assets, opens a detail screen when
 * one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. Taps and
 * long-presses start in the adapter's view holder, which passes the adapter position back to the
 * activity, through onIndex for taps or as the context menu item id for long-presses. Setting a
 * wallpaper first needs the write-storage permission. It then copies the asset into public picture
 * storage, resolves a MediaStore URI and sends a "set as" chooser, or streams the asset straight
 * to WallpaperManager on some paths. A pending flag shared with a broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, turns the next wallpaper-changed broadcast into a
 * success toast.
 */
package com.syletra.black.sad.wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1599189273_1d2771c9a8 extends AndromoActivity implements IntCallback {
    /**
     * Set once in the static initializer and read by both the activity and the view holder, so it
     * decides whether the wallpaper menu entry appears and whether any wallpaper path runs.
     */
    private static boolean wallpaperEnabled;
    private static boolean shareEnabled;
    /**
     * One checker shared by every instance; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentReachability parentChecker;
    /**
     * -1 means not yet loaded; onCreate fills it from GalleryConfig only while it still holds -1.
     */
    int categoryId;
    protected RecyclerView recyclerView;
    PhotoIndexAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code used by the rationale dialog's permission request; it is set to 2 before the
     * dialog appears so the result reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo chosen for wallpaper, kept while the permission request is in
     * flight so applyWallpaper can use it after the grant.
     */
    private int pendingItemId;
    private int unusedIndex;
    /**
     * True from just before a direct WallpaperManager.setStream call until the change broadcast
     * arrives or the call fails; the receiver shows its toast only while it is set.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperChangeReceiver;
    /**
     * Thumbnail edge length and grid column count, both computed from the display size in
     * onCreate.
     */
    private int thumbnailSize;
    private int spanCount;
    /**
     * 0 selects a linear list, 1 a grid with spacing; any other value falls back to a linear list.
     */
    private int layoutMode;

    static {
        // Sharing is always offered; the share menu entry and the share branch both test this
        // flag.
        shareEnabled = true;

        // The "set as wallpaper" option is offered only when it is not restricted
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        parentChecker = new AndromoActivity.ParentReachability();
    }

    public Photogallery_1599189273_1d2771c9a8() {
        this.categoryId = -1;
        this.unusedIndex = -1;
        this.wallpaperPending = false;
        // Built per instance because the receiver is an inner class that reads and clears this
        // activity's wallpaperPending.
        this.wallpaperChangeReceiver = new WallpaperChangeReceiver();
        this.thumbnailSize = 0;
        this.spanCount = 0;
        this.layoutMode = 1;
    }

    private Uri exportPhotoToStorage(final int imageIndex, final boolean useWallpaperFormat) {
        File outputFile = null;
        final String photoPath = this.getPhotoPath(imageIndex);
        Uri fileUri;
        if (photoPath == "") {
            fileUri = null;
        } else {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String prefix = assetUri.getLastPathSegment();
                // The extension is taken from the last dot of the asset's file name, so "a.b.jpg"
                // gives ".jpg".
                String suffix = prefix.substring(prefix.lastIndexOf("."));
                if (useWallpaperFormat) {
                    if (prefix == null || "".equals(prefix)) {
                        prefix = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        suffix = prefix.substring(prefix.lastIndexOf("."));
                        prefix = "wallpaper";
                    }
                } else if (prefix == null || "".equals(prefix)) {
                    prefix = "image";
                    suffix = ".jpg";
                }
                File externalFilesDir;
                // API 8 and later ask the platform for the public Pictures directory; older
                // releases build the same folder path under the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalFilesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
                } else {
                    externalFilesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");
                }
                // The folder must exist before uniqueFileUri checks names in it and before
                // FileOutputStream creates the file.
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdirs();
                }
                String path = externalFilesDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, prefix, suffix);
                }
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (outputFile != null) {
                    try {
                        // AssetFileDescriptor.openFd throws an IOException for assets stored
                        // compressed in the package, and that failure ends in the catch below.
                        copyStream(this.getResources().getAssets().openFd(photoPath), outputFile);
                        // The scan broadcast asks the media scanner to index the new file so
                        // gallery apps can list it.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed on failure, but fileUri has already been set
                        // and is still returned to the caller.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                fileUri = null;
            }
        }
        return fileUri;
    }

    /**
     * Returns a MediaStore content URI for the file. It first queries for a row whose _data column
     * equals the absolute path and appends that row's _id, so id 42 gives EXTERNAL_CONTENT_URI/42.
     * With no matching row, it inserts a row holding only _data if the file exists. It returns
     * null when neither applies, and the cursor is closed on every path.
     */
    private static Uri findMediaUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
        Uri result;
        if (cursor != null && cursor.moveToFirst()) {
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        } else if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            result = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String uniqueFileUri(final String destinationDir, final String fileNameBase, final String fileExtension) {
        int cnt = 0;
        String fileName = fileNameBase + fileExtension;
        for (File outFile = new File(destinationDir, fileName); outFile.exists(); outFile = new File(destinationDir, fileName)) {
            ++cnt;
            fileName = fileNameBase + cnt + fileExtension;
        }
        return "file://" + destinationDir + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into the file in 8 KB chunks through buffered streams. The finally
     * block closes input, then output; closing the buffered output flushes its last chunk. Read,
     * write or close errors are printed and rethrown, so the caller's catch decides what the user
     * sees.
     */
    private static void copyStream(final AssetFileDescriptor afd, final File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int length;
            while ((length = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, length);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (java.io.IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a position to the asset path of the full-size photo by prefixing the gallery folder to
     * the name in the photo-files array. An empty entry yields "", which callers take as "nothing
     * to do". The index comes from the adapter, so this array is expected to line up by position
     * with the thumbnail array the adapter shows.
     */
    private String getPhotoPath(final int imageIndex) {
        String path = "";
        final String[] photoNames = this.getResources().getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_files);
        if (!"".equals(photoNames[imageIndex])) {
            path = "Photogallery_1599189273_1d2771c9a8/gallery_1/" + photoNames[imageIndex];
        }
        return path;
    }

    /**
     * Does nothing unless wallpapers are enabled. On API 9 and later, or when WallpaperCompat asks
     * for it, it hands off to the "set as" chooser. Otherwise it streams the asset straight to
     * WallpaperManager, raising wallpaperPending first so the change broadcast shows the success
     * toast, and clearing it with an error toast on IOException.
     */
    private void applyWallpaper(final int imageIndex) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useSetAsChooser()) {
            this.openSetAsChooser(imageIndex);
        } else {
            try {
                final String packageFilePath = this.getPhotoPath(imageIndex);
                if (packageFilePath != "") {
                    this.wallpaperPending = true;
                    final InputStream inputStream = this.getResources().getAssets().open(packageFilePath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    this.getActivityTitleForAnalytics();
                }
            } catch (java.io.IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1599189273_1d2771c9a8_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed screen-type label reported to the analytics layer.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker, passing this activity and the "material" key.
        return Photogallery_1599189273_1d2771c9a8.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    private void openSetAsChooser(final int imageIndex) {
        if (!Photogallery_1599189273_1d2771c9a8.wallpaperEnabled) {
            return;
        }
        final String photoPath = this.getPhotoPath(imageIndex);
        if (photoPath == "") {
            return;
        }
        // wallpaperEnabled is known to be true here, so the export always uses the "wallpaper"
        // file name.
        final Uri fileUri = this.exportPhotoToStorage(imageIndex, Photogallery_1599189273_1d2771c9a8.wallpaperEnabled);
        // A content URI from MediaStore is sent instead of the file URI so the grant flags below
        // give the receiving app access.
        final Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));
        if (mediaUri == null) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Grants both read and write URI permission to the receiving app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
        // NEW_TASK starts the chooser in its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getActivityTitleForAnalytics();
        try {
            this.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // When no app handles ATTACH_DATA, WallpaperCompat's own fallback is preferred; only
            // without one is the asset streamed straight to WallpaperManager, with the same
            // pending-flag handling as applyWallpaper.
            if (WallpaperCompat.hasFallback()) {
                WallpaperCompat.showFallback(this);
            } else {
                // No app handles "set as": fall back to setting the wallpaper directly
                try {
                    if (photoPath != "") {
                        try {
                            this.wallpaperPending = true;
                            final InputStream inputStream = this.getResources().getAssets().open(photoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            this.getActivityTitleForAnalytics();
                        } catch (java.io.IOException e2) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException ex2) {}
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the content ad container again once the superclass's delayed-load work
        // has run.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before anything else so it is active for the whole lifetime,
        // matching the unregister in onDestroy.
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        if (this.categoryId == -1) {
            this.categoryId = GalleryConfig.getCategoryId(this);
        }
        this.setToolbarTitle(R.string.Photogallery_1599189273_1d2771c9a8_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
            // Sizing example for a 1080x1920 screen: thumbnail = min(360, 640) = 360 and columns =
            // 1080 / 360 = 3, with no round-up, so the size stays 360. For 1920x1080: thumbnail =
            // min(640, 360) = 360, columns = 1920 / 360 = 5, which rounds up to 6 because 5 <
            // 5.33, and the size becomes 1920 / 6 = 320.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width does not divide evenly, so the columns
            // cover the full width.
            if (this.spanCount < (double) display.getWidth() / (double) this.thumbnailSize) {
                ++this.spanCount;
            }
            // Recomputed so that columns times size matches the screen width as closely as integer
            // division allows.
            this.thumbnailSize = display.getWidth() / this.spanCount;
            // The item count comes from a fixed resource array, so the view never changes size
            // with its contents.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoIndexAdapter(this, this.thumbnailSize, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode, where the columns need gaps between them.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad is loaded even when the layout has no recycler view.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item id carries the adapter position and the group id the action set in
     * onCreateContextMenu: 1 is wallpaper, 3 is share, and 2 is consumed without doing anything.
     * Other groups, and items whose id is NO_POSITION, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: {
                    if (Photogallery_1599189273_1d2771c9a8.wallpaperEnabled) {
                        // Both values are stored before the permission check because the grant
                        // arrives later in onRequestPermissionsResult, which reads pendingItemId.
                        this.permissionRequestCode = 2;
                        this.pendingItemId = itemId;
                        // Export writes to public storage, so the wallpaper path needs
                        // WRITE_EXTERNAL_STORAGE first.
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale is due, the dialog explains the
                            // need first; OK and Cancel share one listener.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                final DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int actionPressed) {
                                        // Any other button leaves the permission unrequested
                                        // and nothing is applied.
                                        if (actionPressed == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Photogallery_1599189273_1d2771c9a8.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Photogallery_1599189273_1d2771c9a8.this.permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(this.getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                                break;
                            }
                            // Request code 2 routes the answer to the wallpaper case of
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
                            break;
                        } else {
                            // The permission is already held, so the wallpaper is applied at once.
                            this.applyWallpaper(this.pendingItemId);
                        }
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    // Builds a SEND intent of type image/jpeg whose stream points at the asset
                    // through the content provider. No chooser is built when the asset path is
                    // empty, and then nothing is started.
                    Intent chooser = null;
                    if (Photogallery_1599189273_1d2771c9a8.shareEnabled) {
                        Intent sendIntent = null;
                        if (Photogallery_1599189273_1d2771c9a8.shareEnabled) {
                            sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("image/jpeg");
                            final String photoPath = this.getPhotoPath(itemId);
                            if (photoPath != "") {
                                // The stream URI is the provider authority followed by the same
                                // asset path that getPhotoPath builds, so the receiving app reads
                                // the bytes through that provider.
                                sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/" + photoPath));
                                chooser = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                            } else {
                                chooser = null;
                            }
                        } else {
                            chooser = null;
                        }
                    }
                    if (chooser != null) {
                        this.startActivity(chooser);
                        break;
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Returning true marks the menu item as handled for every group handled above.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onRequestPermissionsResult(final int permissionRequestCode, final String[] permissions, final int[] grantResults) {
        switch (permissionRequestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applyWallpaper(this.pendingItemId);
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onIndex(final int imageIndex) {
        try {
            final Class destinationClass = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599189273_1d2771c9a8_Content");
            final Intent intent = new Intent(this, destinationClass);
            // An existing instance of the detail screen and the activities above it are reused
            // instead of stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", imageIndex);
            // The launch goes through ActivityLauncher, not a direct startActivity call.
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ex) {}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adapter over the thumbnail file names. It creates square cells and binds each one by asking
     * ImageLoader for the image at the gallery asset path.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;

        private ImageLoader imageLoader;
        Resources resources;
        int arrayResId;
        String[] photoFiles;
        private int thumbSize;
        private IntCallback clickListener;

        public PhotoIndexAdapter(final Context context, final int size, final IntCallback launcher) {
            this.imageLoader = null;
            // Thumbnails come from a separate index array, not the full-size photo array used by
            // getPhotoPath.
            this.arrayResId = R.array.Photogallery_1599189273_1d2771c9a8_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.arrayResId);
            this.thumbSize = size;
            this.clickListener = launcher;
        }

        @Override
        public final int getItemCount() {
            // The count is the length of the thumbnail array, read once in the constructor.
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int listPosition) {
            final PhotoViewHolder holder = (PhotoViewHolder) genericHolder;
            if (holder != null && holder.thumbnail != null) {
                final String path = "Photogallery_1599189273_1d2771c9a8/gallery_1/" + this.photoFiles[listPosition];
                // The view is tagged with its path before the load. When the loader returns a
                // drawable at once, it is shown and the tag is cleared; when it returns null, the
                // tag stays set for the target passed to the loader.
                final ImageTarget target = new ImageTarget(holder.thumbnail, path);
                holder.thumbnail.setTag(path);
                final BitmapDrawable bitmap = this.imageLoader.loadDrawable(path, target);
                if (bitmap != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
            // Every cell gets the square size computed in onCreate and the activity as its tap
            // callback.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbSize, this.clickListener);
        }

        /**
         * One grid cell. Taps are forwarded to the callback with the adapter position, and a
         * context menu is attached only when wallpaper or share is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;
            private IntCallback listener;

            public PhotoViewHolder(final View view, final int size, final IntCallback launcher) {
                super(view);
                thumbnail = null;
                listener = launcher;
                view.setOnClickListener(this);
                if (Photogallery_1599189273_1d2771c9a8.wallpaperEnabled || Photogallery_1599189273_1d2771c9a8.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Sets the cell's thumbnail to a size x size square.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION while the layout is being updated, and
                    // it is passed on unchanged.
                    listener.onIndex(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each entry's item id and the action as its group id,
                // matching the cases in onContextItemSelected.
                final int adapterPos = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Photogallery_1599189273_1d2771c9a8.wallpaperEnabled) {
                    menu.add(1, adapterPos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Photogallery_1599189273_1d2771c9a8.shareEnabled) {
                    menu.add(3, adapterPos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static receiver so it can read and clear the activity's pending flag. Any
     * WALLPAPER_CHANGED broadcast that arrives while a direct set is pending shows one success
     * toast, then clears the flag so later changes stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver() {}

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Photogallery_1599189273_1d2771c9a8.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1599189273_1d2771c9a8.this.wallpaperPending = false;
            }
        }
    }
}
