/*
 * Shows a grid of bundled asset images and lets the user open one, set it as wallpaper or share
 * it. onCreate sizes square thumbnails from the display and hands them to PhotoAdapter, whose view
 * holders forward taps to onIndex and build a context menu whose item id is the adapter position.
 * onContextItemSelected sends group 1 through a storage-permission check to setWallpaperFromAsset
 * and group 3 to a share chooser. A wallpaper is either streamed straight into WallpaperManager or
 * copied to public Pictures storage, registered in MediaStore and offered through an ATTACH_DATA
 * chooser. wallpaperPending is set before a direct set and cleared by WallpaperSetReceiver on the
 * system's wallpaper-changed broadcast, which shows a success toast.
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

public class Photogallery_1599190178_9d119ed7f5
  extends AndromoActivity
  implements IntCallback
{
  /**
   * Static so the nested view holder can read it; gates the wallpaper menu item and both wallpaper
   * paths.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private static boolean shareEnabled = true;
  /**
   * Shared by every instance; only isParentReachable uses it.
   */
  private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();
  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Request code passed by the rationale dialog; set to 2 before asking, the value
   * onRequestPermissionsResult handles.
   */
  int pendingRequestCode;
  /**
   * Keeps the chosen position across the asynchronous permission request so the grant callback
   * sets the same image.
   */
  private int selectedPosition;
  /**
   * -1 means not yet set; onCreate fills it once.
   */
  int categoryId = -1;
  private int lastIndex = -1;
  /**
   * True between a direct WallpaperManager.setStream and the next wallpaper-changed broadcast;
   * cleared on failure so no success toast follows.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 0 gives a list, 1 a grid with spacing decoration, anything else a list.
   */
  private int layoutMode = 1;
  
  private Uri saveWallpaperToStorage(int position, boolean asWallpaper)
  {
    String assetPath = getAssetPath(position);
    File file = null;
    if (assetPath != "")
    {
      Uri uri = Uri.parse(assetPath);
      if (uri != null)
      {
        String name = uri.getLastPathSegment();
        // The extension includes the dot and starts at the last one, so "a.b.jpg" gives ".jpg".
        String extension = name.substring(name.lastIndexOf("."));
        if (asWallpaper)
        {
          if ((name != null) && (!"".equals(name)))
          {
            extension = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          }
          else
          {
            name = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((name == null) || ("".equals(name)))
        {
          name = "image";
          extension = ".jpg";
        }
        File directory;
        // From API 8 the platform supplies the public Pictures folder; older builds assemble the
        // same path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");
        }
        if (!directory.exists()) {
          // mkdirs also creates any missing parent folders.
          directory.mkdirs();
        }
        String path = directory.getAbsolutePath();
        if (path != null) {
          path = uniqueFileUri(path, name, extension);
        }
        Uri fileUri;
        if (path != null)
        {
          fileUri = Uri.parse(path);
          if (fileUri != null) {
            file = new File(fileUri.getPath());
          }
        }
        else
        {
          fileUri = null;
        }
        if (file != null) {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
            // The scan broadcast makes the new file visible to gallery apps and MediaStore.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return fileUri;
      }
    }
    return null;
  }
  
  /**
   * Looks for a MediaStore image row whose _data column equals the file's absolute path and
   * returns its content Uri; if none exists and the file is on disk, inserts a row holding only
   * _data and returns the insert result, otherwise null. The cursor is closed on both the found
   * and not-found paths.
   */
  static Uri findOrInsertMediaUri(Context context, File file)
  {
    String absolutePath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      // A row with id 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", absolutePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }
  
  static String uniqueFileUri(String directory, String name, String extension)
  {
    String fileName = name + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    while (file.exists())
    {
      counter += 1;
      fileName = name + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Streams the asset into the file in 8 KB chunks. Any IOException is printed and rethrown; the
   * finally block closes input before output, and because closing the buffered output flushes its
   * last bytes, errors on close are rethrown too.
   */
  static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      for (;;)
      {
        int read = input.read(buffer);
        // -1 marks end of stream; a zero-byte read simply loops again.
        if (read == -1) {
          break;
        }
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Turns a list position into an asset path under the gallery_5 folder, e.g. entry "x.jpg"
   * becomes "Photogallery_1599190178_9d119ed7f5/gallery_5/x.jpg". A blank entry yields "", which
   * callers treat as no image. position must lie within the photo_files array.
   */
  private String getAssetPath(int position)
  {
    String[] files = getResources().getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_files);
    if (!"".equals(files[position])) {
      return "Photogallery_1599190178_9d119ed7f5" + "/" + "gallery_5" + "/" + files[position];
    }
    return "";
  }
  
  /**
   * Below API 9, unless WallpaperCompat.useSetAsChooser() returns true, the wallpaper is set
   * directly; every other case goes through openSetAsChooser.
   */
  private void setWallpaperFromAsset(int position)
  {
    if (!wallpaperEnabled) {
      return;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useSetAsChooser())
    {
      // Older devices set the wallpaper directly from the asset
      String assetPath = getAssetPath(position);
      if (assetPath != "") {
        try
        {
          // Set before setStream so the broadcast triggered by the change finds it true and shows
          // the success toast.
          wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(assetPath);
          try
          {
            WallpaperManager.getInstance(this).setStream(stream);
          }
          finally
          {
            // The asset stream is closed whether or not setStream throws.
            stream.close();
          }
          getActivityTitleForAnalytics();
          return;
        }
        catch (IOException e)
        {
          // Cleared so a later wallpaper change does not report this failed attempt as a success.
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
      }
      return;
    }
    openSetAsChooser(position);
  }
  
  /**
   * Saves a copy of the asset, resolves its MediaStore Uri and opens an ATTACH_DATA ("set as")
   * chooser. wallpaperEnabled is passed as asWallpaper and is true past the guard, so the copy is
   * named "wallpaper". If no app can take the intent, WallpaperCompat's fallback is shown when it
   * reports one; otherwise the asset is set directly, as on older devices.
   */
  private void openSetAsChooser(int position)
  {
    if (!wallpaperEnabled) {
      return;
    }
    String assetPath = getAssetPath(position);
    if (assetPath != "")
    {
      Uri savedUri = saveWallpaperToStorage(position, wallpaperEnabled);
      Uri mediaUri = findOrInsertMediaUri(this, new File(savedUri.getPath()));
      if (mediaUri != null)
      {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Lets the chosen app open the MediaStore URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // The chooser is started as a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try
        {
          startActivity(chooser);
          return;
        }
        catch (ActivityNotFoundException e)
        {
          if (WallpaperCompat.hasFallback())
          {
            WallpaperCompat.showFallback(this);
            return;
          }
          // No app handles "set as": apply the wallpaper directly
          try
          {
            if (assetPath != "") {
              try
              {
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(assetPath);
                try
                {
                  WallpaperManager.getInstance(this).setStream(stream);
                }
                finally
                {
                  stream.close();
                }
                getActivityTitleForAnalytics();
                return;
              }
              catch (IOException e1)
              {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
              }
            }
            return;
          }
          catch (NullPointerException e1)
          {
            return;
          }
        }
      }
    }
  }
  
  /**
   * Opens the detail screen for the tapped position, passing it as the "index_position" extra. The
   * screen's class is looked up by name at run time; if it cannot be found the tap does nothing.
   */
  @Override
  public final void onIndex(int position)
  {
    try
    {
      Class contentClass = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599190178_9d119ed7f5_Content");
      Intent intent = new Intent(this, contentClass);
      // A detail screen already on the stack is reused instead of stacked again.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.launch(this, intent);
    }
    catch (ClassNotFoundException e) {}
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Photogallery_1599190178_9d119ed7f5_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    return navigationHelper.isReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * The menu item id carries the adapter position and the group id the action, as set in
   * onCreateContextMenu: 1 sets a wallpaper, 3 shares, 2 is consumed with no effect, and other
   * groups go to the superclass. An id of NO_POSITION also goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = item.getItemId();
    if (position != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
      case 1: 
        if (wallpaperEnabled)
        {
          // Stored so the rationale dialog requests with the code that onRequestPermissionsResult
          // handles.
          pendingRequestCode = 2;
          selectedPosition = position;
          if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
          {
            // The system reports a rationale is due when the user has declined before; the request
            // is then made only if they press OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
              String message = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
              {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                  // Any other button leaves the permission unrequested.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(Photogallery_1599190178_9d119ed7f5.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                  }
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
              // Returns true at once; the wallpaper is set later from onRequestPermissionsResult
              // once permission is granted.
              break;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            break;
          }
          // Permission is already held, so the wallpaper is set immediately.
          setWallpaperFromAsset(selectedPosition);
        }
        break;
      case 2: 
        break;
      case 3: 
        if (shareEnabled)
        {
          Intent chooser;
          if (shareEnabled)
          {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            // The MIME type is fixed to JPEG whatever the asset's extension.
            shareIntent.setType("image/jpeg");
            String assetPath = getAssetPath(position);
            if (assetPath != "")
            {
              // The asset path is appended to the app's FileAssetProvider authority, so no copy is
              // written to storage for sharing.
              shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/".concat(String.valueOf(assetPath))));
              chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            else
            {
              chooser = null;
            }
          }
          else
          {
            chooser = null;
          }
          if (chooser != null) {
            startActivity(chooser);
          }
        }
        break;
      default: 
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  /**
   * Registers the wallpaper-changed receiver, which onDestroy unregisters, then builds the
   * thumbnail grid if the layout has a recycler.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(wallpaperReceiver, filter);
    if (categoryId == -1) {
      categoryId = GalleryConfig.getCategoryId(this);
    }
    setToolbarTitle(R.string.Photogallery_1599190178_9d119ed7f5_activity_title);
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
      // On a 1080x1920 display this is min(360, 640) = 360, giving 1080 / 360 = 3 columns and no
      // extra one; on 1000x1500 it is 333, 1000 / 333 = 3 is below 3.003, so 4 columns of 250.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = (display.getWidth() / thumbnailSize);
      // Add a column when the width does not divide evenly into thumbnails
      if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
        columnCount += 1;
      }
      // Recomputed from the final column count so the columns span the display width, less any
      // integer remainder.
      thumbnailSize = (display.getWidth() / columnCount);
      recyclerView.setHasFixedSize(true);
      switch (layoutMode)
      {
      case 0: 
        layoutManager = new LinearLayoutManager(this);
        break;
      case 1: 
        layoutManager = new GridLayoutManager(this, columnCount);
        break;
      default: 
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      recyclerView.setLayoutManager(layoutManager);
      // The activity is passed as the IntCallback so thumbnail taps reach onIndex.
      adapter = new PhotoAdapter(this, thumbnailSize, this);
      if (layoutMode == 1) {
        // Spacing is added only in grid mode.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);
    }
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  /**
   * Unregisters the receiver registered in onCreate; each instance registers and removes its own.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  /**
   * Resumes the wallpaper set that onContextItemSelected deferred for selectedPosition; other
   * request codes go to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // Index 0 is the only permission requested. A denial or an empty result, as on a cancelled
    // request, does nothing.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      setWallpaperFromAsset(selectedPosition);
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
  
  /**
   * Supplies the photo_index_main layout; if it has no recycler view, onCreate skips building the
   * grid.
   */
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }
  
  /**
   * Reads the photo_index_files array once in its constructor; its length is the item count.
   * Positions from this list are later handed to getAssetPath, which reads photo_files, so both
   * arrays are indexed by the same position.
   */
  public static final class PhotoAdapter
    extends RecyclerView.Adapter
  {
    private ImageLoader imageLoader = null;
    int photoListResId = R.array.Photogallery_1599190178_9d119ed7f5_photo_index_files;
    private final LayoutInflater inflater;
    Resources resources;
    String[] photoFiles;
    private int thumbnailSize;
    private IntCallback listener;
    
    public PhotoAdapter(Context context, int size, IntCallback callback)
    {
      inflater = LayoutInflater.from(context);
      imageLoader = ImageLoader.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoListResId);
      thumbnailSize = size;
      listener = callback;
    }
    
    @Override
    public final int getItemCount()
    {
      return photoFiles.length;
    }
    
    /**
     * The tag holds the requested path while a load is pending; when the loader returns a drawable
     * at once it is shown immediately and the tag cleared, otherwise the ImageTarget receives it.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
      if ((viewHolder != null) && (viewHolder.thumbnail != null))
      {
        String path = "Photogallery_1599190178_9d119ed7f5" + "/" + "gallery_5" + "/" + photoFiles[position];
        ImageTarget target = new ImageTarget(viewHolder.thumbnail, path);
        viewHolder.thumbnail.setTag(path);
        BitmapDrawable drawable = imageLoader.loadDrawable(path, target);
        if (drawable != null)
        {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // Each cell is an index_grid_entry whose thumbnail the holder sizes to a thumbnailSize
      // square.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view, thumbnailSize, listener);
    }
    
    /**
     * Forwards clicks to the IntCallback and, when wallpaper or share is enabled, builds the
     * long-press context menu for its position.
     */
    public static final class PhotoViewHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;
      private IntCallback clickListener;
      
      public PhotoViewHolder(View view, int size, IntCallback callback)
      {
        super(view);
        clickListener = callback;
        view.setOnClickListener(this);
        if ((Photogallery_1599190178_9d119ed7f5.wallpaperEnabled) || (Photogallery_1599190178_9d119ed7f5.shareEnabled)) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
      }
      
      @Override
      public final void onClick(View view)
      {
        if (clickListener != null)
        {
          // getAdapterPosition is read at click time, so it reflects the holder's current place in
          // the list.
          int position = getAdapterPosition();
          clickListener.onIndex(position);
        }
      }
      
      /**
       * Each item's group id names the action and its item id is the position, both read back by
       * onContextItemSelected.
       */
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
      {
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Photogallery_1599190178_9d119ed7f5.wallpaperEnabled) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (Photogallery_1599190178_9d119ed7f5.shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
  
  /**
   * An inner class, so it reads and clears the activity's wallpaperPending; the success toast
   * appears only after a direct set started by this activity, and only once per set.
   */
  final class WallpaperSetReceiver
    extends BroadcastReceiver
  {
    private WallpaperSetReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
