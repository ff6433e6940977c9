/*
 * Shows a swipeable pager of photos that are packaged as assets and listed in a string-array
 * resource, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * onCreate builds the pager adapter, which creates one viewer fragment per entry from parallel
 * file, title and caption arrays; page-change callbacks and the captions option push the shared
 * captionsShown flag into those fragments. Setting a wallpaper runs from ensureStoragePermission,
 * possibly through onRequestPermissionsResult, into setAsWallpaper, which either streams the asset
 * to WallpaperManager or copies it to a public Pictures subfolder, registers it in MediaStore and
 * offers an attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperSetPending is set. Sharing copies the asset into
 * internal storage and hands a FileProvider Uri to a chooser.
 */
package com.syletra.black.sad.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syletra.black.sad.wallpaper.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the pager's page-change listener so that every page swipe can refresh caption
 * visibility on the pages involved.
 */
public class Photogallery_1599190133_456a4ef945_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so a single helper instance is shared by every instance of this activity; it is only
     * consulted by isParentReachable.
     */
    private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();

    /**
     * Both are assigned in onCreate, so every method that reads the pager or its adapter depends
     * on onCreate having run first.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Set to 2 by ensureStoragePermission, and onRequestPermissionsResult tests for the literal 2,
     * so the two values have to stay equal.
     */
    private int permissionRequestCode;

    int pendingIndex = -1;

    // whether to open at the index passed in the intent extras
    private boolean useExtrasIndex = true;
    
    /**
     * Read once when the activity is constructed; it decides whether the wallpaper menu and
     * context items exist and whether either wallpaper method does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * An inner class, so it reads and clears this activity's wallpaperSetPending flag.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either on failure or by the
     * receiver, so the success toast appears only for changes this activity started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * This starting value is overwritten in onCreate and onRestoreInstanceState, which read the
     * saved "CaptionState" value when one exists.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Stays null until onCreate; getItem passes it to every fragment it creates, so fragments must
     * not be created before onCreate assigns it.
     */
    private ImageLoader imageLoader = null;

    private Uri saveToPictures(int currentIndex, boolean createWallpaperFile) {
        String path = getPhotoPath (currentIndex);
        Uri fileUri = null;
        File outputFile = null;

        if (path != "") {
            Uri uri = Uri.parse(path);

            if (uri != null) {
                String fileExtension = null;
                String file = uri.getLastPathSegment();
                // The extension runs from the last dot of the asset name, so "sunset.jpg" gives
                // ".jpg"; the asset name must contain a dot, because lastIndexOf returns -1
                // otherwise and substring would throw.
                fileExtension = file.substring(file.lastIndexOf("."));

                // For a wallpaper copy, only the extension is kept and the base name becomes
                // "wallpaper", so "sunset.jpg" is saved as "wallpaper.jpg", or as "wallpaper1.jpg"
                // if that name is already taken.
                if (createWallpaperFile) {
                    if (file != null && !"".equals(file)) {
                        fileExtension = file.substring (file.lastIndexOf (".")); 
                        file = "wallpaper";
                    } else {
                        fileExtension = ".jpg";
                        file = "wallpaper";
                    }
                } else {
                    if (file == null || "".equals(file)) {
                        fileExtension = ".jpg";
                        file = "image";
                    }
                }

                File picturesFolder = null;
                
                // From FROYO on, the platform supplies the public Pictures directory; older builds
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
                } else {
                    picturesFolder = new File(
                        Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Black Sad Wallpaper");
                }

                if (!picturesFolder.exists()) {
                    // Creates the subfolder and any missing parent folders the first time a photo
                    // is saved.
                    picturesFolder.mkdirs();
                }

                String outputFilePath = picturesFolder.getAbsolutePath();

                if (outputFilePath != null) {
                    outputFilePath = uniqueFilePath(outputFilePath, file, fileExtension);
                }

                if (outputFilePath != null) {
                    fileUri = Uri.parse(outputFilePath);

                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which reaches the catch below, where
                        // the partial file is deleted.
                        copyAsset(getResources().getAssets().openFd(path), outputFile);
                        // The scan request lets galleries list the new file, and lets the DATA
                        // lookup in insertIntoMediaStore find a row for it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Returns a content Uri for an image file: an existing MediaStore row whose DATA column equals
     * the absolute path is reused by its _ID; otherwise, if the file exists, a new row holding
     * only DATA is inserted; a missing file gives null.
     */
    private static Uri insertIntoMediaStore (Context context, File file) {
        String rawPath = file.getAbsolutePath();

        ContentResolver resolver = context.getContentResolver();
        // The path is bound as a selection argument rather than concatenated, so characters in it
        // cannot change the query.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {rawPath}, null);

        // The cursor is closed on both branches before returning, and only the first matching
        // row's _ID is used.
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, rawPath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String folder, String file, String fileExtension) {
        String fileName = file + fileExtension;
        int fileIndex = 1;

        File outputFile = new File(folder, fileName);
        while (outputFile.exists()) {
            fileName = file + fileIndex + fileExtension;
            outputFile = new File(folder, fileName);
            fileIndex++;
        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * If write access is already granted, sets the current page as wallpaper at once. Otherwise it
     * either explains the need in a dialog, whose OK button starts the request, or requests
     * directly; the answer arrives in onRequestPermissionsResult under request code 2.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        final int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener serves both dialog buttons, so Cancel arrives
                                // here as BUTTON_NEGATIVE and no request is made.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Photogallery_1599190133_456a4ef945_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Ignores out-of-range pages, such as position + 1 on the last page. It fetches the fragment
     * through the adapter's instantiateItem override, so the fragment is also recorded in the
     * adapter's weak map.
     */
    private void refreshPageFragment (int page, boolean captionsShown, boolean animate) {
        if (page >= 0 && page < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem (pager, page);
            if (f != null) {
                f.setCaptionsVisible(captionsShown, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, then closes input before output in
     * finally; closing the buffered output flushes its last bytes. Failures are rethrown, so
     * saveToPictures deletes the incomplete file.
     */
    private static void copyAsset(AssetFileDescriptor asset, File outputFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            byte[] inBuff = new byte[8192];
            bis = new BufferedInputStream(asset.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));

            int bytesRead;
            while ((bytesRead = bis.read(inBuff)) != -1) {
                bos.write(inBuff, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button argument it receives.
     */
    private void showPermissionRationale(String message,
            DialogInterface.OnClickListener onClickListener) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(Photogallery_1599190133_456a4ef945_Content.this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener);
        builder.create().show();
    }

    /**
     * Copies the asset into the app's internal files directory and builds a SEND intent carrying a
     * FileProvider Uri with read permission granted. Returns null when sharing is off, when the
     * index has no photo, or when any step throws.
     */
    private Intent buildShareIntent(int photoIndex) {
        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String path = getPhotoPath(photoIndex);

            if (path != "") {
                String fileExtension = path.substring(path.lastIndexOf("."));
                // A millisecond timestamp plus the asset's extension, for example "<millis>.png",
                // gives each shared copy its own file name.
                final String fileName = System.currentTimeMillis() + fileExtension;

                final File copyFile = new File(getFilesDir(), fileName);

                try {
                    final InputStream istream = getAssets().open(path);
                    final byte[] buffer = new byte[1024];
                    final FileOutputStream fos = new FileOutputStream(copyFile);
                    int read;
                    // The loop stops when read returns -1 at end of stream.
                    while ((read = istream.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, read);
                    }
                    fos.close();
                    istream.close();

                    // The authority is the package name plus ".provider", so it must match the
                    // FileProvider authority declared for this app, or getUriForFile throws and
                    // the catch below drops the intent.
                    final Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(), getPackageName() + ".provider", copyFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (final Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null from buildShareIntent
     * passes through, and callers then start nothing.
     */
    private Intent createShareChooser(int photoIndex) {
        if (shareEnabled) {
            Intent intent = buildShareIntent(photoIndex);

            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Re-reads the file array on each call and returns "" for an index out of range or an empty
     * entry; otherwise it prefixes the gallery asset folder, so entry "a.jpg" becomes
     * "Photogallery_1599190133_456a4ef945/gallery_3/a.jpg".
     */
    private String getPhotoPath(int index) {
        String[] files = getResources().getStringArray(R.array.Photogallery_1599190133_456a4ef945_photo_files);
        String path = "";

        if (index >= 0 && index < files.length) {
            if (!"".equals(files[index])) {
                path = "Photogallery_1599190133_456a4ef945/gallery_3/" + files[index];
            }
        }

        return path;
    }

    /**
     * Below GINGERBREAD, unless WallpaperCompat.useSetAsChooser() returns true, streams the asset
     * straight into WallpaperManager; every other case goes through the attach-data chooser.
     */
    private void setAsWallpaper(final int photoIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD 
                && !WallpaperCompat.useSetAsChooser ()) {
                final String path = getPhotoPath(photoIndex);

                if (path != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // that follows finds it set, and it is lowered on IOException so a later
                        // unrelated change shows no toast.
                        wallpaperSetPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(in);
                        } finally {
                            // The asset stream is closed whether or not setStream succeeds.
                            in.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsWallpaperViaChooser(photoIndex);
            }
        }
    }

    /**
     * Saves the photo to the Pictures subfolder, turns the file into a MediaStore content Uri and
     * offers an attach-data chooser so the user picks the app that applies it. If no app can
     * handle it, WallpaperCompat's fallback is used when available; otherwise the asset is
     * streamed directly, as in setAsWallpaper.
     */
    private void setAsWallpaperViaChooser(final int photoIndex) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(photoIndex);
            if (path != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named
                // "wallpaper" plus a number if needed, plus the photo's extension.
                Uri imageUri = saveToPictures(photoIndex, wallpaperEnabled);

                Uri contentUri = insertIntoMediaStore(this, new File(imageUri.getPath()));

                if (contentUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    // The type is also copied into a "mimeType" extra, next to the data type, for
                    // receivers that read it from there.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity can take the chooser intent.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.showFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        // Same direct WallpaperManager route as setAsWallpaper,
                                        // including raising the pending flag first so the receiver
                                        // shows the success toast.
                                        wallpaperSetPending = true;
                                        InputStream in = getResources().getAssets().open(path);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(in);
                                        } finally {
                                            in.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // leave the wallpaper unchanged
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires on every system wallpaper change, including ones made by other apps, but only toasts
     * when this activity raised the pending flag, then lowers it so one set gives one toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the key "material".
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599190133_456a4ef945_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned versions, for example UnpinnedNoImage
     * becomes PinnedNoImage; any other style id from the superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int UNPINNED_CONTENT_BACKGROUND_IMAGE = R.style.DetailOverrides_UnpinnedWithBackgroundImage;
        final int UNPINNED_CONTENT_NO_BACKGROUND_IMAGE = R.style.DetailOverrides_UnpinnedNoImage;
        final int detailActivityOverridesResId = super.getDetailOverridesResId();

        int resId;

        if (detailActivityOverridesResId == UNPINNED_CONTENT_BACKGROUND_IMAGE) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailActivityOverridesResId == UNPINNED_CONTENT_NO_BACKGROUND_IMAGE) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        } else {
            resId = detailActivityOverridesResId;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The order matters: the caption flag and imageLoader are set before the adapter exists,
     * because getItem copies both into every new fragment. The receiver registered here is removed
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1599190133_456a4ef945_activity_title);

        // determine whether the captions should be displayed
        if (savedInstanceState != null) {
            // A saved "CaptionState" value wins over the default; a missing key reads as true.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        // retrieve the image loader
        imageLoader = ImageLoader.getInstance (this);

        // Here, we'll register a broadcast receiver for whenever someone has set the wallpaper.
        // When we set it ourselves, we'll show a toast delivering the good news.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter (getSupportFragmentManager ());
        pager = findViewById (R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16.0f, getResources().getDisplayMetrics());

        pager.setPageMargin(pageMarginPx);

        pager.setAdapter (pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useExtrasIndex) {
            int extrasIndex = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // "index_position" picks the starting photo; -1, the value when the extra is
                // absent, leaves the pager on its first page.
                extrasIndex = bundle.getInt("index_position", -1);
            }

            if (extrasIndex != -1) {
                // Jumps without animation, so the pager opens directly on the chosen photo.
                pager.setCurrentItem (extrasIndex, false);
            }
        }
        
        // load the banner ad
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        if (saveInstanceState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            saveInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with the same default as onCreate, before the superclass restores
            // its own state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity, and Android reports it as leaked.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Captions flips the shared flag, animates the change on the current page, then updates every
     * other live fragment without animation. Wallpaper goes through the permission check, share
     * starts a chooser, and ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int pageIndex = pager.getCurrentItem();

        switch (item.getItemId()) {
            case R.id.captions:
                captionsShown = !captionsShown;

                refreshPageFragment (pageIndex, captionsShown, true);

                // Only positions the adapter has instantiated have map entries, and cleared
                // references yield null, so destroyed pages are skipped; they pick up the flag
                // from getItem when recreated.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != pageIndex && f != null) {
                        // no animations when refreshing an off-screen page fragment
                        f.setCaptionsVisible(captionsShown, false);
                    }
                }
                result = true;
                break;

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                result = true;
                break;

            case R.id.share:
                Intent shareChooser = createShareChooser(pageIndex);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                result = true;
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Only request code 2, the storage request made by ensureStoragePermission, is handled here.
     * grantResults can be empty when the request is interrupted, so it is length-checked; a denial
     * leaves the wallpaper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // a menu inflater can be used to inflate the options menu from XML
        MenuInflater mi = getMenuInflater();
        // Items whose feature flag is off are removed after inflation, while the share item is
        // added in code and always shown as an action with the share icon.
        mi.inflate (R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrollStateChanged (int state) { }

    /**
     * While swiping, the page at position and the page to its right are both on screen, so both
     * get the current caption state without animation; a position past the end is ignored by
     * refreshPageFragment.
     */
    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
        refreshPageFragment (position, captionsShown, false);
        refreshPageFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected (int position) {
        pager.activeView = null;

        refreshPageFragment (position, captionsShown, false);
    }

    /**
     * Each action has its own group id, 1 for wallpaper and 3 for share, while every item id is 0,
     * so onContextItemSelected switches on the group id.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu (menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add (1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add (3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        boolean result = false;

        // Group ids not handled below, and the case where the current item is -1, fall through to
        // the superclass.
        final int pageIndex = pager.getCurrentItem();

        // check to see that we've got a valid photo index
        if (pageIndex != -1) {
            switch (item.getGroupId ()) {
            case 1:  // set as wallpaper
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                result = true;
                break;

            case 2:  // no action
                result = true;
                break;

            case 3:  // share image
                if (shareEnabled) {
                    Intent intent = createShareChooser(pageIndex);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                result = true;
                break;

            default:
                result = super.onContextItemSelected (item);
                break;
            }
        } else {
            result = super.onContextItemSelected (item);
        }

        return result;
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state; the
     * weak map lets the activity reach the fragments that are currently alive, by position,
     * without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; entries are cleared on destroy but their keys stay, so a lookup
         * can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing fragment for the position or a new one, and replaces any
            // earlier reference stored for that position, clearing it first.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;

                WeakReference<Fragment> ref = fragments.get (position);
                if (ref != null) {
                    ref.clear();
                }

                fragments.put (position, new WeakReference<Fragment>(f));
            }

            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object objectToDestroy) {
            super.destroyItem(container, position, objectToDestroy);

            WeakReference<Fragment> ref = fragments.get (position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Fragment getItem(int index) {
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(
                        R.array.Photogallery_1599190133_456a4ef945_photo_files);
                String[] photoTitles = res.getStringArray(
                        R.array.Photogallery_1599190133_456a4ef945_photo_titles);
                String[] photoCaptions = res.getStringArray(
                        R.array.Photogallery_1599190133_456a4ef945_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Photogallery_1599190133_456a4ef945/gallery_3/" + photoFiles[index],
                            photoTitles[index],
                            photoCaptions[index],
                            captionsShown,
                            imageLoader);
                }
            }

            return null;
        }

        @Override
        public final int getCount() {
            // Re-reads the files array on each call, so the page count always equals its entry
            // count.
            String[] photoFiles = getResources().getStringArray(
                    R.array.Photogallery_1599190133_456a4ef945_photo_files);

            return photoFiles.length;
        }
    }
}
