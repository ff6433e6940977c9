/*
 * Shows a swipeable gallery of photos bundled as app assets, with one pager fragment per entry of
 * a string-array resource, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds each fragment from parallel file, title and caption arrays.
 * It keeps weak references to the fragments so the caption toggle can reach the pages that are
 * still alive. Setting a wallpaper first checks the external-storage write permission. Once it is
 * granted, either the asset stream goes straight to WallpaperManager, or the photo is copied to a
 * public pictures folder, registered in MediaStore and offered to other apps through an
 * attach-data chooser. The awaitingWallpaperSet flag, shared with the broadcast receiver, decides
 * whether a success toast follows a wallpaper change.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Photogallery_1599190062_1aec2f8dbd_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Set to 2 before each wallpaper attempt, so the rationale dialog's request uses the same code
	 * that onRequestPermissionsResult handles.
	 */
	private int permissionRequestCode;
	int configuredColumns = -1;

	/**
	 * When true, onCreate moves the pager to the index_position intent extra.
	 */
	private boolean restoreIndex = true;
	/**
	 * Computed once per instance. When false, the wallpaper menu items are removed or ignored, and
	 * setAsWallpaper and openSetAsChooser do nothing.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it hears wallpaper-changed
	 * broadcasts for the activity's whole lifetime.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	/**
	 * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast
	 * or IOException, so wallpaper changes made elsewhere show no toast.
	 */
	private boolean awaitingWallpaperSet = false;

	/**
	 * One caption state shared by all pages; it is saved under CaptionState and given to each
	 * newly created fragment.
	 */
	private boolean captionVisible = captionsEnabled;
	PhotoPagerAdapter photoAdapter;
	PhotoViewPager viewPager;

	/**
	 * Static, so every instance of this activity shares the same reachability object.
	 */
	private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
	/**
	 * Assigned in onCreate and handed to every fragment the adapter builds, so getItem relies on
	 * onCreate having run first.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Copies the asset at index into a public pictures subfolder and returns a file Uri for the
	 * copy, or null when the index has no asset. With asWallpaper true, an asset named photo.png
	 * gives the base name wallpaper and the extension .png. If wallpaper.png already exists,
	 * buildUniqueFileUri yields wallpaper1.png. On IOException the partial file is deleted and a
	 * toast is shown, but the Uri is still returned.
	 */
	private Uri exportPhotoToGallery(int index, boolean asWallpaper) {
		String assetPath = getPhotoAssetPath(index);
		File targetFile = null;
		if (assetPath != "") {
			Uri sourceUri = Uri.parse(assetPath);
			if (sourceUri != null) {
				String fullName = sourceUri.getLastPathSegment();
				String baseName = fullName;
				// The extension keeps its dot, so photo.jpg gives .jpg.
				String ext = fullName.substring(fullName.lastIndexOf("."));

				if (asWallpaper) {
					if (fullName != null && !"".equals(fullName)) {
						ext = fullName.substring(fullName.lastIndexOf("."));
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						ext = ".jpg";
					}
				} else if (fullName == null || "".equals(fullName)) {
					baseName = "image";
					ext = ".jpg";
				}

				File parentDir = null;
				// Before Froyo there is no public-directory API, so the path is built by hand
				// under external storage.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
				else
					parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Sad Wallpaper");

				// If mkdirs fails, the FileOutputStream in copyAssetToFile throws, and the catch
				// below removes the file and shows the toast.
				if (!parentDir.exists())
					parentDir.mkdirs();

				String parentPath = parentDir.getAbsolutePath();
				String targetPath;
				if (parentPath != null)
					targetPath = buildUniqueFileUri(parentPath, baseName, ext);
				else
					targetPath = null;

				Uri targetUri;
				if (targetPath != null) {
					// Parsing the file string and taking getPath turns it back into a plain
					// filesystem path for the File.
					targetUri = Uri.parse(targetPath);
					if (targetUri != null)
						targetFile = new File(targetUri.getPath());
				} else
					targetUri = null;

				if(targetFile != null) {
					try {
						// openFd only works for assets stored uncompressed in the package; a
						// compressed asset makes it throw, which lands in the catch below.
						AssetFileDescriptor desc = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(desc, targetFile);
						// The scanner broadcast lets the media index pick up the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return targetUri;
			}
		}

		return null;
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content Uri; for example, id 42 gives EXTERNAL_CONTENT_URI/42. With no row, a file that
	 * exists gets a newly inserted row and the insert result is returned, while a missing file
	 * gives null. The cursor is closed on both lookup branches.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {

		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else {
			return null;
		}
	}

	/**
	 * Probes parentPath for filename+ext, then filename1+ext, filename2+ext and so on until a name
	 * is unused, and returns that name as a file string. No file is created here, so the name is
	 * only known to be free at the moment of the check.
	 */
	private static String buildUniqueFileUri(String parentPath, String filename, String fileExt) {
		String suffix = "";
		String fileFullName = filename + fileExt;
		File targetFile = new File(parentPath, fileFullName);
		int index = 0;

		while (targetFile.exists()) {
			index++;
			suffix = String.valueOf(index);
			fileFullName = filename + suffix + fileExt;
			targetFile = new File(parentPath, fileFullName);
		}

		return "file://" + parentPath + File.separator + fileFullName;
	}

	/**
	 * Both wallpaper menu actions come here. With write permission already granted, it sets the
	 * current page at once. Otherwise it asks for the permission, first showing a rationale dialog
	 * when the system says one is due, and the work resumes in onRequestPermissionsResult under
	 * request code 2.
	 */
	private void setWallpaperWithPermission() {
		this.permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				showPermissionRationale(getString(com.syletra.black.sad.wallpaper.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The same listener serves both buttons, so only OK sends the request;
						// Cancel just closes the dialog.
						if ( which == DialogInterface.BUTTON_POSITIVE ) {
							ActivityCompat.requestPermissions(Photogallery_1599190062_1aec2f8dbd_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set toolbar title
		setToolbarTitle(com.syletra.black.sad.wallpaper.R.string.Photogallery_1599190062_1aec2f8dbd_activity_title);

		// Set the initial caption state
		captionVisible = captionsEnabled;
		// A saved CaptionState overrides captionsEnabled after recreation; a missing key defaults
		// to visible.
		if (savedInstanceState != null)
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);

		imageLoader = ImageLoader.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; registering anywhere else would unbalance
		// the pair.
		registerReceiver(wallpaperChangedReceiver, filter);

		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(com.syletra.black.sad.wallpaper.R.id.pager);
		// 16dp converted to pixels for the current density, for example 32px at density 2.0.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(photoAdapter);
		// Page callbacks come back to this activity, which keeps caption state in sync while
		// swiping.
		viewPager.setOnPageChangeListener(this);

		// Move the pager to the index passed in the intent extras
		if (restoreIndex) {
			Bundle b = getIntent().getExtras();
			int index = -1;
			if (b != null)
				index = b.getInt("index_position", -1);
			// A missing extras bundle or key leaves index at -1, so the pager stays on page 0.
			// Passing false jumps to the page without animating past earlier ones.
			if (index != -1)
				viewPager.setCurrentItem(index, false);
		}

		AdLoader.loadAd(this, findViewById(com.syletra.black.sad.wallpaper.R.id.contentAdLayout), AdPlacement.CONTENT);

	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Items are told apart by group id, 1 for wallpaper and 3 for share, all with item id 0;
		// onContextItemSelected switches on the same group ids.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(com.syletra.black.sad.wallpaper.R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0, com.syletra.black.sad.wallpaper.R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, com.syletra.black.sad.wallpaper.R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int index = viewPager.getCurrentItem();
		if (index == -1)
			return super.onContextItemSelected(item);

		// Group 2 is consumed with no action; unknown groups fall back to default handling.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareChooser(index);
					if (intent != null)
						startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The captions and set_as_wallpaper items come from the inflated menu resource and are
		// removed below when disabled, while share is added in code.
		getMenuInflater().inflate(com.syletra.black.sad.wallpaper.R.menu.photo_viewer_options_menu, menu);

		// Remove the caption toggle and the wallpaper item when they are disabled
		if (menu != null) {
			if (!captionsEnabled)
				menu.removeItem(com.syletra.black.sad.wallpaper.R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(com.syletra.black.sad.wallpaper.R.id.set_as_wallpaper);
		}


		if (shareEnabled) {

			// Add share item
			final MenuItem shareItem = menu.add(Menu.NONE, com.syletra.black.sad.wallpaper.R.id.share, Menu.NONE, com.syletra.black.sad.wallpaper.R.string.options_menu_share);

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
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case com.syletra.black.sad.wallpaper.R.id.captions:
				// Flips the shared flag and refreshes the current page with reset true. It then
				// pushes the new state, with reset false, to every other page still held in the
				// adapter's weak-reference map. Pages created later read captionVisible in
				// getItem.
				captionVisible = !captionVisible;
				int currentItem = viewPager.getCurrentItem();
				updateFragmentAt(currentItem, captionVisible, true);
				for (int i = 0; i < photoAdapter.getCount(); i++) {
					Fragment fragment = null;
					// A cleared or collected reference gives null, and that page is skipped.
					WeakReference<Fragment> ref = photoAdapter.fragmentRefs.get(i);
					if (ref != null)
						fragment = ref.get();
					PhotoViewerFragment adjacentFragment = (PhotoViewerFragment) fragment;
					if (i != currentItem && adjacentFragment != null) {
						adjacentFragment.setCaptionsVisible(captionVisible, false);
					}
				}
				return true;
			case com.syletra.black.sad.wallpaper.R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case com.syletra.black.sad.wallpaper.R.id.share:
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Applies caption visibility to the page at position and ignores out-of-range positions.
	 * FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
	 * position or builds one through getItem. The override below also refreshes the weak reference
	 * in fragmentRefs.
	 */
	private void updateFragmentAt(int position, boolean captionVisible, boolean reset) {
		if (position >= 0 && position < photoAdapter.getCount()) {
			// Initialize the current photo fragment
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) photoAdapter.instantiateItem(viewPager, position);
			if (photoFragment != null) {
				photoFragment.setCaptionsVisible(captionVisible, reset);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, so both restore paths agree.
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the key that onCreate and onRestoreInstanceState read back.
		if (outState != null)
			outState.putBoolean("CaptionState", captionVisible);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only code 2, the wallpaper request, is handled here; any other code goes to super. A
		// denial does nothing and shows no message.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Resumes the action deferred by setWallpaperWithPermission, for the page
					// shown when the result arrives.
					setAsWallpaper(viewPager.getCurrentItem());

				}
				return;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Streams the descriptor's bytes into file in 8 KB chunks. Errors are printed and rethrown so
	 * exportPhotoToGallery can delete the partial file. The finally block closes both streams;
	 * closing out flushes its buffer, so a write error can also surface there.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds a two-button dialog that routes OK and Cancel to one listener, which tells them apart
	 * by its which argument.
	 */
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	/**
	 * Copies the asset into app-private storage under a name made of the current time in
	 * milliseconds plus the asset's extension; for example, 123456 and photo.png give 123456.png.
	 * The copy is exposed through the FileProvider authority packageName + ".provider". Any
	 * exception returns null, so callers simply start no activity.
	 */
	private Intent createShareIntent(int index) {
		if (shareEnabled) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/*");

			// Get photo asset URI path
			String path = getPhotoAssetPath(index);

			if (path != "") {

				String ext = path.substring(path.lastIndexOf("."));
				long millis = System.currentTimeMillis();
				String fname = millis + ext;
				File cachedImg = new File(this.getFilesDir(), fname);
				try {
					InputStream ais = getAssets().open(path);
					byte[] data = new byte[1024];
					FileOutputStream fos = new FileOutputStream(cachedImg);
					int count = 0;
					while ((count = ais.read(data, 0, 1024)) > 0)
						fos.write(data, 0, count);
					fos.close();
					ais.close();

					// getUriForFile throws IllegalArgumentException when the directory is not
					// covered by the provider's configured paths, and the catch below turns that
					// into null.
					Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", cachedImg);

					// Without this grant the receiving app could not open the content Uri.
					sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

				} catch (Exception e) {
					return null;
				}

				return sharingIntent;
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using and passes null through, so callers
	 * need only one check.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent intent = createShareIntent(index);
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(com.syletra.black.sad.wallpaper.R.string.share_using));
				return intent;
			}
		}
		return null;
	}

	/**
	 * Maps a page index to an asset path under Photogallery_1599190062_1aec2f8dbd/gallery_2; for
	 * example, the entry a.jpg becomes that prefix plus /a.jpg. Out-of-range indexes and empty
	 * entries return the empty string, which callers treat as no photo.
	 */
	private String getPhotoAssetPath(int position) {
		// Get photo asset URI path
		String[] files = getResources().getStringArray(com.syletra.black.sad.wallpaper.R.array.Photogallery_1599190062_1aec2f8dbd_photo_files);
		if (position >= 0 && position < files.length) {
			String assetFn = files[position];
			if (!"".equals(assetFn))
				return "Photogallery_1599190062_1aec2f8dbd" + "/" + "gallery_2" + "/" + assetFn;
		}
		return "";
	}

	/**
	 * Before Gingerbread, unless WallpaperCompat.useSetAsChooser() returns true, the asset stream
	 * is handed straight to WallpaperManager; otherwise the photo goes through openSetAsChooser.
	 * awaitingWallpaperSet is set before the write so the broadcast that follows triggers the
	 * success toast, and it is cleared if opening or writing the stream fails.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperCompat.useSetAsChooser()) {

				// Get photo asset URI path
				String path = getPhotoAssetPath(index);

				if (path != "") {
					try {
						awaitingWallpaperSet = true;
						InputStream ais = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(ais);
						} finally {
							ais.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						awaitingWallpaperSet = false;
						Toast.makeText(this, com.syletra.black.sad.wallpaper.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			} else {

				openSetAsChooser(index);

			}
		}
	}

	/**
	 * Exports the photo to the public folder, resolves a MediaStore content Uri for it and starts
	 * an ACTION_ATTACH_DATA chooser so another app can apply it. If no activity can handle the
	 * chooser, WallpaperCompat's fallback is shown when it has one. Otherwise the asset is written
	 * directly with WallpaperManager, with the same flag handling as setAsWallpaper.
	 */
	private void openSetAsChooser(int index) {


		if (wallpaperEnabled) {

			String path = getPhotoAssetPath(index);
			if (path != "") {

				// wallpaperEnabled is always true at this point, so the copy is named wallpaper
				// plus the asset's extension.
				Uri uri = exportPhotoToGallery(index, wallpaperEnabled);
				File f = new File(uri.getPath());
				Uri contentUri = getMediaStoreUri(this, f);
				if (contentUri != null) {

					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// These flags let the chosen app read and write the MediaStore item.
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(com.syletra.black.sad.wallpaper.R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						if (WallpaperCompat.hasFallback())
							WallpaperCompat.showFallback(this);
						else
							try {
								if (path != "") {
									try {
										awaitingWallpaperSet = true;
										InputStream ais = getResources().getAssets().open(path);
										try {
											WallpaperManager.getInstance(this).setStream(ais);
										} finally {
											ais.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ioe) {
										awaitingWallpaperSet = false;
										Toast.makeText(this, com.syletra.black.sad.wallpaper.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
					}
				}
			}
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.syletra.black.sad.wallpaper.R.string.Photogallery_1599190062_1aec2f8dbd_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Being an inner class, it reads and clears the activity's awaitingWallpaperSet; a wallpaper
	 * change while the flag is false is ignored.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (awaitingWallpaperSet) {
				Toast.makeText(context, com.syletra.black.sad.wallpaper.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperSet = false;
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Retrieve parent hierarchy as resource string array
		return getResources().getStringArray(com.syletra.black.sad.wallpaper.R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentReachability.isReachable(this, "material");
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void setContentView() {
		// The layout must contain the pager and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the content ad into the same container that onCreate uses.
		AdLoader.loadAd(this, findViewById(com.syletra.black.sad.wallpaper.R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	/**
	 * Returns the detail style override specific to this child.
	 *
	 * @return Style resource id
	 */
	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart, so UnpinnedNoImage becomes
		// PinnedNoImage; any other style id passes through unchanged.
		int superId = super.getDetailOverridesResId();
		if(superId == com.syletra.black.sad.wallpaper.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			superId = com.syletra.black.sad.wallpaper.R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if(superId == com.syletra.black.sad.wallpaper.R.style.DetailOverrides_UnpinnedNoImage)
			superId = com.syletra.black.sad.wallpaper.R.style.DetailOverrides_PinnedNoImage;
		return superId;
	}

	/**
	 * Returns whether this class correctly sets the activity's actionbar color
	 *
	 * @return true or false
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * FragmentStatePagerAdapter saves and drops the fragments of off-screen pages. The
	 * weak-reference map lets the activity reach whichever pages are live without holding on to
	 * destroyed ones.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		// Store weak references to the fragments
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads the array on every call, so the page count always matches the files resource.
			return getResources().getStringArray(com.syletra.black.sad.wallpaper.R.array.Photogallery_1599190062_1aec2f8dbd_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
				String[] files = r.getStringArray(com.syletra.black.sad.wallpaper.R.array.Photogallery_1599190062_1aec2f8dbd_photo_files);
				String[] titles = r.getStringArray(com.syletra.black.sad.wallpaper.R.array.Photogallery_1599190062_1aec2f8dbd_photo_titles);
				String[] captions = r.getStringArray(com.syletra.black.sad.wallpaper.R.array.Photogallery_1599190062_1aec2f8dbd_photo_captions);

				if (files != null && titles != null && captions != null) {

					return PhotoViewerFragment.newInstance("Photogallery_1599190062_1aec2f8dbd" +
									"/" + "gallery_2" + "/" + files[position],
							titles[position], captions[position], captionVisible, imageLoader);
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final Object item = super.instantiateItem(container, position);

			if (item != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) item;

				// Create a weak reference to hold & track this fragment
				final WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
					ref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return item;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);

			// Clears the reference but keeps the map entry, so the caption loop finds a null
			// referent and skips that page.
			final WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
				ref.clear();

		}
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		// A newly selected page gets the current caption state without a reset.
		updateFragmentAt(position, captionVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the pages at position and position+1 can both be on screen, so both get
		// the caption state; position+1 past the last page is ignored by updateFragmentAt.
		updateFragmentAt(position, captionVisible, false);
		updateFragmentAt(position + 1, captionVisible, false);
	}
}
