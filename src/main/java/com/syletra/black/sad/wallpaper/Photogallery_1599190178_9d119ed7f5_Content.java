/*
 * Shows one gallery's photos in a pager of fragments, one page per entry of the photo_files string
 * array, and lets the user toggle captions, share the current photo, or set it as wallpaper. A
 * wallpaper request first passes a storage-permission check under request code 2. It then either
 * streams the asset straight into WallpaperManager, or copies it to public Pictures and hands its
 * media Uri to the "set as" chooser. The captionsVisible flag is shared by the menu toggle, the
 * page-change callbacks, saved state and the adapter's getItem, so every page follows one setting.
 * A receiver registered in onCreate and unregistered in onDestroy shows the success toast only
 * while setWallpaperStream has wallpaperPending set.
 */
package com.syletra.black.sad.wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syletra.black.sad.wallpaper.ads.AdPlacement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo screen of gallery 6: swipes through the photos under
 * assets/Photogallery_1599190178_9d119ed7f5/gallery_5/, starting at the "index_position" extra.
 * Captions can be toggled, and the current photo can be set as wallpaper or shared.
 */
public class Photogallery_1599190178_9d119ed7f5_Content
  extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Shared by all instances; isReachable looks only at the length of this screen's parent class
   * names array.
   */
  private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();
  /**
   * adapter and pager are assigned in onCreate, and every method that touches them relies on that
   * having run.
   */
  PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  /**
   * Read later by the rationale dialog's listener, so requestWallpaperPermission sets it before
   * the dialog can be answered.
   */
  private int pendingRequestCode;
  /**
   * FeatureFlags.isWallpaperDisabled returns false, so this starts true.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Only a starting value: onCreate replaces it with the saved state or captionsEnabled.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Set by setWallpaperStream and consumed by WallpaperSetReceiver, which toasts once and clears
   * it.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Assigned in onCreate and handed to each page fragment from getItem.
   */
  private ImageLoader imageLoader = null;

  /**
   * Copies the photo into the public Pictures folder "Black Sad Wallpaper", as "wallpaper" plus
   * the asset's extension when asWallpaper, with a number added when that name is taken.
   */
  private Uri saveWallpaperToStorage(int position, boolean asWallpaper)
  {
    String assetPath = getAssetPath(position);
    if (assetPath == "") {
      return null;
    }
    String name = Uri.parse(assetPath).getLastPathSegment();
    // The extension keeps its dot: for the asset ".../gallery_5/a.jpg" the name is "a.jpg" and the
    // extension ".jpg".
    String extension = name.substring(name.lastIndexOf("."));
    if (asWallpaper) {
      // With asWallpaper the saved copy is named "wallpaper.jpg" in that example, whatever the
      // asset's own name.
      name = "wallpaper";
    }
    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
    if (!directory.exists()) {
      // mkdirs also creates any missing parent folders.
      directory.mkdirs();
    }
    Uri fileUri = Uri.parse(Photogallery_1599190178_9d119ed7f5.uniqueFileUri(directory.getAbsolutePath(), name, extension));
    try
    {
      Photogallery_1599190178_9d119ed7f5.copyAssetToFile(getResources().getAssets().openFd(assetPath), new File(fileUri.getPath()));
      // Asks the media scanner to index the new copy so it appears in the device's media store.
      sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Removes any partial copy so no broken file is left in Pictures.
      new File(fileUri.getPath()).delete();
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
    return fileUri;
  }

  /**
   * Returns "" for a position outside the photo_files array. Callers test for "" before use.
   */
  private String getAssetPath(int position)
  {
    // Empty entries in the array count as missing photos. With files {"a.jpg", ""}, position 0
    // gives "Photogallery_1599190178_9d119ed7f5/gallery_5/a.jpg", while positions 1, 2 and -1 give
    // "".
    String[] files = getResources().getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_files);
    if ((position >= 0) && (position < files.length) && !"".equals(files[position])) {
      return "Photogallery_1599190178_9d119ed7f5" + "/" + "gallery_5" + "/" + files[position];
    }
    return "";
  }

  /**
   * Request code 2 must equal the one checked in onRequestPermissionsResult. In the rationale
   * dialog only the positive button requests the permission.
   */
  private void requestWallpaperPermission()
  {
    // Stored in the field so the dialog listener, which runs later, requests with the same code.
    pendingRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
    {
      // Already granted: go straight on with the page shown now, with no dialog.
      setWallpaperFromAsset(pager.getCurrentItem());
      return;
    }
    // True after an earlier denial, so the app explains itself before asking again.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
    {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          if (which == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(Photogallery_1599190178_9d119ed7f5_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
          }
        }
      };
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      return;
    }
    // First request, or no rationale is wanted: the system dialog opens directly and its answer
    // arrives in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
  }

  /**
   * Below API 9, unless the chooser is used, the asset is streamed straight into
   * WallpaperManager. Newer devices go through the "set as" chooser.
   */
  private void setWallpaperFromAsset(int position)
  {
    if (!wallpaperEnabled) {
      return;
    }
    // useSetAsChooser is true from API 9, so its negation always holds below API 9 and direct
    // streaming happens only on those devices.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperCompat.useSetAsChooser())) {
      setWallpaperStream(getAssetPath(position));
      return;
    }
    openSetAsChooser(position);
  }

  /**
   * The flag is set before setStream so the WALLPAPER_CHANGED broadcast shows the success toast.
   * It is cleared on failure so a later unrelated change shows no toast.
   */
  private void setWallpaperStream(String assetPath)
  {
    if (assetPath == "") {
      return;
    }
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
        // The finally block closes the stream whether or not setStream throws.
        stream.close();
      }
      getActivityTitleForAnalytics();
    }
    catch (IOException e)
    {
      wallpaperPending = false;
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Copies the photo to public storage, looks up its media-store Uri and offers it through an
   * ACTION_ATTACH_DATA chooser. When no activity can handle that intent, it falls back to
   * streaming the asset directly.
   */
  private void openSetAsChooser(int position)
  {
    String assetPath = getAssetPath(position);
    if (assetPath == "") {
      return;
    }
    // wallpaperEnabled is passed as asWallpaper, so while wallpaper is on the copy is named
    // "wallpaper" plus the extension.
    Uri savedUri = saveWallpaperToStorage(position, wallpaperEnabled);
    Uri mediaUri = Photogallery_1599190178_9d119ed7f5.findOrInsertMediaUri(this, new File(savedUri.getPath()));
    // With no media Uri nothing is offered and no message is shown.
    if (mediaUri == null) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.setDataAndType(mediaUri, "image/*");
    intent.putExtra("mimeType", "image/*");
    // Lets the app the user picks read and write the shared Uri.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    // NEW_TASK starts the chooser in a task of its own.
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getActivityTitleForAnalytics();
    try
    {
      startActivity(chooser);
    }
    catch (ActivityNotFoundException e)
    {
      // hasFallback returns false, so a missing handler always leads to setWallpaperStream on the
      // original asset.
      if (WallpaperCompat.hasFallback()) {
        WallpaperCompat.showFallback(this);
      } else {
        setWallpaperStream(assetPath);
      }
    }
  }

  /**
   * Copies the asset into the app's files directory as "<current millis><extension>" and shares
   * it through the FileProvider with a read grant. Any failure returns null.
   */
  private Intent createShareChooser(int position)
  {
    String assetPath = getAssetPath(position);
    if ((!shareEnabled) || (assetPath == "")) {
      return null;
    }
    // The name uses the time in milliseconds plus the asset's extension; at 1000 ms ".../a.jpg"
    // becomes files/1000.jpg. Each share therefore writes a new file instead of overwriting the
    // last one.
    File file = new File(getFilesDir(), System.currentTimeMillis() + assetPath.substring(assetPath.lastIndexOf(".")));
    try
    {
      Photogallery_1599190178_9d119ed7f5.copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The authority, package name plus ".provider", must match the FileProvider declared for the
      // app, or getUriForFile throws and the catch returns null.
      shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
      return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Positions outside the pager are ignored, so position + 1 on the last page is harmless.
   */
  private void setFragmentCaptions(int position, boolean visible, boolean animate)
  {
    // instantiateItem returns the pager's existing fragment for that position, or builds one
    // through getItem, and records it in adapter.fragments.
    if ((position >= 0) && (position < adapter.getCount())) {
      ((PhotoViewerFragment)adapter.instantiateItem(pager, position)).setCaptionsVisible(visible, animate);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  /**
   * During a swipe, position is the left page and position + 1 the page coming in. Both get the
   * current setting without animation, so the page sliding in already matches.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    setFragmentCaptions(position, captionsVisible, false);
    setFragmentCaptions(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position)
  {
    // The page view held by the pager belongs to the page being left, so it is cleared.
    pager.activeView = null;
    setFragmentCaptions(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Photogallery_1599190178_9d119ed7f5_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps each unpinned style for its pinned twin. The base method returns UnpinnedNoImage, so
   * this returns PinnedNoImage, and any other style passes through unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  /**
   * Up navigation loads its first entry with Class.forName, and an empty array hides the up arrow.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    // The up arrow shows only when activity_000_classes has at least one entry.
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    // super.onCreate applies the detail style, sets photo_main and installs the toolbar, so the
    // title and the findViewById calls below rely on it running first.
    super.onCreate(bundle);
    setToolbarTitle(R.string.Photogallery_1599190178_9d119ed7f5_activity_title);
    // "CaptionState" is also the key of onSaveInstanceState; a missing key shows the captions.
    captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsEnabled;
    imageLoader = ImageLoader.getInstance(this);
    // Paired with the unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts a 16 dp gap between pages to pixels, for example 32 px at density 2.0.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    // The adapter is attached before setCurrentItem so the start position can be reached; false
    // jumps there without scrolling.
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);
    // A missing extra or -1 keeps the first page.
    int position = getIntent().getIntExtra("index_position", -1);
    if (position != -1) {
      pager.setCurrentItem(position, false);
    }
    // Fills the contentAdLayout slot; onDelayedAdLoad asks again for the same slot.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    if (bundle != null) {
      // Runs after onCreate and reads the same key, so a restored screen keeps its saved caption
      // setting; a missing key shows captions.
      captionsVisible = bundle.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // Written after super so it sits in the same bundle that onCreate and onRestoreInstanceState
    // read back.
    bundle.putBoolean("CaptionState", captionsVisible);
  }

  /**
   * Group 1 is wallpaper and group 3 is share, as handled in onContextItemSelected.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // The group id, not the item id (0 for every item), is what onContextItemSelected switches
      // on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = pager.getCurrentItem();
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId())
    {
    case 1:
      if (wallpaperEnabled) {
        // requestWallpaperPermission reads the pager's current item itself, so position is not
        // passed on.
        requestWallpaperPermission();
      }
      return true;
    case 2:
      return true;
    case 3:
      Intent chooser = createShareChooser(position);
      if (chooser != null) {
        startActivity(chooser);
      }
      return true;
    default:
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (!captionsEnabled) {
      // Each flag removes its inflated item when the feature is off.
      menu.removeItem(R.id.captions);
    }
    if (!wallpaperEnabled) {
      menu.removeItem(R.id.set_as_wallpaper);
    }
    if (shareEnabled)
    {
      // The share item is added in code rather than inflated, and always sits on the action bar
      // with its icon.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      shareItem.setIcon(R.drawable.ic_share_black_24dp);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == R.id.captions)
    {
      // The current page fades; other live pages switch at once, and pages created later read
      // captionsVisible in getItem.
      captionsVisible = !captionsVisible;
      int current = pager.getCurrentItem();
      setFragmentCaptions(current, captionsVisible, true);
      for (Map.Entry<Integer, WeakReference<Fragment>> entry : adapter.fragments.entrySet())
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)entry.getValue().get();
        // The current page is skipped because it was already animated above. Null references are
        // pages the system has already freed.
        if ((entry.getKey() != current) && (fragment != null)) {
          fragment.setCaptionsVisible(captionsVisible, false);
        }
      }
      return true;
    }
    if (id == R.id.set_as_wallpaper)
    {
      requestWallpaperPermission();
      return true;
    }
    if (id == R.id.share)
    {
      Intent chooser = createShareChooser(pager.getCurrentItem());
      if (chooser != null) {
        startActivity(chooser);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // 2 is the code used by requestWallpaperPermission; any other code goes to the superclass.
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // A denial or an empty result, as on a cancelled request, does nothing.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      // Uses the page shown when the answer arrives, which may differ from the one shown when
      // permission was asked.
      setWallpaperFromAsset(pager.getCurrentItem());
    }
  }

  /**
   * Keeps a weak reference per position, so the caption toggle reaches live pages without
   * keeping the ones the state adapter dropped.
   */
  public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
  {
    /**
     * Keyed by page position; instantiateItem adds entries and destroyItem removes them.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager manager)
    {
      super(manager);
    }

    @Override
    public int getCount()
    {
      // Read from resources on every call; getItem reads the same array, so the count and the file
      // indexes agree.
      return getResources().getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_files).length;
    }

    /**
     * The files, titles and captions arrays are indexed by the same position.
     */
    @Override
    public Fragment getItem(int position)
    {
      Resources resources = getResources();
      String[] files = resources.getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_files);
      String[] titles = resources.getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_titles);
      String[] captions = resources.getStringArray(R.array.Photogallery_1599190178_9d119ed7f5_photo_captions);
      // Each new page takes the caption setting in force when it is created, together with the
      // shared imageLoader.
      return PhotoViewerFragment.newInstance("Photogallery_1599190178_9d119ed7f5" + "/" + "gallery_5" + "/" + files[position], titles[position], captions[position], captionsVisible, imageLoader);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      Object fragment = super.instantiateItem(container, position);
      // A position seen again replaces its old reference.
      fragments.put(position, new WeakReference<Fragment>((Fragment)fragment));
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Drops the entry so the caption toggle no longer reaches that page.
      fragments.remove(position);
    }
  }

  /**
   * Reads and clears the outer screen's wallpaperPending. While it is set, any WALLPAPER_CHANGED
   * broadcast the receiver gets brings the toast.
   */
  final class WallpaperSetReceiver
    extends BroadcastReceiver
  {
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
