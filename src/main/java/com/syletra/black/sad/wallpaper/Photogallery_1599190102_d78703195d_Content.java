/*
 * Shows a swipeable pager of photos that ship as app assets, and lets the user toggle captions,
 * share the current photo or set it as wallpaper. onCreate builds a PhotoPagerAdapter over
 * parallel resource arrays of file names, titles and captions, opens the page whose index came in
 * the launching intent, and registers a receiver for wallpaper-change broadcasts. The caption
 * setting lives in captionState, which is saved across recreation and pushed into each viewer
 * fragment as pages are created, scrolled, selected or toggled. Wallpaper requests pass through a
 * storage permission check, then either stream the asset to WallpaperManager or export it to
 * public Pictures and offer an ACTION_ATTACH_DATA chooser. Sharing copies the asset into private
 * storage and hands out a FileProvider URI.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1599190102_d78703195d_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so all instances of this activity share one helper; isParentReachable asks it about
     * the "material" key.
     */
    private static AndromoActivity.ParentReachability parentHelper = new AndromoActivity.ParentReachability();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * When true, onCreate reads the "index_position" extra to pick the first page shown.
     */
    private boolean useExtrasIndex = true;
    /**
     * Evaluated once, when the activity object is built; it gates the context menu item, the
     * options menu item, setWallpaper and openSetAsIntent.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 by checkStoragePermission and read later by the rationale dialog's callback;
     * onRequestPermissionsResult only handles code 2.
     */
    private int permissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Links a direct wallpaper set to WallpaperChangedReceiver: set true just before setStream,
     * cleared on IOException or after the receiver shows its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate overwrites it from saved state or from captionsEnabled.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Handed to every PhotoViewerFragment the adapter creates.
     */
    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1599190102_d78703195d_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key falls back to true, not to captionsEnabled.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        // Must be set before the adapter exists, because getItem passes it into each new fragment.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int intPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(intPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useExtrasIndex) {
            final Bundle extras = getIntent().getExtras();
            // -1 stands for both a missing extras bundle and a missing key, and in either case the
            // pager stays on page 0.
            int position = extras != null ? extras.getInt("index_position", -1) : -1;
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The key must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {

        return parentHelper.isReachable(this, "material");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The group id carries the action (1 wallpaper, 3 share), and every item has id 0.
        // onContextItemSelected therefore switches on the group, not the item id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu actions always act on the page currently shown, not on the view that opened the
        // menu; group 2 is consumed without doing anything.
        int position = viewPager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }

                    return true;
                case 2:

                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent sendIntent = createShareChooser(position);

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Three outcomes. If the permission is already granted, the wallpaper is set at once. If a
     * rationale is due, a dialog asks first. Otherwise the permission is requested directly. Both
     * request paths use code 2, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;

        int permissionCheckResult =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only the positive
                        // button leads to a request; cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Photogallery_1599190102_d78703195d_Content.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    private void setFragmentCaptions(int position, boolean showCaptions, boolean animate) {
        // Out-of-range positions are ignored; this covers onPageScrolled asking for position + 1
        // while on the last page.
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            // instantiateItem returns the fragment already held for this position, or builds one
            // through getItem, and also records it in fragmentCache.
            PhotoViewerFragment viewerFrag =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, 
                            position);

            if (viewerFrag != null) {
                viewerFrag.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Items from the XML menu are removed when their feature is off. Share is then added in
        // code with the same R.id.share id that onOptionsItemSelected checks, and is always shown
        // as a toolbar action.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.captions:
                // Only the current page animates. Other pages that still exist switch at once, and
                // pages not yet created get the new state from getItem when they are built.
                captionState = !captionState;
                int currentPage = viewPager.getCurrentItem();
                setFragmentCaptions(currentPage, captionState, true);

                // Only update fragments that already exist, without creating new ones
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    // The fragment is null when the page was never created or its weak reference
                    // was cleared, and the check below skips such pages.
                    final PhotoViewerFragment viewerFrag = (PhotoViewerFragment) fragment;

                    if ((i != currentPage) && (viewerFrag != null)) {
                        viewerFrag.setCaptionsVisible(captionState, false);
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    private void setWallpaper(final int position) {
        if (wallpaperEnabled) {
            // The chooser path runs on GINGERBREAD and later, or whenever WallpaperCompat asks for
            // it; otherwise the asset is streamed directly.
            boolean useChooser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperCompat.useSetAsChooser();

            if (!useChooser) {
                final String assetPath = getPhotoAssetPath(position);

                if (assetPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it
                        // triggers shows the success toast.
                        wallpaperPending = true;

                        final InputStream ins = getResources().getAssets().open(assetPath);

                        try {
                            // The finally block closes the asset stream even if setStream throws.
                            // Any IOException from open, set or close clears the pending flag and
                            // shows a failure toast.
                            WallpaperManager.getInstance(this).setStream(ins);
                        } finally {
                            ins.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                openSetAsIntent(position);
            }
        }
    }

    /**
     * Exports a copy of the photo to public Pictures, resolves a MediaStore content URI for it,
     * and offers an ACTION_ATTACH_DATA chooser. If no activity can take the intent, it uses
     * WallpaperCompat's fallback when there is one, or else sets the wallpaper directly from the
     * asset.
     */
    private void openSetAsIntent(int position) {
        if (wallpaperEnabled) {
            final String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                // With isWallpaper true, the copy is saved under the base name "wallpaper" with
                // the asset's extension.
                Uri fileUri = exportPhoto(position, wallpaperEnabled);

                Uri mediaStoreUri = insertIntoMediaStore(this, new File(fileUri.getPath()));

                if (mediaStoreUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    // The MIME type is given both as the intent type and as a "mimeType" extra.
                    // The grant flags let the chosen app read the content URI.
                    attachIntent.setDataAndType(mediaStoreUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser =
                            Intent.createChooser(attachIntent,
                                    getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anf) {
                        // The fallback is tried before the direct WallpaperManager set.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;

                                        final InputStream ins = getResources().getAssets().open(assetPath);

                                        try {
                                            WallpaperManager.getInstance(this).setStream(ins);
                                        } finally {
                                            ins.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException exc) {
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhoto(int position, boolean isWallpaper) {
        Uri result = null;
        final String assetPath = getPhotoAssetPath(position);
        String photoFilename = "image";
        String photoExtension = ".jpg";
        String saveFilename = null;
        String saveFolder = null;

        if (assetPath != "") {
            AssetFileDescriptor descriptor = null;
            String filenameWithExtension = null;
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                // The last path segment is the asset's file name, and the extension is taken from
                // its last dot onward.
                filenameWithExtension = assetUri.getLastPathSegment();
                photoFilename = filenameWithExtension;
                photoExtension =
                        filenameWithExtension.substring(filenameWithExtension.lastIndexOf("."));

                if (isWallpaper) {
                    String filenamePrefix = "wallpaper";

                    if ((photoFilename == null) || ("".equals(photoFilename))) {
                        photoFilename = filenamePrefix;
                        photoExtension = ".jpg";
                    } else {
                        photoExtension =
                                photoFilename.substring(photoFilename.lastIndexOf("."));
                        photoFilename = filenamePrefix;
                    }
                } else if ((photoFilename == null) || ("".equals(photoFilename))) {
                    photoFilename = "image";
                    photoExtension = ".jpg";
                }

                String folder = "Black Sad Wallpaper";
                File saveDir;

                // From FROYO on, the public Pictures directory comes from the platform; older
                // builds assemble the same path by hand. Both use the "Black Sad Wallpaper"
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + folder);
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + folder);
                }

                if (!saveDir.exists()) {
                    // Creates the folder and any missing parents on the first export.
                    saveDir.mkdirs();
                }

                saveFolder = saveDir.getAbsolutePath();
                if (saveFolder != null) {
                    saveFilename = uniqueFileName(saveFolder, photoFilename, photoExtension);
                }

                File saveFile = null;

                if (saveFilename != null) {
                    result = Uri.parse(saveFilename);
                    if (result != null) {
                        saveFile = new File(result.getPath());
                    }
                }

                if (saveFile != null) {
                    try {
                        descriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(descriptor, saveFile);
                        // The scan broadcast lets galleries and MediaStore find the new file.
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a copy failure the partly written file is removed and a failure toast
                        // is shown.
                        saveFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up an image row whose _data column equals the file's absolute path, and returns its
     * content URI; id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no match, it inserts
     * a row holding just the path if the file exists, and returns null otherwise. The cursor is
     * closed on both the found and the not-found paths.
     */
    private static Uri insertIntoMediaStore(Context context, File file) {
        String filepath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, "_data=? ",
                        new String[]{filepath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filepath);
            return context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. Errors are printed and rethrown to
     * the caller, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor,
                                        File externalFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(externalFile));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Appends an increasing number to the filename until no file of that name exists
    private static String uniqueFileName(String directory, String filename, String extension) {
        String result = null;
        File saveFile;

        String saveFilename = filename + extension;
        int suffix = 0;

        saveFile = new File(directory, saveFilename);
        while (saveFile.exists()) {
            suffix += 1;
            saveFilename = filename + suffix + extension;

            saveFile = new File(directory, saveFilename);
        }

        result = "file://" + directory + File.separator + saveFilename;

        return result;
    }

    /**
     * One listener is wired to both buttons, so callers must check which button was pressed.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        final AlertDialog.Builder
                builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(android.R.string.cancel, okListener);

        builder.create().show();
    }

    /**
     * Wraps the share intent in a chooser. It returns null when sharing is off or the copy failed,
     * and both callers then start nothing.
     */
    private Intent createShareChooser(int position) {
        Intent sendIntent = null;

        if (shareEnabled) {
            sendIntent = createShareIntent(position);

            if (sendIntent != null) {
                sendIntent =
                        Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        return sendIntent;
    }

    /**
     * Copies the asset into the app's private files directory, named with the current millisecond
     * count plus the asset's extension, then exposes it as a content URI. The authority is the
     * package name plus ".provider", which must match a declared FileProvider. Any exception,
     * including an unmatched authority, yields null.
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;

        if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");

            final String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String photoFilename = System.currentTimeMillis() + extension;

                try {
                    File outDir = getFilesDir();
                    File outFile = new File(outDir, photoFilename);
                    InputStream in = getAssets().open(assetPath);
                    byte[] buf = new byte[1024];
                    int len;

                    FileOutputStream out = new FileOutputStream(outFile);

                    // Copying stops when read returns 0 or -1.
                    while ((len = in.read(buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.close();
                    in.close();

                    Uri uriToImage = FileProvider.getUriForFile(
                            getApplicationContext(), getPackageName() + ".provider", outFile);

                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                } catch (Exception ex) {
                    sendIntent = null;
                }
            } else {
                sendIntent = null;
            }
        }

        return sendIntent;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        // Two pages can be visible during a swipe, so both the page at position and the next one
        // get the current caption state.
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(final int position) {
        // The pager's activeView is cleared before captions are applied to the newly selected
        // page.
        viewPager.activeView = null;
        setFragmentCaptions(position, captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    /**
     * Returns "" for positions outside the file array or for blank entries, and callers test for
     * that. Position 0 with entry "a.jpg" gives
     * "Photogallery_1599190102_d78703195d/gallery_4/a.jpg".
     */
    private String getPhotoAssetPath(int position) {
        String result = "";
        String[] photoFiles = getResources()
                .getStringArray(R.array.Photogallery_1599190102_d78703195d_photo_files);

        if ((position >= 0) && (position < photoFiles.length) && !"".equals(photoFiles[position])) {
            result =
                    "Photogallery_1599190102_d78703195d" + "/" + "gallery_4" + "/" + photoFiles[position];
        }

        return result;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599190102_d78703195d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned variants, so this screen always uses
        // a pinned toolbar; any other style passes through unchanged.
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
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
    public void onRequestPermissionsResult(int requestCode, final String[]
            permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:

                // A cancelled request arrives with empty grantResults and falls through without
                // action, as does a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaper(viewPager.getCurrentItem());
                }

                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same layout that onCreate used.
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    /**
     * Shows a success toast only when this activity started a direct set, then clears the flag.
     * Later wallpaper changes, including ones made through the chooser path, produce no toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * The page count comes from the photo-files array. fragmentCache keeps weak references keyed
     * by position, so the caption toggle can reach pages that are alive without creating new ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page from the three parallel arrays at the same index. The titles and
            // captions arrays must be at least as long as the files array, or indexing throws. It
            // returns null only when resources are unavailable.
            PhotoViewerFragment result = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res
                        .getStringArray(R.array.Photogallery_1599190102_d78703195d_photo_files);
                String[] photoTitles = res
                        .getStringArray(R.array.Photogallery_1599190102_d78703195d_photo_titles);
                String[] photoCaptions =
                        res.getStringArray(
                                R.array.Photogallery_1599190102_d78703195d_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String imagePath = "Photogallery_1599190102_d78703195d" + "/" +
                            "gallery_4" + "/" + photoFiles[position];

                    result = PhotoViewerFragment.newInstance(imagePath,
                            photoTitles[position], photoCaptions[position], captionState,
                            imageLoader);
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            Resources res = getResources();
            // The array is read again on every call rather than cached.
            return res.getStringArray(R.array.Photogallery_1599190102_d78703195d_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for this position is cleared before the new one replaces it, so
            // the cache holds at most one entry per position.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment currentViewer = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = fragmentCache.get(position);

                if (ref != null) {
                    ref.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(currentViewer));
            }

            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays, but its cleared reference now yields null, so the caption loop
            // skips destroyed pages.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }
}
