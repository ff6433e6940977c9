/*
 * Shows a swipeable gallery of photos bundled as app assets, with per-page captions, sharing and a
 * set-as-wallpaper action. PhotoPagerAdapter builds one viewer fragment per entry of the photo
 * file array and keeps weak references to live pages by position, so the captions toggle can reach
 * pages that already exist. Setting a wallpaper first checks write-storage permission; once it is
 * granted, the code either copies the asset into Pictures, registers it with the media store and
 * offers a "set as" chooser, or streams the asset straight to WallpaperManager. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperSetPending is true. Caption visibility survives recreation through the "CaptionState"
 * bundle key.
 */
package com.syletra.black.sad.wallpaper;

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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class Photogallery_1599189273_1d2771c9a8_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable delegates to
     * it.
     */
    private static AndromoActivity.ParentReachability helper = new AndromoActivity.ParentReachability();

    /**
     * Registered in onCreate for WALLPAPER_CHANGED broadcasts. It toasts only when the direct
     * setStream path has raised wallpaperSetPending, so wallpaper changes made through the chooser
     * or by other apps stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after the first toast, so one set produces one message even if more
                // change broadcasts follow.
                wallpaperSetPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its live fragment. The references are weak so the map never keeps
         * a destroyed page alive; the captions toggle in onOptionsItemSelected walks this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array. The title and caption arrays
            // are read at the same index in getItem, so they must be at least this long.
            return getResources().getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_titles);
                String[] captions = resources.getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_captions);
                if (photoFiles != null && photoTitles != null && captions != null) {
                    // captionsVisible is passed at creation, so a page built after a toggle starts
                    // in the current caption state.
                    return PhotoViewerFragment.newInstance(("Photogallery_1599189273_1d2771c9a8/gallery_1/" + photoFiles[i]), photoTitles[i], captions[i], captionsVisible, imageLoader);
                }
            }
            // Reached only when the resources or one of the arrays is missing.
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays, but its referent is cleared, so the captions loop gets null for
            // this position and skips it.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);

            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment it already holds for this position and
            // otherwise creates one through getItem. That is why refreshFragment can call this
            // method to look up a page without building duplicates.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                // The cast relies on getItem always producing a PhotoViewerFragment.
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                // Replaces any earlier reference, so each position holds at most one entry.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    /**
     * Set to 2 in checkStoragePermissionThenSet and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the same literal 2.
     */
    private int permissionRequestCode;

    PhotoPagerAdapter adapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra.
     */
    private boolean restoreIndex = true;
    /**
     * Gates the wallpaper menu item, the context menu entry, setWallpaper and attachAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private boolean wallpaperSetPending = false;
    /**
     * Field initialisers run in order, so captionsAvailable already holds true here. onCreate and
     * onRestoreInstanceState overwrite this value.
     */
    private boolean captionsVisible = this.captionsAvailable;

    /**
     * Stays null until onCreate fetches it, and is handed to every page fragment.
     */
    private ImageLoader imageLoader = null;

    PhotoViewPager viewPager;

    /**
     * Copies the photo at the given position into the public Pictures folder and returns its file URI.
     */
    private Uri saveImageToPictures(int i, boolean setAsWallpaper) {
        File fullPath;
        Uri savedImageUri = null;

        // getPhotoPath returns "" for an index out of range or a blank array entry, which skips
        // the whole save.
        String imageFile = getPhotoPath(i);

        if (imageFile != "") {

            Uri uri = Uri.parse(imageFile);

            if (uri != null) {
                String name = uri.getLastPathSegment();

                String fileName;
                // ext keeps the dot, e.g. "photo.png" gives ".png".
                String ext = name.substring(name.lastIndexOf("."));

                // In wallpaper mode the base name is always "wallpaper" with the source extension,
                // so repeated sets produce wallpaper.png, wallpaper1.png and so on through
                // uniqueFileUrl.
                if (setAsWallpaper) {
                    if (name == null || "".equals(name)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        fileName = "wallpaper";
                        ext = name.substring(name.lastIndexOf("."));
                    }
                } else {

                    if (name == null || "".equals(name)) {
                        fileName = "image";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));
                        fileName = name;
                    }
                }
                // Both branches point at the same subfolder of Pictures; builds before FROYO
                // assemble the path by hand from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    fullPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
                } else {
                    fullPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");
                }
                // Creates the folder and any missing parents on the first save.
                if (!fullPath.exists()) {
                    fullPath.mkdirs();
                }
                String dirPath = fullPath.getAbsolutePath();
                String imagePath = null;

                if (dirPath != null) {
                    imagePath = uniqueFileUrl(dirPath, fileName, ext);
                }
                File file = null;

                if (imagePath != null) {
                    savedImageUri = Uri.parse(imagePath);

                    if (savedImageUri != null) {
                        file = new File(savedImageUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd throws an IOException for an asset it cannot open as a
                        // descriptor; the catch below handles it the same way as a failed copy.
                        copyStream(getResources().getAssets().openFd(imageFile), file);
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedImageUri));
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        // Removes the partial copy so a later uniqueFileUrl call does not treat
                        // the name as taken.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return savedImageUri;
    }

    /**
     * Finds the media store row whose _data column equals the file's absolute path and returns its
     * content URI, built from the row's _id. If no row exists and the file is on disk, it inserts
     * a row holding only _data and returns the new URI. It returns null when there is neither a
     * row nor a file.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Cursor cursor;
        String path = file.getAbsolutePath();

        ContentResolver contentResolver = context.getContentResolver();
        cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        // moveToFirst is false when no row matched the path.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!file.exists()) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("_data", path);
        return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns a file:// URL in dirPath for a name that doesn't exist yet, adding a counter when needed.
     */
    private static String uniqueFileUrl(String dirPath, String fileName, String ext) {

        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        boolean nameTaken = false;
        // The bare name is the first candidate checked below.
        String file = fileName + ext;

        File outputFile;

        outputFile = new File(dirPath, file);

        // The bare name is tried first and the counter starts at 1. nameTaken only marks that the
        // loop ran, so the counter is appended only when the bare name was taken.
        while (outputFile.exists()) {
            count++;
            nameTaken = true;
            file = fileName + count + ext;
            outputFile = new File(dirPath, file);
        }
        if (nameTaken) {
            stringBuilder.append(count);
        }

        stringBuilder.append(ext);

        return "file://" + dirPath + File.separator + fileName + stringBuilder.toString();
    }

    /**
     * If permission is already held, the current page's wallpaper is set at once. Otherwise
     * permission is requested, after a rationale dialog when the system asks for one. The grant
     * then reaches onRequestPermissionsResult, which sets the wallpaper.
     */
    private void checkStoragePermissionThenSet() {
        this.permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Any other button closes the dialog without requesting.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1599189273_1d2771c9a8_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                        }
                    }
                });

                // Returning here leaves the request to the dialog's OK button, so the request is
                // never sent twice.
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        } else {
            this.setWallpaper(viewPager.getCurrentItem());
        }

    }

    /**
     * The bounds check matters because onPageScrolled passes position + 1, which equals the count
     * while dragging on the last page.
     */
    private void refreshFragment(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < adapter.getCount()) {
            Object object = adapter.instantiateItem(viewPager, position);
            if (object != null) {
                ((PhotoViewerFragment) object).setCaptionsVisible(visible, animate);
            }

        }

    }

    /**
     * Copies every byte of the asset descriptor's stream into outFile in 8 KB chunks, replacing
     * any existing content.
     */
    private static void copyStream(AssetFileDescriptor fd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] buffer = new byte[8192];

            while (true) {

                int bytesRead = in.read(buffer);

                // read returns -1 only at end of stream.
                if (bytesRead == -1) {
                    break;
                }

                out.write(buffer, 0, bytesRead);

            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown so the caller's catch deletes the partial file and shows the failure toast.
            throw ioe;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    private void showPermissionRationale(String text, DialogInterface.OnClickListener listener) {
        // Both buttons share the listener, which tells them apart by its which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name built from the current
     * milliseconds plus the asset's extension, e.g. "<millis>.jpg". It then exposes the copy
     * through FileProvider under the authority packageName + ".provider". The result is null when
     * sharing is off, the path is empty, or any step throws.
     */
    private Intent createShareIntent(int position) {
        if (!this.shareEnabled) {
            return null;
        }

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("image/*");

        String imageFile = this.getPhotoPath(position);

        if (imageFile != "") {

            String fileExtension = imageFile.substring(imageFile.lastIndexOf("."));

            File file = new File(this.getFilesDir(), System.currentTimeMillis() + fileExtension);
            try {
                InputStream inputStream = this.getAssets().open(imageFile);

                byte[] buffer = new byte[1024];
                FileOutputStream outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer, 0, buffer.length);

                    // A non-positive read means end of stream here.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }

                outputStream.close();
                inputStream.close();

                // getUriForFile throws IllegalArgumentException when no configured provider path
                // covers the file; the catch below turns that into null.
                Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra("android.intent.extra.STREAM", uri);

                return sendIntent;

            } catch (Exception exception) {
                return null;
            }
        }

        return null;
    }

    private Intent createShareChooser(int itemIndex) {
        if (!this.shareEnabled) {
            return null;
        }

        Intent shareIntent = createShareIntent(itemIndex);

        if (shareIntent != null) {
            // A null from createShareIntent propagates, so callers skip startActivity.
            return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        } else {
            return null;
        }
    }

    /**
     * Builds the asset path from the same folder prefix that getItem uses, e.g. entry "a.jpg"
     * becomes "Photogallery_1599189273_1d2771c9a8/gallery_1/a.jpg".
     */
    private String getPhotoPath(int position) {

        String photoPath;

        String files[] = getResources().getStringArray(R.array.Photogallery_1599189273_1d2771c9a8_photo_files);

        if (position >= 0 && position < files.length) {
            if (!"".equals(files[position])) {
                photoPath = "Photogallery_1599189273_1d2771c9a8" + "/gallery_1/";
                photoPath += files[position];
                return photoPath;
            } else {
                photoPath = "";
            }
        } else {
            photoPath = "";
        }
        return photoPath;
    }

    private void setWallpaper(int selectedItem) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // GINGERBREAD and later, or any build where WallpaperCompat asks for the chooser, go
        // through attachAsWallpaper; older builds stream the asset to WallpaperManager directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useSetAsChooser()) {

            attachAsWallpaper(selectedItem);

        } else {
            String photoPath = getPhotoPath(selectedItem);
            if (photoPath != "") {
                try {
                    // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast it
                    // triggers finds it true. It is lowered on failure so a later unrelated change
                    // does not toast.
                    this.wallpaperSetPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a copy into Pictures, resolves the copy's media store URI and opens an ATTACH_DATA
     * chooser on it. If no activity can handle the chooser, it uses the WallpaperCompat fallback
     * when one exists and otherwise streams the asset directly, as setWallpaper does.
     */
    private void attachAsWallpaper(int itemIndex) {

        if (!this.wallpaperEnabled) {
            return;
        }
        String photoPath = this.getPhotoPath(itemIndex);

        if (photoPath != "") {

            // wallpaperEnabled is known to be true here, so the copy is saved under the
            // "wallpaper" base name.
            Uri imageUri = this.saveImageToPictures(itemIndex, this.wallpaperEnabled);
            Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

            if (mediaUri != null) {

                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grants let the chosen app open the media store entry.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
                    if (WallpaperCompat.hasFallback()) {
                        WallpaperCompat.showFallback(this);
                    } else {
                        try {
                            if (photoPath != "") {
                                try {
                                    // Same flag handling as in setWallpaper, so the change
                                    // broadcast produces the success toast.
                                    this.wallpaperSetPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }

                                    getActivityTitleForAnalytics();

                                } catch (IOException e) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointerException) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes both the page being left and the one coming in, without animation, so both
        // show the current caption state during a drag.
        refreshFragment(position, this.captionsVisible, false);
        refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;
        // Reapplies the caption state to the page the pager settled on.
        refreshFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1599189273_1d2771c9a8_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {

        int resId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned forms; any other style passes
        // through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the fixed key "material".
        return helper.isReachable(this, "material");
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

        int selectedIndex = viewPager.getCurrentItem();
        if (selectedIndex != -1) {
            // The group IDs match the ones used in onCreateContextMenu: 1 for wallpaper and 3 for
            // share. Group 1 continues into case 2 and stops at its break, and groups 1 to 3 all
            // return true.
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkStoragePermissionThenSet();
                    }
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent intent = this.createShareChooser(selectedIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else
            return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1599189273_1d2771c9a8_activity_title);
        // A saved bundle wins and defaults to true when the key is absent; a fresh start uses
        // captionsAvailable.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsAvailable;
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with the unregister call in onDestroy.
        registerReceiver(this.wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        viewPager = this.findViewById(R.id.pager);
        // The page gap is 16dp converted to pixels.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        if (this.restoreIndex) {

            int position;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // A missing extra gives -1, which leaves the pager on its first page; false jumps
                // without a scroll animation.
                position = extras.getInt("index_position", -1);
            } else {
                position = -1;
            }

            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad with the CONTENT placement into the layout's ad container.
        AdLoader.loadAd(this, contentLayout, com.syletra.black.sad.wallpaper.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (this.wallpaperEnabled) {
            // Only the group ID matters to onContextItemSelected; every item uses ID 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed from the inflated menu.
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            // Share is added in code with R.id.share, which onOptionsItemSelected handles.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // Always shown as an action, which keeps the share icon in the toolbar.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);

        // Loads a new ad into the same container and placement as onCreate.
        AdLoader.loadAd(this, contentLayout, com.syletra.black.sad.wallpaper.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An activity that leaves a receiver registered leaks it, so this undoes the registration
        // made in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates its change, other live pages reached through the weak
                // references update without animation, and pages created later read the new value
                // in getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                refreshFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment existing;
                    WeakReference<Fragment> ref = this.adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        existing = ref.get();
                    } else {
                        existing = null;
                    }
                    PhotoViewerFragment existingFragment = (PhotoViewerFragment) existing;
                    // Skips the current page, which was already refreshed with animation above.
                    if (i != currentItem) {
                        if (existingFragment != null) {
                            existingFragment.setCaptionsVisible(this.captionsVisible, false);
                        }
                    }
                }
                return true;
            case R.id.share:
                Intent shareChooser = this.createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                // No feature check is needed here: the item is removed when wallpaper is disabled,
                // and setWallpaper checks again.
                this.checkStoragePermissionThenSet();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 2 is the code used by both request paths in checkStoragePermissionThenSet.
        if (requestCode == 2) {
            // An empty grantResults means the request was cancelled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        if (bundle != null) {
            // Uses the same default of true as onCreate.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written under the key that onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }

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
        // The layout must contain the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        this.setContentView(R.layout.photo_main);
    }
}
