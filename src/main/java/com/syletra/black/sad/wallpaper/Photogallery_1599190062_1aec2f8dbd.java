/*
 * Shows a grid of photo thumbnails read from the app's assets, listed by a string-array resource,
 * and opens a detail activity at the tapped position. A long press builds a context menu whose
 * item ID carries the adapter position and whose group ID picks the action: group 1 sets the photo
 * as wallpaper, group 3 shares it through a content URI made from the asset path. The wallpaper
 * action first checks write-external-storage permission; when a request is needed, the position is
 * held in pendingPosition until onRequestPermissionsResult continues with it. A wallpaper is
 * either streamed straight to WallpaperManager, or exported to the public Pictures folder,
 * registered with MediaStore and handed to an ATTACH_DATA chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast only while awaitingWallpaperSet is
 * true.
 */
package com.syletra.black.sad.wallpaper;

import android.Manifest;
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

/**
 * This class is the index for all photos in this photo gallery, displayed as a
 * grid.
 * <p/>
 * On photo clicked, it launches the content activity for the selected position.
 */
public class Photogallery_1599190062_1aec2f8dbd
        extends AndromoActivity
        implements IntCallback {
    /**
     * Computed once, when the class loads, as the negation of FeatureFlags.isWallpaperDisabled().
     * It is static so the nested static view holder can read it when deciding whether to attach a
     * context menu.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Controls the Share menu entry and its handler. No code here reassigns it, so sharing is
     * always offered.
     */
    private static boolean shareEnabled = true;
    /**
     * One shared instance for every activity of this class, used only by isParentReachable.
     */
    private static AndromoActivity.ParentReachability themeHelper = new AndromoActivity.ParentReachability();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoIndexAdapter photoAdapter;
    /**
     * -1 means not loaded yet. onCreate fills it only while it still holds that value.
     */
    int categoryId = -1;
    /**
     * Set to 2 before each permission request, so that onRequestPermissionsResult can match the
     * reply in its case 2.
     */
    int permissionRequestCode;
    // position at which menu item was opened.
    private int pendingPosition;
    private int selectedPosition = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by an IOException or by
     * the receiver. Wallpapers set through the chooser never raise it, so they get no success
     * toast from this screen.
     */
    private boolean awaitingWallpaperSet = false;
    /**
     * Final, so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    // grid size
    private int thumbnailSize = 0;
    /**
     * Derived in onCreate from the display width, and used as the GridLayoutManager span count.
     */
    private int columnCount = 0;
    /**
     * 0 selects a list, 1 selects a grid. Nothing here changes it, so the grid branch and its
     * spacing decoration are used.
     */
    private int layoutMode = 1;

    /**
     * Copies the photo at the given position to a location in external storage to which other apps can refer and sets
     * the appropriate android.intent.action.MEDIA_SCANNER_SCAN_FILE.
     * <p/>
     * Returns a file:// URI for the copy.
     */
    private Uri exportPhotoToGallery(int position, boolean isWallpaper) {
        // Stays null when the position has no asset file or no destination URI can be built, and
        // that null is what the caller receives.
        Uri uri = null;
        File outputFile = null;
        String assetPath = getPhotoAssetPath(position);

        // Positions whose array entry is empty get the empty path from getPhotoAssetPath and are
        // skipped.
        if (assetPath != "") {
            uri = Uri.parse(assetPath);

            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot: a last segment of "sunset.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // Use the asset filename, with modifications if this is a wallpaper or if the filename is blank.
                if (isWallpaper) {
                    // Wallpaper exports always use the base name "wallpaper" and keep the asset's
                    // extension. For example, "sunset.png" becomes "wallpaper.png", or
                    // "wallpaper1.png" if that name is taken.
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                // Try to put it in the right folder before copying.
                File appFileDir;

                // API 8 and later use the public Pictures directory. Older releases build the same
                // Pictures subfolder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Black Sad Wallpaper");
                } else {
                    appFileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File
                            .separator +
                            "Black Sad Wallpaper");
                }

                // mkdirs also creates any missing parent directories.
                if (!appFileDir.exists()) {
                    appFileDir.mkdirs();
                }

                String toUri = appFileDir.getAbsolutePath();

                if (toUri != null) {
                    toUri = buildUniqueFileUri(toUri, fileName, extension);
                }

                if (toUri != null) {
                    // this is a file:// URI
                    uri = Uri.parse(toUri);

                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }

                } else {
                    uri = null;
                }

                if (outputFile != null) {
                    try {
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the APK, and that exception lands in the catch below like any copy
                        // failure.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
                        // Asks the media scanner to index the new file, so that gallery apps can
                        // see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written copy before reporting the failure. The toast
                        // uses the wallpaper failure message even for non-wallpaper exports.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Finds the MediaStore content URI for a file by matching the DATA column against the file's
     * absolute path. For example, a row with _ID 42 yields EXTERNAL_CONTENT_URI plus "/42". When
     * no row matches and the file exists, it inserts a row holding only DATA and returns the URI
     * of that row. Otherwise it returns null. The cursor is closed on both the match and no-match
     * paths.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);

        // Has the file been registered with the ContentProvider?
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }

        // It isn't there, so register it if the file exists.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String buildUniqueFileUri(String directoryPath, String prefix, String suffix) {
        String newFileName = prefix + suffix;
        File newFile = new File(directoryPath, newFileName);
        int fileNumber = 0;

        while (newFile.exists()) {
            newFileName = prefix + (++fileNumber) + suffix;
            newFile = new File(directoryPath, newFileName);
        }

        return "file://" + directoryPath + File.separator + newFileName;
    }

    /**
     * Copies the contents of an AssetFileDescriptor into a File.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            // Copies in 8 KB chunks.
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destination));
            int read;

            // read returns -1 at end of stream. Only the bytes actually read are written, because
            // the last chunk is usually shorter than the buffer.
            while ((read = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // Rethrown so that exportPhotoToGallery can delete the partial file and show its
            // toast.
            throw ioException;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes, so a failure at this
            // point also reaches the caller as an IOException.
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Gets the asset path of the photo at the given position.
     *
     * @param position integer index within the array of assets to be shown.
     * @return file path in the assets folder.
     */
    private String getPhotoAssetPath(int position) {
        // Positions come from the adapter, which indexes the photo_index_files array. This
        // photo_files array must therefore list the same photos, in the same order, with at least
        // as many entries.
        String[] files = getResources().getStringArray(R.array.Photogallery_1599190062_1aec2f8dbd_photo_files);
        String assetPath = "";

        // An empty entry yields "", which every caller treats as "no photo". Otherwise the result
        // is the gallery_2 asset folder plus the entry, for example ".../gallery_2/a.jpg".
        if (!"".equals(files[position])) {
            assetPath = "Photogallery_1599190062_1aec2f8dbd/gallery_2/" + files[position];
        }

        return assetPath;
    }

    private void setAsWallpaper(int position) {
        // The same flag also hides the menu entry. This check covers the call that arrives later
        // from the permission callback.
        if (!wallpaperEnabled) {
            return;
        }

        // The stream is set directly only below Gingerbread and only when
        // WallpaperCompat.useSetAsChooser() returns false. Every other case goes through
        // openSetAsChooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useSetAsChooser()) {

            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                try {

                    // The wallpaper-changed receiver reports success while this is set.
                    awaitingWallpaperSet = true;
                    // We have a filepath. Use that.
                    InputStream imageStream = getResources().getAssets().open(assetPath);

                    // Set the wallpaper.
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(imageStream);
                    } finally {
                        // The asset stream is closed whether setStream succeeds or throws.
                        imageStream.close();
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException exception) {
                    // Cleared so that a later wallpaper change made elsewhere does not produce a
                    // false success toast.
                    awaitingWallpaperSet = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            openSetAsChooser(position);
        }
    }

    /**
     * Opens a view chooser for the content at the given position. The user should be given the option to set the
     * content as a wallpaper.
     *
     * @param position integer index within the array of assets to be shown.
     */
    private void openSetAsChooser(int position) {
        // Exits before any file is exported when wallpapers are turned off.
        if (!wallpaperEnabled) {
            // Do nothing.
            return;
        }

        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {
            // The flag is true at this point, so the copy gets the "wallpaper" base name.
            Uri exportUri = exportPhotoToGallery(position, wallpaperEnabled);
            // Turns the exported file into a content URI, registering it with MediaStore if it is
            // not already there.
            Uri mediaStoreUri = getMediaStoreUri(this, new File(exportUri.getPath()));

            if (mediaStoreUri != null) {
                // ATTACH_DATA with an image type offers apps that can use the picture, for example
                // to set it as wallpaper or as a contact photo.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaStoreUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Lets the chosen app open the content URI without holding storage permission of
                // its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // Starts the chooser in a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException noActivityException) {
                    // Reached when no app accepts the chooser. WallpaperCompat's fallback is used
                    // if it has one; otherwise the asset is streamed straight to WallpaperManager.
                    if (WallpaperCompat.hasFallback()) {
                        WallpaperCompat.showFallback(this);
                    } else {
                        // No chooser available, so set the wallpaper directly.
                        try {
                            if (assetPath != "") {
                                try {
                                    // We have a filepath. Use that.
                                    awaitingWallpaperSet = true;
                                    InputStream imageStream = getResources().getAssets().open(assetPath);

                                    // Set the wallpaper.
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(imageStream);
                                    } finally {
                                        imageStream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException exception) {
                                    awaitingWallpaperSet = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointer) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onIndex(int selectedIndex) {
        try {
            // The detail activity class is looked up by name at run time. If it cannot be found,
            // the tap does nothing.
            Class<?> contentActivity = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599190062_1aec2f8dbd_" + "Content");
            Intent intent = new Intent(Photogallery_1599190062_1aec2f8dbd.this, contentActivity);
            // If the detail activity is already in the back stack, the activities above it are
            // cleared instead of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the tapped adapter position under the key "index_position".
            intent.putExtra("index_position", selectedIndex);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException classNotFoundException) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same title resource that onCreate sets on the toolbar.
        return getString(R.string.Photogallery_1599190062_1aec2f8dbd_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the parent activities, taken from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * @return true if the parent Activity should be enabled.
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the theme name "material".
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stored the adapter position as the item ID. NO_POSITION (-1) means
        // the holder was no longer bound when the menu was built.
        int position = item.getItemId();

        if (position != RecyclerView.NO_POSITION) {
            // Group IDs match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is never added, so its case does nothing.
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper.
                    if (wallpaperEnabled) {
                        // Must stay equal to the case label in onRequestPermissionsResult, or a
                        // granted permission will not continue to setAsWallpaper.
                        permissionRequestCode = 2;
                        // Kept because the permission result arrives asynchronously, after this
                        // method has returned.
                        pendingPosition = position;

                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // True when the user has refused before without choosing not to be
                            // asked again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Explain why the permission is needed before asking for it.
                                String message = getString(com.syletra.black.sad.wallpaper.R.string.file_save_permission_request);

                                DialogInterface.OnClickListener dialogButtonListener = new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int button) {
                                        // Both buttons share this listener, and only the
                                        // positive one goes on to request the permission.
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            // Reads permissionRequestCode at click time, which is
                                            // still 2 unless another menu action has run in
                                            // between.
                                            ActivityCompat.requestPermissions(Photogallery_1599190062_1aec2f8dbd.this,
                                                    new String[]{Manifest.permission
                                                            .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogButtonListener)
                                        .setNegativeButton(android.R.string.cancel, dialogButtonListener)
                                        .create().show();
                            } else {
                                // Ask for the permission directly.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                                .WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once.
                            setAsWallpaper(position);
                        }
                    }

                    break;
                case 2:
                    // Set as...

                    break;
                case 3:
                    // Share.
                    if (shareEnabled) {
                        Intent chooser = null;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(position);

                        if (assetPath != "") {
                            // The asset is served to other apps through the asset content provider.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/"
                                            .concat(String.valueOf(assetPath))));
                            // A chooser is built only for a non-empty asset path. For an asset
                            // path "x/y.jpg", the stream URI is the provider authority followed by
                            // "/x/y.jpg".
                            chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }

                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }

                    break;
                default:
                    // Groups not handled here go to the superclass, which then decides the return
                    // value.
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system sends WALLPAPER_CHANGED after any wallpaper change, and the receiver filters
        // these changes through awaitingWallpaperSet.
        IntentFilter wallpaperFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperChangedReceiver, wallpaperFilter);


        // The category id is loaded once per instance and is kept if it was already set.
        if (categoryId == -1) {
            categoryId = GalleryConfig.getCategoryId(this);
        }

        // Set up the grid/layout/adapter here, get reference to the recycler and set the layout manager etc.

        setToolbarTitle(com.syletra.black.sad.wallpaper.R.string.Photogallery_1599190062_1aec2f8dbd_activity_title);

        // The layout may lack this view, in which case the grid setup is skipped entirely.
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // A thumbnail starts as one third of the smaller screen dimension. On a 1080x1920
            // portrait display, this gives min(360, 640) = 360 and 1080/360 = 3 columns, with no
            // remainder.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple. For example, on
            // a 1920x1080 display, 1920/360 = 5.33, which gives 5 columns and then 6.
            if ((double) columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }

            // Shrinks the thumbnails to fill the row exactly: 1920/6 = 320 pixels in the example
            // above.
            thumbnailSize = display.getWidth() / columnCount;

            // Content changes do not alter the RecyclerView's own size, which lets it skip layout
            // passes of its parent.
            recyclerView.setHasFixedSize(true);

            // Set up the layout manager: 0 is a list, 1 is a grid.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // Set the adapter. Passing in the size so everything can be pre-calculated.
            photoAdapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            // For grids, set the decoration.
            if (layoutMode == 1) {
                // The decoration adds 4.0 units of spacing between grid cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F /* spacing */));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Passes the ad container view, which may be null if the layout lacks it.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load after the superclass has handled the delayed event.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the destroyed activity's receiver
        // would leak.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The grant array is empty when the request is interrupted. A denial falls through
                // silently.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    // Resumes the wallpaper action for the position saved when the menu item was
                    // chosen.
                    setAsWallpaper(pendingPosition);
                }
            }
            // Stops here so that code 2 is not also passed to the superclass.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout supplies the recycler and ad container views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner, non-static class, so it reads and clears the activity's own awaitingWallpaperSet
     * flag.
     */
    final class WallpaperChangedReceiver
            extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes this screen did not start directly are ignored.
            if (awaitingWallpaperSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperSet = false;
            }
        }
    }

    /**
     * Adapter to link the entries to the data.
     */
    public static final class PhotoIndexAdapter
            extends RecyclerView.Adapter {
        String[] photoFiles;
        private ImageLoader imageLoader = null;
        /**
         * Thumbnails come from this index array, while the actions use photo_files. Both arrays
         * are indexed by the same adapter position.
         */
        int arrayResId = R.array.Photogallery_1599190062_1aec2f8dbd_photo_index_files;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        /**
         * Supplied click listener for anything clicked, normally defers onClick function.
         */
        private IntCallback clickListener;
        /**
         * Kept from the constructor's context.
         */
        Resources resources;

        public PhotoIndexAdapter(Context context, int thumbnailSize, IntCallback clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();

            // Get photo file names.
            photoFiles = resources.getStringArray(arrayResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // Length of photoFiles array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder cellHolder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) cellHolder;

            // Rows without a thumbnail view are left unbound.
            if (photoHolder != null && photoHolder.thumbnail != null) {
                String imagePath = "Photogallery_1599190062_1aec2f8dbd/gallery_2/" + photoFiles[position];

                // The target is given both the view and the path it should show.
                ImageTarget imageTarget = new ImageTarget(photoHolder.thumbnail, imagePath);

                // Tag the view with the path of the image it is waiting for.
                photoHolder.thumbnail.setTag(imagePath);

                // A non-null result is shown at once and the tag is cleared. A null result leaves
                // the path tag on the view.
                BitmapDrawable drawable = imageLoader.loadDrawable(imagePath, imageTarget);

                if (drawable != null) {
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, because the RecyclerView adds the row to the parent
            // itself.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent,
                    false);
            // Every holder receives the same precomputed size and the activity as its click
            // callback.
            return new PhotoViewHolder(rowView, thumbnailSize, clickListener);
        }

        /**
         * Static implementation of a RecyclerView.ViewHolder for use in the Index.
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private IntCallback clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, IntCallback listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // The menu listener is attached only when at least one menu action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Apply the size calculated from the number of columns.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no
                    // longer bound to an item, and that value is passed on as it is.
                    int position = getAdapterPosition();
                    clickListener.onIndex(position);
                }
            }

            /**
             * Creates a context menu for the adapter item at the context menu click position.
             * <p/>
             * The item ID is the adapter position so that listeners can perform action on that item.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo
                    menuInfo) {
                // The position becomes each menu item's ID, which is how onContextItemSelected
                // knows which photo was long-pressed.
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 selects the wallpaper branch in onContextItemSelected.
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 selects the share branch in onContextItemSelected.
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
