/*
 * Shows a gallery's bundled photo assets as a grid of square thumbnails and lets the user open a
 * photo in a detail screen, set it as wallpaper, or share it. onCreate sizes the thumbnails from
 * the display and builds a GalleryAdapter. Its ThumbnailHolder reports taps through onIndex and
 * adds wallpaper and share context-menu entries, keyed by adapter position, which
 * onContextItemSelected routes. Setting a wallpaper first needs storage permission;
 * pendingPosition carries the chosen index across the request to onRequestPermissionsResult. The
 * asset then goes either to a "set as" chooser as a MediaStore copy, or straight to
 * WallpaperManager, where wallpaperPending lets the receiver toast on success.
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
import android.content.res.AssetManager;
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

public class Photogallery_1599189271_45cd85d8fa extends AndromoActivity implements IntCallback {
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Static so the static nested ThumbnailHolder can read it. It is evaluated once, when the
     * class is loaded, so a feature-flag change after that is not seen by later instances.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code passed by the rationale dialog's permission request. onContextItemSelected sets
     * it to 2 before showing the dialog, matching the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position chosen in the context menu, kept until the permission result arrives so
     * setAsWallpaper can act on the same photo.
     */
    private int pendingPosition;
    /**
     * -1 means the category has not been resolved yet; onCreate fills it from GalleryConfig only
     * in that case.
     */
    int categoryId = -1;
    private int pendingIndex = -1;
    /**
     * True only between a direct WallpaperManager write and either its failure or the next
     * wallpaper-changed broadcast. The chooser path never sets it, so no success toast appears
     * there.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();


    /**
     * Reacts to every wallpaper-changed broadcast but toasts only when this activity started a
     * direct write. Clearing the flag afterwards limits it to one toast per write.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1599189271_45cd85d8fa.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1599189271_45cd85d8fa.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Both are computed in onCreate from the display size and stay 0 if the recycler view is
     * missing.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutMode = 1;

    private Uri saveToPictures(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // The extension keeps its dot: "sad_01.jpg" gives ".jpg".
                String extension = name.substring(name.lastIndexOf("."));
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                } else {
                    if (name != null && !"".equals(name)) {
                        // keep original file name
                    } else {
                        extension = ".jpg";
                        name = "image";
                    }
                }

                File destDir;
                // getExternalStoragePublicDirectory exists only from API 8, so older devices build
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");
                }
                if (!destDir.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be created, the
                    // failure surfaces later as an IOException from the copy.
                    destDir.mkdirs();
                }
                String destUri = destDir.getAbsolutePath();
                if (destUri != null) {
                    destUri = uniqueFileUri(destUri, name, extension);
                }

                Uri newUri = null;
                File destFile = null;
                if (destUri != null) {
                    newUri = Uri.parse(destUri);
                    if (newUri != null) {
                        destFile = new File(newUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        AssetManager assets = this.getResources().getAssets();
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws, and that lands in the IOException handler
                        // below.
                        AssetFileDescriptor assetFileDescriptor = assets.openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, destFile);


                        // scan the new file to make sure it's indexed by MediaProvider and available in Gallery
                        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        sendBroadcast(mediaScan);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so a broken image does not stay in
                        // Pictures or block the name for the next uniqueFileUri call.
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return newUri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path. If
     * found, it returns a content Uri ending in that row's id, e.g. id 42 gives the external
     * images Uri plus "/42". If no row exists but the file does, it inserts a row holding only the
     * path and returns the new Uri. Otherwise it returns null. The cursor is closed on every path
     * that opened it.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String fileLocation = file.getAbsolutePath();
        Uri mediaUri = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{fileLocation}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int mediaId = cursor.getInt(idIndex);
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, fileLocation);
            mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    private static String uniqueFileUri(String destUri, String name, String extension) {
        int uniquifier = 0;
        String filename = name + extension;
        File destFile = new File(destUri, filename);
        while (destFile.exists()) {
            uniquifier++;
            filename = name + uniquifier + extension;
            destFile = new File(destUri, filename);
        }
        return "file://" + destUri + File.separator + filename;

    }

    /**
     * Streams the asset into destFile in 8 KB chunks. Any IOException is logged and rethrown, both
     * from the copy and from closing, so saveToPictures can delete the file and report the
     * failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int read = -1;
            // Only the bytes actually read are written, so the last short chunk is not padded with
            // stale buffer contents.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;  // rethrow so the caller knows we failed
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;  // rethrow
            }
        }
    }

    /**
     * Maps a position to "Photogallery_1599189271_45cd85d8fa/gallery_0/<name>" using the
     * photo_files array, or returns "" when that entry is empty. The adapter counts entries in the
     * separate photo_index_files array, so the two arrays must line up index for index. A position
     * beyond photo_files throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String path = "";
        String basePath = "Photogallery_1599189271_45cd85d8fa/gallery_0/";
        String[] files = this.getResources().getStringArray(R.array.Photogallery_1599189271_45cd85d8fa_photo_files);
        if (!"".equals(files[position])) {
            path = basePath + files[position];
        }
        return path;
    }

    /**
     * On Gingerbread and later, or when WallpaperCompat asks for it, this hands off to the system
     * "set as" chooser. Otherwise it streams the asset directly into WallpaperManager, and the
     * receiver confirms success. Nothing happens when wallpapers are disabled or the position has
     * no asset.
     */
    private void setAsWallpaper(int position) {
        if (Photogallery_1599189271_45cd85d8fa.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useSetAsChooser()) {
                openSetAsChooser(position);
            } else {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before the write so a broadcast arriving during or right after
                        // setStream already finds the flag raised.
                        this.wallpaperPending = true;
                        AssetManager assets = this.getResources().getAssets();
                        InputStream assetStream = assets.open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        } finally {
                            // The asset stream is closed in finally even when setStream throws,
                            // before the catch resets the flag.
                            assetStream.close();
                        }
                        // The returned title is discarded; the call has no other effect visible
                        // here.
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy of the asset, resolves it to a MediaStore content Uri and offers it through an
     * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can handle the
     * chooser, it uses WallpaperCompat's fallback when one exists, or else the same direct
     * WallpaperManager write as setAsWallpaper. No chooser is shown when the MediaStore lookup and
     * insert both yield null.
     */
    private void openSetAsChooser(int position) {
        if (Photogallery_1599189271_45cd85d8fa.wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                Uri assetUri = saveToPictures(position, Photogallery_1599189271_45cd85d8fa.wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(assetUri.getPath()));

                Intent setAsIntent = null;
                if (mediaUri != null) {
                    setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser and the picked app run in their own task instead
                    // of this activity's.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        AssetManager assets = this.getResources().getAssets();
                                        InputStream assetStream = assets.open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so it keeps no implicit reference to the activity. It gets the click listener and
     * the computed thumbnail size through its constructor and creates one grid cell per entry of
     * photo_index_files.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        int photoArrayRes = R.array.Photogallery_1599189271_45cd85d8fa_photo_index_files;
        private final LayoutInflater inflater;
        private ImageLoader imageCache = null;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private IntCallback itemClickListener;

        public GalleryAdapter(Context context, int thumbnailSize, IntCallback listener) {
            this.inflater = LayoutInflater.from(context);

            // One ImageLoader shared through getInstance, so loaded thumbnails can be reused
            // across adapters.
            this.imageCache = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            // Read once here, so the item count is fixed for the adapter's lifetime.
            this.photoFiles = this.resources.getStringArray(this.photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the view itself when it lays out
            // the holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, this.thumbnailSize, this.itemClickListener);
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Uses the same folder prefix as getAssetPath, but takes the name from the index
                // array, so the thumbnail shown and the asset acted on come from different arrays
                // at the same position.
                String assetPath = "Photogallery_1599189271_45cd85d8fa/gallery_0/" + this.photoFiles[position];
                ImageTarget imageTarget = new ImageTarget(thumbnailHolder.thumbnail, assetPath);
                // The view is tagged with the path it should show. When loadDrawable returns a
                // drawable at once, the image is set and the tag cleared; otherwise the tag stays
                // while imageTarget waits for the load.
                thumbnailHolder.thumbnail.setTag(assetPath);
                BitmapDrawable cached = this.imageCache.loadDrawable(assetPath, imageTarget);
                if (cached != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cached);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Forces each thumbnail to a square of the computed size. A tap sends the adapter position
         * to the listener; a long press builds the context menu, which is only registered when
         * wallpaper or sharing is enabled.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private IntCallback clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, IntCallback listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for an item
                    // being removed; it is passed to onIndex unchanged.
                    int position = getAdapterPosition();
                    this.clickListener.onIndex(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group encodes the action: 1 for
                // wallpaper, 3 for share. onContextItemSelected decodes both values.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Photogallery_1599189271_45cd85d8fa.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }

        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Also called by the wallpaper paths, which ignore the returned string.
        return this.getString(R.string.Photogallery_1599189271_45cd85d8fa_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Photogallery_1599189271_45cd85d8fa.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position and the group id carries the action. An id of
     * NO_POSITION (-1) means the holder had no valid position, so the item goes to the superclass.
     * Group 2 is consumed with no action, and unknown groups fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        switch (item.getItemId()) {
            case RecyclerView.NO_POSITION:
                return super.onContextItemSelected(item);
        }

        position = item.getItemId();
        switch (item.getGroupId()) {
            case 1:
                if (Photogallery_1599189271_45cd85d8fa.wallpaperEnabled) {
                    // Code 2 is what onRequestPermissionsResult matches to resume with
                    // pendingPosition.
                    this.permissionRequestCode = 2;
                    this.pendingPosition = position;

                    String fileSavePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // With the permission already granted, the wallpaper is set at once and no
                    // request is made.
                    if (ContextCompat.checkSelfPermission(this, fileSavePermission) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, fileSavePermission)) {

                            String message = this.getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Uses the field so the result comes back under code 2,
                                        // like the direct request below.
                                        ActivityCompat.requestPermissions(Photogallery_1599189271_45cd85d8fa.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        setAsWallpaper(position);
                    }
                }
                // Returns true even when wallpapers are disabled, so the event is consumed either
                // way.
                return true;

            case 3:
                if (Photogallery_1599189271_45cd85d8fa.shareEnabled) {
                    Intent intent = null;
                    if (Photogallery_1599189271_45cd85d8fa.shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // The photo is shared through a content Uri built from the app's
                            // provider authority and the asset path, so no copy is written. The
                            // type is always image/jpeg, whatever the file's extension.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                        } else {
                            // An empty asset path leaves no intent, so no chooser is started.
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            case 2:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the UI is built and paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);

        if (this.categoryId == -1) {
            this.categoryId = GalleryConfig.getCategoryId(this);
        }

        this.setToolbarTitle(R.string.Photogallery_1599189271_45cd85d8fa_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();
            // Worked example: a 1000x1800 display gives min(333, 600) = 333. 1000 / 333 = 3
            // columns, and since 3 < 1000.0 / 333 ≈ 3.003, that rounds up to 4. The final size is
            // 1000 / 4 = 250, so the columns cover the width with less than one pixel per column
            // left over. On 1080x1920 the division is exact: 3 columns of 360.
            this.thumbnailSize = Math.min(displayWidth / 3, displayHeight / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (this.columnCount < (double) display.getWidth() / (double) this.thumbnailSize) {
                this.columnCount++;
            }
            this.thumbnailSize = display.getWidth() / this.columnCount;

            // improve performance if all item views have the same size
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // specify an adapter
            this.adapter = new GalleryAdapter(this, this.thumbnailSize, this);
            if (this.layoutMode == 1) {
                // Spacing is only added for the grid layout; the list layouts get none.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The ad is requested here and again in onDelayedAdLoad, into the same contentAdLayout
        // container.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate; calling it without that
        // registration would throw IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperReceiver);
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
        switch(requestCode) {
            case 2: {
                // An empty grantResults array means the request was interrupted, which is treated
                // like a denial: no wallpaper is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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
    public final void onIndex(int index) {
        try {
            // The detail activity is looked up by name at runtime; if the class is absent, taps
            // quietly do nothing.
            Class<?> detailClass = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599189271_45cd85d8fa_Content");
            Intent contentIntent = new Intent(this, detailClass);
            // CLEAR_TOP reuses an existing detail screen in the task and closes anything above it,
            // instead of stacking another copy.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under the key
            // "index_position".
            contentIntent.putExtra("index_position", index);
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // detail activity unavailable
        }
    }

    @Override
    protected void setContentView() {
        // This layout supplies the recycler and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up by id.
        this.setContentView(R.layout.photo_index_main);
    }
}
