/*
 * Shows the bundled asset photos as a grid of square thumbnails. Tapping a cell opens a detail
 * activity for that position. Long-pressing a cell offers set-as-wallpaper and share. Setting a
 * wallpaper first checks the storage-write permission. It then either streams the asset straight
 * to WallpaperManager or copies it into the public Pictures folder, registers it with MediaStore
 * and launches an ACTION_ATTACH_DATA chooser. The wallpaperPending flag links the wallpaper
 * attempt to the receiver, which is registered in onCreate and unregistered in onDestroy.
 * pendingPosition carries the chosen photo across the permission request.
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

/**
 * The activity is also the IntCallback handed to its adapter, so cell taps come back here through
 * onIndex.
 */
public class Photogallery_1599190133_456a4ef945 extends AndromoActivity implements IntCallback {
   protected RecyclerView recyclerView;
   PhotoAdapter adapter;
   protected RecyclerView.LayoutManager layoutManager;
   /**
    * Set to 2 before a storage permission request; onRequestPermissionsResult acts only on case 2.
    */
   int permissionRequestCode;
   /**
    * -1 means not fetched yet; onCreate fills it from GalleryConfig.
    */
   int categoryId = -1;
   /**
    * Grid position saved before asking for permission, so onRequestPermissionsResult knows which
    * photo to use once access is granted.
    */
   private int pendingPosition;
   
   /**
    * True from just before a setStream call until the next wallpaper-changed broadcast or an
    * IOException. The receiver only shows its success toast while this is set, so wallpaper
    * changes made elsewhere show nothing.
    */
   private boolean wallpaperPending = false;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
   private int itemSize = 0;
   private int spanCount = 0;
   /**
    * 1 selects a grid layout in onCreate; 0 or any other value selects a vertical list.
    */
   private int layoutType = 1;
   
   /**
    * Static because the static nested view holder reads them to decide whether a context menu is
    * attached and which items it gets.
    */
   private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
   private static boolean shareEnabled = true;
   private static AndromoActivity.ParentReachability navHelper = new AndromoActivity.ParentReachability();
   
   
   /**
    * Adapter that binds image thumbnails from the assets to the grid.
    */
   public static final class PhotoAdapter extends RecyclerView.Adapter {
   
   
      /**
       * A click reports the adapter position to the listener. A long-press builds a menu whose
       * item ids are adapter positions and whose group ids pick the action (1 wallpaper, 3 share),
       * matching the cases in onContextItemSelected.
       */
      public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
         ImageView thumbnail = null;
         private IntCallback listener;
      
         public PhotoViewHolder(View itemView, int columnWidth, IntCallback listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            // The listener is attached only when at least one action is enabled, so a long-press
            // never opens a menu holding just a header.
            if (wallpaperEnabled || shareEnabled) {
               itemView.setOnCreateContextMenuListener(this);
            }
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            if (this.thumbnail != null) {
               // Makes each thumbnail a square of one column width.
               this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
            }
         }
      
         @Override
         public final void onClick(View v) {
            if (listener != null) {
               // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
               // removed; it is passed on unchanged.
               int position = getAdapterPosition();
               listener.onIndex(position);
            }
         }
      
         @Override
         public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
         
            if (wallpaperEnabled) {
               // The position is stored as the item id because onContextItemSelected reads it back
               // with getItemId.
               menu.add(1,position,0,R.string.photo_context_menu_wallpaper);
            }
         
