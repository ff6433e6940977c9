/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * built from three parallel resource arrays of file names, titles and captions. From the options
 * and context menus the user can toggle captions on every live page, share the current photo, or
 * set it as wallpaper. Sharing copies the asset into private storage and hands it out through a
 * FileProvider content Uri. Setting a wallpaper first checks the storage permission, then either
 * streams the asset straight to WallpaperManager or saves a copy under Pictures, resolves its
 * MediaStore Uri and opens a "Set as" chooser. The captionsVisible flag is shared by the pager
 * callbacks and menus and survives recreation under "CaptionState", while wallpaperPending links
 * the wallpaper code to the receiver registered in onCreate and unregistered in onDestroy.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1599189271_45cd85d8fa_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper serves every instance of this activity; it is read only by
	 * isParentReachable.
	 */
	private static ParentReachability navigationHelper =  new ParentReachability();

	/**
	 * Shows the success toast only when this activity asked for the change. wallpaperPending is
	 * set just before setStream and cleared here, so wallpaper changes made elsewhere stay silent.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		private WallpaperChangedReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds pages on demand from the resource arrays and records a weak reference per position,
	 * so the activity can reach live pages to push caption changes without keeping destroyed pages
	 * in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position. Entries are cleared but never removed, so a lookup can return a
		 * reference whose get() is null; readers must check both.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			// Clearing the reference makes the caption loop in onOptionsItemSelected skip this
			// page once it is gone.
			WeakReference<Fragment> f = this.fragments.get(position);
			if (f != null) {
				f.clear();
			}
		}

		@Override
		public final int getCount() {
			// The count comes from the file-name array, so the title and caption arrays need at
			// least as many entries or getItem indexes past their end.
			String[] photo_files = getResources().getStringArray(
					R.array.Photogallery_1599189271_45cd85d8fa_photo_files);
			return photo_files.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photo_files = resources
						.getStringArray(R.array.Photogallery_1599189271_45cd85d8fa_photo_files);
				String[] photo_titles = resources
						.getStringArray(R.array.Photogallery_1599189271_45cd85d8fa_photo_titles);
				String[] photo_captions = resources
						.getStringArray(R.array.Photogallery_1599189271_45cd85d8fa_photo_captions);

				if (photo_files != null && photo_titles != null
						&& photo_captions != null) {
					// Same prefix as getAssetPath, so both build an identical path for a position;
					// for example "sea.jpg" becomes the prefix followed by "sea.jpg".
					String assetPrefix = "Photogallery_1599189271_45cd85d8fa/gallery_0/";
					// Asset path of the photo inside the gallery folder
					String id = assetPrefix + photo_files[position];
					// Caption visibility is read only at creation; later toggles reach the page
					// through setCaptionsVisible.
					return PhotoViewerFragment.newInstance(id, photo_titles[position],
							photo_captions[position], captionsVisible, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position, or
			// creates one through getItem; either way the map is refreshed to point at the
			// instance now in use.
			PhotoViewerFragment f = (PhotoViewerFragment) super
					.instantiateItem(container, position);
			if (f != null) {
				WeakReference<Fragment> ref = this.fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				this.fragments.put(position,
						new WeakReference<Fragment>(f));
			}
			return f;
		}
	}

	PhotoPagerAdapter adapter;
	private int permissionRequestCode;
	PhotoViewPager viewPager;
	int savedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" extra.
	 */
	private boolean restoreIndex = true;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entries and both
	 * wallpaper methods.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set true just before setStream and cleared by the receiver or on IOException, so only
	 * changes made here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Overwritten in onCreate from saved state or captionsEnabled before any page is built.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Assigned in onCreate before the adapter exists, so every page receives the loader instance.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Copies the asset at pos into a "Black Sad Wallpaper" folder under public Pictures with a
	 * unique name and asks the media scanner to index it. With isWallpaper the base name becomes
	 * "wallpaper" but the asset extension is kept: "gallery_0/sea.png" becomes wallpaper.png, or
	 * wallpaper1.png if that exists. Returns null for an empty asset path; after a failed copy the
	 * partial file is deleted and a toast shown, yet the target Uri is still returned.
	 */
	@Nullable
    private Uri saveToPictures(int pos, boolean isWallpaper) {
        String path = getAssetPath(pos);
        Uri fileUri = null;
        File localFile = null;
        if (path != "" && (fileUri = Uri.parse(path)) != null) {

			String fileName = fileUri.getLastPathSegment();
			// The extension keeps its dot, e.g. ".jpg" from "sea.jpg"; the asset name must contain
			// a dot, since lastIndexOf gives -1 and substring(-1) throws.
			String extension = fileName.substring(fileName.lastIndexOf("."));

			if ( isWallpaper ) {
				if ( fileName != null && !"".equals(fileName) ) {
					extension = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				} else {
					fileName = "wallpaper";
					extension = ".jpg";
				}
			} else if ( fileName == null || "".equals(fileName) ) {
				fileName = "image";
				extension = ".jpg";
			}

			// Save it to a sub directory of the public pictures folder,
			// changing the name if a file with the same name exists

			File fileDirectory;
			// FROYO is API 8; older platforms build the same Pictures path by hand under the
			// external storage root.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
				fileDirectory = new File(Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Black Sad Wallpaper");
			} else {
				fileDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Black Sad Wallpaper");
			}

			if (!fileDirectory.exists()) {
				// Creates any missing parent folders too.
				fileDirectory.mkdirs();
			}


			String newFileName = fileDirectory.getAbsolutePath();

			if ( newFileName != null ) {
				newFileName = uniqueFileUri(newFileName, fileName, extension);
			}

			if (newFileName != null) {
				fileUri = Uri.parse(newFileName);
				if ( fileUri != null ) {
					localFile = new File(fileUri.getPath());
				}
			} else {
				fileUri = null;
			}

			if (localFile != null) {
				try {
					// AssetManager.openFd only works for assets stored uncompressed; for a
					// compressed asset it throws, which lands in the catch below.
					copyAssetToFile(getResources().getAssets()
							.openFd(path), localFile);
					// The scan runs asynchronously, so an immediate MediaStore lookup can miss the
					// row; findOrInsertMediaUri covers that by inserting one.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
				} catch (IOException e) {
					e.printStackTrace();
					localFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
        }
        return fileUri;
    }

	/**
	 * Looks up the image row whose _data column equals the file's absolute path and returns
	 * EXTERNAL_CONTENT_URI with its id appended (id 42 gives ".../images/media/42"). With no row
	 * it inserts one holding only DATA if the file exists, returning the inserted Uri; otherwise
	 * null.
	 */
	@Nullable
	private static Uri findOrInsertMediaUri(Context context, File localFile) {
		String absolutePath = localFile.getAbsolutePath();

		// Checks to see if a media URI exists for this file
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				"_data=? ",
				new String[]{absolutePath},
				null);

		if ( cursor != null && cursor.moveToFirst() ) {
			// Get the reference from the media store
			int inIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int id = cursor.getInt(inIndex);
			cursor.close();

			// Build the URI used to reference it
			return Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
		}
		// Closes the cursor when the query matched nothing; the matched case closed it above.
		if (cursor != null) {
			cursor.close();
		}
		if ( localFile.exists() ) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, absolutePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return null;
	}

	@NonNull
	private static String uniqueFileUri(String directory, String fileName, String fileExtension) {
		String desiredName = fileName + fileExtension;
		File file = new File(directory, desiredName);
		int counter = 0;
		while (file.exists()) {
			counter++;
			desiredName = fileName + counter + fileExtension;
			file = new File(directory, desiredName);
		}
		return "file://" + directory + File.separator + desiredName;
	}

	/**
	 * With the permission already granted it applies the wallpaper at once; otherwise the grant
	 * arrives later in onRequestPermissionsResult, which reapplies to the page current at that
	 * moment.
	 */
	private void requestWallpaperPermission() {
		// permissionRequestCode holds request code 2, which the listener below passes on and
		// onRequestPermissionsResult matches. The direct request uses a literal 2, so both must
		// stay equal.
		permissionRequestCode = 2;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog passes one listener to both buttons; only the positive button
			// continues to the request, so cancel ends the flow silently.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat
											.requestPermissions(
													Photogallery_1599189271_45cd85d8fa_Content.this,
													new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);
								}
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		} else {
			applyWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public final void onPageScrollStateChanged(int position) {

	}

	/**
	 * While swiping, the page at position and the next one are both visible, so both get the
	 * current caption state before the incoming page settles.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setFragmentOptions(position, captionsVisible, false);
		setFragmentOptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		setFragmentOptions(position, captionsVisible, false);
	}

	/**
	 * Positions outside 0..count-1 are ignored, which covers position + 1 on the last page.
	 * instantiateItem may create the fragment through getItem and records it in the adapter's map.
	 */
	private void setFragmentOptions(int position, boolean showCaption,
			boolean resetActionBarTimers) {
		if (position >= 0 && position < this.adapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) this.adapter
					.instantiateItem(this.viewPager, position);
			if (f != null) {
				f.setCaptionsVisible(showCaption, resetActionBarTimers);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Exceptions are logged and rethrown so
	 * saveToPictures can delete the partial file; both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File localFile)
			throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			byte[] buffer = new byte[8192];
			int len;
			bis = new BufferedInputStream(assetFileDescriptor.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(localFile));
			while (true) {
				len = bis.read(buffer);
				if (len == -1) {
					break;
				}
				bos.write(buffer, 0, len);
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
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	/**
	 * One listener serves both buttons, so it must check which to tell OK from cancel.
	 */
	private void showRationale(String rationale,
			DialogInterface.OnClickListener permissionRequestListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).
				setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).
				create().show();
	}

	/**
	 * Copies the asset into the app's private files folder as "<current millis><extension>" and
	 * wraps it in a FileProvider Uri with authority package name + ".provider", which must match a
	 * provider declared for the app. The read grant lets the receiving app open it; any failure
	 * during copying returns null.
	 */
	@Nullable
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
            String path = getAssetPath(position);

			if (path != "") {
				int extensionIndex = path.lastIndexOf(".");
				String fileExtension = path.substring(extensionIndex);

				// Copy the asset to the files directory so it can be shared
				String newFileName = System.currentTimeMillis() + fileExtension;
				File newFile = new File(getFilesDir(), newFileName);
				FileOutputStream out;
				try {
					InputStream in = getAssets().open(path);
					byte[] buffer = new byte[1024];
					int read;

					out = new FileOutputStream(newFile);
					// Stops when read returns 0 or -1.
					while ((read = in.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, read);
					}

					out.close();
					in.close();

				    Uri shareUri = FileProvider.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider",
							newFile
					);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
					return shareIntent;

				} catch (Exception e) {
				    return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null under the same conditions as createShareIntent, so callers must check the result
	 * before startActivity.
	 */
	private Intent createShareChooser(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns "" for an index out of range or an empty array entry. Callers test the result with
	 * != "", which works because the empty result is this same interned literal.
	 */
	private String getAssetPath(int index) {
		String[] photo_files = getResources().getStringArray(R.array.Photogallery_1599189271_45cd85d8fa_photo_files);
		String path = "";
		if ( index >= 0 && index < photo_files.length ) {
			if (!"".equals(photo_files[index])) {
				path = "Photogallery_1599189271_45cd85d8fa/gallery_0/" + photo_files[index];
			}
		}
		return path;
	}

	/**
	 * Below GINGERBREAD (API 9), unless WallpaperCompat asks for the chooser, the asset is
	 * streamed straight to WallpaperManager; every other case goes through setWallpaperFromUri.
	 */
	private void applyWallpaper(int row) {
		String path;
		if (wallpaperEnabled) {
			// Set wallpaper
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperCompat.useSetAsChooser()) {
				path = getAssetPath(row);
				if (path != "") {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast finds it true;
						// reset on failure so a later unrelated change stays silent.
						wallpaperPending = true;
						InputStream is = getResources().getAssets()
								.open(path);
						WallpaperManager manager = WallpaperManager
								.getInstance(this);
						try {
							manager.setStream(is);
						} finally {
							// Closes the asset stream even when setStream throws.
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			setWallpaperFromUri(row);
		}
	}

	/**
	 * Saves a copy under Pictures, resolves its MediaStore content Uri and opens an ATTACH_DATA
	 * "Set as" chooser so the user picks the app that applies it. Nothing is started if no media
	 * Uri is found.
	 */
	private void setWallpaperFromUri(int row) {
		if ( wallpaperEnabled ) {
			String path = getAssetPath(row);
			if (path != "") {
				Uri uri = saveToPictures(row, wallpaperEnabled);
				Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));
				if ( mediaUri != null ) {
					final Intent intent =
							new Intent("android.intent.action.ATTACH_DATA");
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION |
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					);

					Intent chooser = Intent.createChooser(
							intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no activity handles the chooser, WallpaperCompat's fallback takes
						// priority; without one, the asset is streamed to WallpaperManager the
						// same way applyWallpaper does.
						if (WallpaperCompat.hasFallback()) {
							WallpaperCompat.showFallback(this);
							return;
						}
						try {
							if (path != "") {
								try {
									wallpaperPending = true;
									InputStream is = getResources().getAssets()
											.open(path);
									WallpaperManager manager = WallpaperManager
											.getInstance(this);
									try {
										manager.setStream(is);
									} finally {
										is.close();
									}
									getActivityTitleForAnalytics();
								} catch (IOException e1) {
									wallpaperPending = false;
									Toast.makeText(Photogallery_1599189271_45cd85d8fa_Content.this,
											R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
											.show();
								}
							}
						} catch (NullPointerException e2) {
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1599189271_45cd85d8fa_activity_title);
	}



	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts; any other style passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int detailOverrides = super.getDetailOverridesResId();
		if (detailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (detailOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverrides = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverrides;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@NonNull
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
      return navigationHelper.isReachable(this, "material");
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
	 * Group ids match onCreateContextMenu: 1 sets the wallpaper, 3 shares, 2 is consumed with no
	 * action, and any other group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = viewPager.getCurrentItem();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				requestWallpaperPermission();
				break;
			}
			break;
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent share = createShareChooser(position);
				if (share != null) {
					startActivity(share);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1599189271_45cd85d8fa_activity_title);
		if (savedInstanceState != null) {
			// Defaults to true when the saved bundle lacks the key.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		} else {
			this.captionsVisible = captionsEnabled;
		}
		this.imageLoader = ImageLoader.getInstance(this);
		IntentFilter filter = new IntentFilter(
				"android.intent.action.WALLPAPER_CHANGED");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(this.wallpaperReceiver, filter);
		this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = findViewById(R.id.pager);
		// 16dp: at density 2.0 that gives 32 px, with fractions truncated by the cast.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f,
				getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(margin);
		this.viewPager.setAdapter(this.adapter);
		this.viewPager.setOnPageChangeListener(this);
		if (this.restoreIndex) {
			Bundle bundle = getIntent().getExtras();
			int index = bundle != null ? bundle.getInt("index_position", -1)
					: -1;
			// -1 means the extra is missing, leaving the pager on its first page.
			if (index != -1) {
				this.viewPager.setCurrentItem(index, false);
			}
		}
		AdLoader.loadAd(this,
				findViewById(R.id.contentAdLayout),
				com.syletra.black.sad.wallpaper.ads.AdPlacement.CONTENT);
	}

	/**
	 * Group ids 1 and 3 are the ones onContextItemSelected dispatches on; entries are added only
	 * for enabled features.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Captions and wallpaper items from the menu resource are removed when their feature is off;
	 * the share item is added in code with id R.id.share, shown always as an action with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this,
				findViewById(R.id.contentAdLayout),
				com.syletra.black.sad.wallpaper.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.wallpaperReceiver);
	}

	/**
	 * Toggling captions updates the current page with its action bar timers reset, then every
	 * other live page from the weak map without a reset; pages created later pick up the flag in
	 * getItem.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.captions) {
			this.captionsVisible = !this.captionsVisible;
			int startIndex = this.viewPager.getCurrentItem();
			setFragmentOptions(startIndex, this.captionsVisible, true);
			for (int i = 0; i < this.adapter.getCount(); i++) {
				WeakReference<Fragment> ref = this.adapter.fragments.get(i);
				Fragment f = null;
				if (ref != null) {
					f = ref.get();
				}
				PhotoViewerFragment pof = (PhotoViewerFragment) f;
				if (i != startIndex && pof != null) {
					pof.setCaptionsVisible(this.captionsVisible, false);
				}
			}
			return true;
		} else if (id == R.id.set_as_wallpaper) {
			requestWallpaperPermission();
			return true;
		} else if (id == R.id.share) {
			Intent share = createShareChooser(this.viewPager.getCurrentItem());
			if (share != null) {
				startActivity(share);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the value requestWallpaperPermission uses; a denial returns with no message.
		case 2:
			// grantResults is empty when the request is interrupted.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			applyWallpaper(this.viewPager.getCurrentItem());
			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			return;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Read back by onCreate and onRestoreInstanceState under the same key.
			outState.putBoolean("CaptionState", this.captionsVisible);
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
		// The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
		setContentView(R.layout.photo_main);
	}
}