            if (shareEnabled) {
               menu.add(3,position,0,R.string.photo_context_menu_share);
            }
         }
      }
   
      private final LayoutInflater inflater;
      Resources resources;
      /**
       * Thumbnail file names from the index array; their count is the item count. getPhotoPath
       * reads a separate array with the same positions.
       */
      String[] fileNames;
      int arrayResId = R.array.Photogallery_1599190133_456a4ef945_photo_index_files;
      private IntCallback listener;
      private ImageLoader imageLoader = null;
      private int itemSize;
   
      public PhotoAdapter(Context context, int columnWidth, IntCallback listener) {
         this.inflater = LayoutInflater.from(context);
         this.imageLoader = ImageLoader.getInstance(context);
      
         this.resources = context.getResources();
         this.fileNames = resources.getStringArray(arrayResId);
         this.itemSize = columnWidth;
         this.listener = listener;
      }
   
      @Override
      public final int getItemCount() {
         return fileNames.length;
      }
   
      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
         if (photoHolder != null && photoHolder.thumbnail != null) {
            // The path is relative to the assets root. The tag records which path this view is
            // waiting for.
            String imageUrl = "Photogallery_1599190133_456a4ef945/gallery_3/" + fileNames[position];
            ImageTarget imageTarget = new ImageTarget(photoHolder.thumbnail, imageUrl);
            photoHolder.thumbnail.setTag(imageUrl);
            // A non-null result is shown at once and the tag is cleared. On null, the view and tag
            // are left to imageTarget.
            final BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(imageUrl, imageTarget);
            if (bitmapDrawable != null) {
               photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
               photoHolder.thumbnail.setTag(null);
            }
         }
      }
   
      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Inflated against the parent for its layout params but not attached, since RecyclerView
         // attaches item views itself.
         View itemView = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.index_grid_entry, parent, false);
         return new PhotoViewHolder(itemView, itemSize, listener);
      }
   }


   /**
    * Load an image from the assets and copy it to the device photo gallery.
    *
    * @param wallpaper - if true, the copy is named "wallpaper" with the original extension,
    *                  otherwise it keeps the original file name
    * @return a file uri for the copied file, or null if there is no such photo.
    */
   private Uri copyAssetToGallery(int photoIndex, boolean wallpaper) {
      // Example: the asset "sunset.jpg" with wallpaper true becomes "wallpaper.jpg" in the
      // Pictures subfolder, or "wallpaper1.jpg" if that already exists. An empty entry from
      // getPhotoPath returns null before any file work.
      Uri resultUri = null;
      String imageUrl = getPhotoPath(photoIndex);
      if (imageUrl == "") {
         return resultUri;
      }
      Uri assetUri = Uri.parse(imageUrl);
   
      if (assetUri == null) {
         return resultUri;
      }
      File outFile = null;
      String baseName;
      String extension;
   
      baseName = assetUri.getLastPathSegment();
      // The extension includes the dot and is taken from the last dot, so "a.b.png" gives ".png".
      extension = baseName.substring(baseName.lastIndexOf("."));
   
      if (wallpaper) {
         if (baseName != null && !"".equals(baseName)) {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
         } else {
            baseName = "wallpaper";
            extension = ".jpg";
         }
      } else {
         if (baseName == null || "".equals(baseName)) {
            baseName = "image";
            extension = ".jpg";
         }
      }
   
      File dir;
      // From FROYO on, the public Pictures directory is used; older levels build the same location
      // under external storage by hand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
      } else {
         dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");
      }
   
      if (!dir.exists()) {
         // Creates any missing parent folders before a file name is chosen in the folder.
         dir.mkdirs();
      }
   
      String outfilepath = dir.getAbsolutePath();
      if (outfilepath != null) {
         outfilepath = uniqueFilePath(outfilepath, baseName, extension);
      }
      if (outfilepath != null) {
         resultUri = Uri.parse(outfilepath);
         if (resultUri != null) {
            outFile = new File(resultUri.getPath());
         }
      }
      if (outFile != null) {
         try {
            copyStream(getResources().getAssets().openFd(imageUrl), outFile);
         
            // The media scanner broadcast lets gallery apps index the new copy.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
         } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy is removed when the copy fails.
            outFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
         }
      }
      return resultUri;
   }


   /**
    * Ensures that a media store entry exists for the specified file so that it will be included in
    * ACTION_VIEW type intents.
    *
    * @return the Media store Uri for the file, or null if the file doesn't exist and has no entry
    */
   private static Uri findOrInsertMediaUri(final Context context, final File file) {
      // Looks up the image row whose DATA column equals the absolute path. For example, id 42
      // yields the images content URI with "/42" appended.
      final String absPath = file.getAbsolutePath();
      final Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.Media._ID},
              MediaStore.MediaColumns.DATA + "=? ",
              new String[]{absPath}, null);
      if (c != null && c.moveToFirst()) {
         final int imageID = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
         c.close();
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageID);
      }
      if (c != null) {
         c.close();
      }
      // With no matching row, a row holding only the path is inserted and its URI returned, but
      // only if the file exists on disk.
      if (file.exists()) {
         ContentValues values = new ContentValues();
         values.put(MediaStore.MediaColumns.DATA, absPath);
         return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
         return null;
      }
   }


   /**
    * Build a file:// path in directory "dir" with the base name "baseName" and the file extension "extension"
    * that doesn't exist yet, appending a counter to the base name if needed.
    */
   private static String uniqueFilePath(String dir, String baseName, String extension) {
      int counter = 0;
      File f = new File(dir, baseName + extension);
      while (f.exists()) {
         counter++;
         f = new File(dir, baseName + counter + extension);
      }
      return "file://" + dir + File.separator + f.getName();
   }


   /**
    * Copy the asset 'assetFile' to the File 'outFile'
    */
   private static void copyStream(AssetFileDescriptor assetFile, File outFile) throws IOException {
      InputStream istream = null;
      OutputStream ostream = null;
      try {
         // Copies in 8 KB chunks. read returns -1 at the end, and only count bytes are written
         // because the last read may fill the buffer only partly.
         byte[] buffer = new byte[8192];
         istream = new BufferedInputStream(assetFile.createInputStream());
         ostream = new BufferedOutputStream(new FileOutputStream(outFile));
         int count;
         while ((count = istream.read(buffer)) != -1) {
            ostream.write(buffer, 0, count);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         // Closing the buffered output flushes any remaining bytes, so an IOException here is
         // rethrown just like a copy error, and the caller then deletes the file.
         try {
            if (istream != null) {
               istream.close();
            }
            if (ostream != null) {
               ostream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }


   /**
    * An empty entry in the photo array marks a position with no photo; "" is returned and callers
    * skip the action.
    */
   private String getPhotoPath(int photoIndex) {
      String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1599190133_456a4ef945_photo_files);
      if (!"".equals(photoFiles[photoIndex])) {
         return "Photogallery_1599190133_456a4ef945/gallery_3/" + photoFiles[photoIndex];
      } else {
         return "";
      }
   }
   
   /**
    * Below GINGERBREAD, unless WallpaperCompat asks for the chooser, the asset is streamed
    * directly into WallpaperManager. Every other case goes through setWallpaperViaChooser. The
    * flag is raised before setStream so the resulting broadcast finds it set.
    */
   private void setAsWallpaper(int photoIndex) {
      if (wallpaperEnabled) {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useSetAsChooser()) {
            String imageUrl = getPhotoPath(photoIndex);
            if (imageUrl != "") {
               try {
                  wallpaperPending = true;
                  InputStream is = getResources().getAssets().open(imageUrl);
                  try {
                     WallpaperManager.getInstance(this).setStream(is);
                  } finally {
                     is.close();
                  }
                  getActivityTitleForAnalytics();
               
               } catch (IOException e) {
                  wallpaperPending = false;
                  Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                  toast.show();
               }
            }
         } else {
            setWallpaperViaChooser(photoIndex);
         }
      }
   }


   /**
    * Copies the asset into Pictures, gets a MediaStore URI for the copy and offers it to any app
    * that handles ACTION_ATTACH_DATA. If no app can take it, WallpaperCompat's fallback is shown
    * when it has one. Otherwise the asset is streamed into WallpaperManager, as in setAsWallpaper.
    */
   private void setWallpaperViaChooser(int photoIndex) {
      if (wallpaperEnabled) {
         String assetPath = getPhotoPath(photoIndex);
         if (assetPath != "") {
            // The second argument is wallpaperEnabled, which is true inside this branch, so the
            // copy is named "wallpaper" plus the original extension.
            Uri stagedFileUri = copyAssetToGallery(photoIndex, wallpaperEnabled);
            File stagedFile = new File(stagedFileUri.getPath());
            Uri mediaUri = findOrInsertMediaUri(this, stagedFile);
         
            Intent setAsIntent = null;
            if (mediaUri != null) {
               setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
               setAsIntent.setDataAndType(mediaUri, "image/*");
               setAsIntent.putExtra("mimeType", "image/*");
               // Grants the receiving app access to the MediaStore URI it is handed.
               setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
               Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
            
               chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
               getActivityTitleForAnalytics();
            
               try {
                  startActivity(chooser);
               } catch (ActivityNotFoundException e) {
                  if (WallpaperCompat.hasFallback()) {
                     WallpaperCompat.showFallback(this);
                  } else {
                     try {
                        if (assetPath != "") {
                           try {
                              wallpaperPending = true;
                              InputStream is = getResources().getAssets().open(assetPath);
                              try {
                                 WallpaperManager.getInstance(this).setStream(is);
                              } finally {
                                 is.close();
                              }
                              getActivityTitleForAnalytics();
                           
                           } catch (IOException ioe) {
                              wallpaperPending = false;
                              Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                              toast.show();
                           }
                        }
                     } catch (NullPointerException npe) {
                     
                     }
                  }
               }
            }
         }
      }
   }


   /**
    * The success toast is shown only when wallpaperPending is set. Showing it clears the flag, so
    * several broadcasts after one attempt give a single toast.
    */
   final class WallpaperChangeReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         if (wallpaperPending) {
            Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
            toast.show();
            wallpaperPending = false;
         }
      }
   }


   /**
    * Looks up the detail activity by name at runtime; if the class is missing, the tap does
    * nothing. CLEAR_TOP closes activities above an existing instance of it in the task, and the
    * tapped position travels as "index_position".
    */
   @Override
   public final void onIndex(int position) {
      Class contentClass;
   
      try {
         contentClass = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599190133_456a4ef945_Content");
      } catch (ClassNotFoundException e) {
         
         return;
      }
      Intent intent = new Intent(this, contentClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.launch(this, intent);
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Photogallery_1599190133_456a4ef945_activity_title);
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
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      // navHelper is static, so one helper serves every instance of this activity.
      return navHelper.isReachable(this, "material");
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
      // The item id is the adapter position set in onCreateContextMenu. NO_POSITION and unknown
      // groups fall through to the base class.
      final int position = item.getItemId();
      DialogInterface.OnClickListener requestPermission = null;
      if (position != RecyclerView.NO_POSITION) {
         switch(item.getGroupId()) {
            case 1:
               if (wallpaperEnabled) {
                  // The request code and position are stored first because the dialog callback and
                  // onRequestPermissionsResult both run later and read them.
                  permissionRequestCode = 2;
                  pendingPosition = position;
                  final String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                  final String rationale = getString(R.string.file_save_permission_request);
                  int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
                  // Without the permission, a rationale dialog comes first when the system asks
                  // for one, and the request is made only on OK; Cancel does nothing. Otherwise
                  // the request is made at once. With the permission, the wallpaper is set now.
                  if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                     boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                     if (showRationale) {
                        requestPermission = new DialogInterface.OnClickListener() {
                           @Override
                           public final void onClick(DialogInterface dialog, int which) {
                              switch (which) {
                                 case DialogInterface.BUTTON_POSITIVE :
                                    ActivityCompat.requestPermissions(Photogallery_1599190133_456a4ef945.this,
                                            new String[]{permission},
                                            permissionRequestCode);
                                    break;
                                 case DialogInterface.BUTTON_NEGATIVE :
                                 default :
                                    break;
                              }
                           }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(rationale)
                                .setPositiveButton(android.R.string.ok, requestPermission)
                                .setNegativeButton(android.R.string.cancel, requestPermission)
                                .create()
                                .show();
                     } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
                     }
                  } else {
                     setAsWallpaper(position);
                  }
               }
               return true;
            case 2:
               return true;
            case 3:
               if (shareEnabled) {
                  Intent shareIntent = null;
                  if (shareEnabled) {
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType("image/jpeg");
                     Uri fileUri;
                     String photoPath = getPhotoPath(position);
                     if (photoPath != "") {
                        // Shares through a content URI under the app's provider authority with the
                        // asset path appended, so no copy is written and no storage permission is
                        // checked.
                        fileUri = Uri.parse("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/" + photoPath);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                     } else {
                        shareIntent = null;
                     }
                  }
                  if (shareIntent != null) {
                     startActivity(shareIntent);
                  }
               }
               return true;
         }
      }
      return super.onContextItemSelected(item);
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   
      // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
      // the activity.
      IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      registerReceiver(wallpaperReceiver, wallpaperChangeFilter);
   
      if (categoryId == -1) {
         categoryId = GalleryConfig.getCategoryId(this);
      }
   
      setToolbarTitle(R.string.Photogallery_1599190133_456a4ef945_activity_title);
      recyclerView = findViewById(R.id.recycler);
      if (recyclerView != null) {
         Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         // Example: on a 1080x1920 display, min(360,640)=360, spanCount=3, 3<3.0 is false, so
         // itemSize=360. On 1920x1080, itemSize starts at 360, spanCount=5, 5<5.33 bumps it to 6,
         // and itemSize becomes 320. Rounding the column count up keeps cells no wider than a
         // third of the shorter side.
         itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
         spanCount = display.getWidth() / itemSize;
         if (spanCount < display.getWidth()/(1.0d * itemSize)) {
            spanCount++;
         }
         itemSize = display.getWidth() / spanCount; // adjust item size to have integer number of columns
         recyclerView.setHasFixedSize(true);
      
         switch (layoutType) {
            case 1 :
               layoutManager = new GridLayoutManager(this, spanCount);
               break;
            case 0 :
            default :
               layoutManager = new LinearLayoutManager(this);
               break;
         }
         recyclerView.setLayoutManager(layoutManager);
      
         adapter = new PhotoAdapter(this, itemSize, this);
         if (layoutType == 1) {
            int spacing = 4; // dip
            // The 4-dip gap between cells is added only in grid layout.
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
         }
         recyclerView.setAdapter(adapter);
      }
      AdLoader.loadAd(this,findViewById(R.id.contentAdLayout));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      // Repeats the ad load into the same container used in onCreate.
      AdLoader.loadAd(this,findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      return super.onOptionsItemSelected(menuItem);
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 2 :
            // Empty results, which come back when the request is interrupted, and denials both
            // leave the wallpaper unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setAsWallpaper(pendingPosition);
            }
      
            break;
         default :
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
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
      // Supplies the layout in which onCreate looks up R.id.recycler and R.id.contentAdLayout.
      setContentView(R.layout.photo_index_main);
   }
}
