/*
 * Shows the gallery's photo assets as a grid of square thumbnails and lets the user open one in a
 * content activity, set it as the wallpaper, or share it. onCreate sizes the thumbnails from the
 * display, builds the grid adapter and registers a receiver for wallpaper-change broadcasts;
 * onDestroy unregisters it. A tap reaches onIndex through the view holder's callback, and a long
 * press builds a context menu whose item id is the adapter position and whose group id picks the
 * action. The wallpaper action may first ask for storage write permission, keeping the chosen
 * position in pendingItemId until the result arrives. It then either streams the asset straight
 * into WallpaperManager, or exports it to public storage, registers it in MediaStore and opens a
 * Set As chooser; wallpaperPending links that request to the receiver's success toast.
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

public class Photogallery_1599190102_d78703195d extends AndromoActivity implements IntCallback {

	/**
	 * Computed once when the class loads; the static view holder reads it too, to decide whether
	 * to attach a context menu and add the wallpaper entry.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Never reassigned here, so the share entry and the context menu listener are always added.
	 */
	private static boolean shareEnabled = true;

	/**
	 * Shared by every instance of this activity; only isParentReachable uses it.
	 */
	private static AndromoActivity.ParentReachability parentHelper = new AndromoActivity.ParentReachability();

	PhotoGridAdapter adapter;

	/**
	 * Set to 2 when the wallpaper action is picked, so a request made from the rationale dialog
	 * comes back as case 2 in onRequestPermissionsResult.
	 */
	int requestCode;
	/**
	 * Adapter position of the photo chosen from the menu, kept across the asynchronous permission
	 * request so onRequestPermissionsResult can set that photo.
	 */
	private int pendingItemId;

	/**
	 * -1 means not yet loaded; onCreate fills it from GalleryConfig.
	 */
	int categoryId = -1;

	private int lastIndex = -1;

	// set while a wallpaper change is awaited
	private boolean wallpaperPending = false;

	// reports a successful wallpaper change
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	protected RecyclerView recyclerView;
	/**
	 * Both are computed in onCreate from the display size; the adapter receives thumbSize as the
	 * side of each square entry.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with columnCount columns and spacing; 0 or any other value selects a plain
	 * vertical list.
	 */
	private int layoutMode = 1;
	protected RecyclerView.LayoutManager layoutManager;


	private Uri exportPhoto(int pos, boolean forWallpaper) {

		// default prefix for wallpaper name
		String wallpaperPrefix = "wallpaper";

		Uri source = null;
		Uri target = null;

		String targetPath = "";

		File photoParentDir = null;
		File targetFile = null;
		String srcPath = getPhotoAssetPath(pos);
		if (srcPath != "") {
			source = Uri.parse(srcPath);
			if (source != null) {
				String photoName = source.getLastPathSegment();
				// The extension keeps its dot, so "sunset.jpg" gives ".jpg".
				String photoExt = photoName.substring(photoName.lastIndexOf("."));

				//caller specified that this image is being used as wallpaper
				if (forWallpaper) {
					// For wallpaper only the base name changes: "sunset.png" becomes "wallpaper"
					// plus ".png", and uniqueFileName may then yield "wallpaper1.png".
					if (photoName != null && !"".equals(photoName)) {
						photoExt = photoName.substring(photoName.lastIndexOf("."));
						photoName = wallpaperPrefix;
					}
					else {
						photoName = wallpaperPrefix;
						photoExt = ".jpg";
					}
				}
				else if (photoName == null || "".equals(photoName)) {
					photoName = "image";
					photoExt = ".jpg";
				}

				// From API level 8 the public Pictures directory is asked for; older releases
				// build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoParentDir =
							new File(
									Environment.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_PICTURES), File.separator + "Black Sad Wallpaper");
				}
				else {
					photoParentDir =
							new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
							+ "Black Sad Wallpaper");

				}

				// Creates the folder and any missing parents on the first export.
				if (!photoParentDir.exists()) {
					photoParentDir.mkdirs();
				}

				targetPath = photoParentDir.getAbsolutePath();
				if (targetPath != null) {
					targetPath = uniqueFileName(targetPath, photoName, photoExt);
				}

				if (targetPath != null) {
					target = Uri.parse(targetPath);
					if (target != null) {
						targetFile = new File(target.getPath());
					}
				}

				if (targetFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(srcPath), targetFile);
						// Asks the media scanner to index the new file so gallery apps list it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target));
					}
					catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return target;
	}


	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and builds a
	 * content Uri from its _ID; with no row, it inserts one holding only DATA, provided the file
	 * exists. Returns null when neither applies, and closes the cursor whenever one was returned.
	 */
	private static Uri insertIntoMediaStore(Context cxt, File imageFile) {
		Uri result = null;
		Cursor imageRec = null;

		String imagePath = imageFile.getAbsolutePath();

		imageRec = cxt.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
						MediaStore.Images.ImageColumns._ID
				}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{
						imagePath
				}, null);
		if (imageRec != null && imageRec.moveToFirst()) {
			int id =
					imageRec.getInt(imageRec.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			// An _ID of 42 gives EXTERNAL_CONTENT_URI followed by "/42".
			result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		}
		else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, imagePath);
			result =
					cxt.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (imageRec != null) {
			imageRec.close();
		}

		return result;
	}


	private static String uniqueFileName(String path, String baseName, String fileExtension) {
		String result = baseName + fileExtension;
		int nameVersion = 0;
		File testDestination = new File(path, result);
		while (testDestination.exists()) {
			result = baseName + ++nameVersion + fileExtension;
			testDestination = new File(path, result);
		}

		return "file://" + path + File.separator + result;
	}


	/**
	 * Copies in 8 KiB chunks and rethrows any IOException after printing it, so exportPhoto can
	 * delete the target and show its failure toast; both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File target) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {

			int len;
			byte[] buffer = new byte[8192];

			// open the source stream and target file
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));

			// copy contents of source file to destination file
			while( ( len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}


	private String getPhotoAssetPath(int pos) {
		String result = "";
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1599190102_d78703195d_photo_files);

		if (!"".equals(photoFiles[pos])) {
			result =
					"Photogallery_1599190102_d78703195d" + "/gallery_" + "4" + "/" + photoFiles[pos];
		}

		return result;
	}


	/**
	 * The direct setStream route is taken only below API level 9 and when
	 * WallpaperCompat.useSetAsChooser() is false; otherwise the Set As chooser is used.
	 */
	private void setWallpaper(int pos) {

		if (wallpaperEnabled) {
			// older platforms set the wallpaper stream directly
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useSetAsChooser()) {
				String wallpaperAssetPath = getPhotoAssetPath(pos);
				if (wallpaperAssetPath != "") {
					try {
						// Set before setStream so the change broadcast is reported as this
						// activity's; reset on failure so an unrelated later change shows no
						// toast.
						wallpaperPending = true;

						InputStream wallpaperStream =
								getResources().getAssets().open(wallpaperAssetPath);

						WallpaperManager wallpaperManager =
								WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}

						getActivityTitleForAnalytics();
					}
					catch (IOException x) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Returning here keeps the chooser from also opening after a direct set.
				return;
			}
			openSetAsIntent(pos);
		}

	}


	/**
	 * Exports the photo as a wallpaper-named file, obtains a MediaStore content Uri for it and
	 * offers it through a chooser of Set As targets. If no activity can handle it,
	 * WallpaperCompat's fallback runs when one exists; otherwise the asset is streamed into
	 * WallpaperManager as in setWallpaper.
	 */
	private void openSetAsIntent(int pos) {

		if (wallpaperEnabled) {

			String wallpaperAssetPath = getPhotoAssetPath(pos);
			// export the photo and open it with Set As
			if (wallpaperAssetPath != "") {
				// wallpaperEnabled is always true inside this guard, so the file is named with the
				// wallpaper prefix.
				Uri wallpaperUri = exportPhoto(pos, wallpaperEnabled);
				Uri setWallpaperContentUri =
						insertIntoMediaStore(this, new File(wallpaperUri.getPath()));

				// A null Uri, when the file is missing and no row exists, ends the action
				// silently.
				if (setWallpaperContentUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(setWallpaperContentUri, "image/*");

					setAsIntent.putExtra("mimeType", "image/*");
					// The grant flags let the chosen app open the content Uri without holding
					// storage permission itself.
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					String setAsTitle = getString(R.string.set_as_chooser_title);
					
					Intent chooserIntent = Intent.createChooser(setAsIntent, setAsTitle);
					// NEW_TASK lets the chooser start as its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();

					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// no activity handles Set As, so set the wallpaper directly
						if(WallpaperCompat.hasFallback()){
							WallpaperCompat.showFallback(this);
						}else{
							try {
								if (wallpaperAssetPath != "") {
									try {
										// use the setStream wallpaper API, with result broadcast;
										wallpaperPending = true;

										InputStream wallpaperStream =
												getResources().getAssets().open(wallpaperAssetPath);

										// set wallpaper; this may fail
										WallpaperManager wallpaperManager =
												WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(wallpaperStream);
										} finally {
											wallpaperStream.close();
										}

										getActivityTitleForAnalytics();
									}
									catch (IOException x) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe){
								// ignored
							}
						}
					}

				}

			}
		}
	}


	/**
	 * Resolves the content activity by name and starts it with the tapped position as
	 * "index_position"; CLEAR_TOP brings an existing instance to the front. If the class is
	 * missing, nothing happens.
	 */
	@Override
	public final void onIndex(int index) {
		try {
			Class<?> clazz = Class.forName("com.syletra.black.sad.wallpaper.Photogallery_1599190102_d78703195d_Content");
			Intent result = new Intent(this, clazz);
			result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			result.putExtra("index_position", index);
			ActivityLauncher.launch(this, result);
		}
		catch (ClassNotFoundException cnf) {}
	}


	/**
	 * Returns the context name for Analytics reporting.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1599190102_d78703195d_activity_title);
	}


	/**
	 * Returns the type name for Analytics reporting.
	 */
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
		// The parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isDetailActivity() {
		return false;
	}


	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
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
	 * The item id carries the adapter position set in onCreateContextMenu, and the group id
	 * chooses the action: 1 wallpaper, 3 share, 2 consumed with no action, any other group passed
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemID = item.getItemId();
		boolean result = false;

		// an item id of -1 is passed on to super
		if (itemID != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					// wallpaper action performed
					if (wallpaperEnabled) {
						requestCode = 2;
						pendingItemId = itemID;
						// When the permission is missing, a rationale dialog is shown if the
						// platform asks for one, and only its OK button sends the request;
						// otherwise the request is sent at once. With the permission already held,
						// the wallpaper is set immediately.
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String dlgMessage = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogListener =
										new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(DialogInterface dlg, int which) {
												if (which == DialogInterface.BUTTON_POSITIVE) {
													// request SD Card write
													ActivityCompat.requestPermissions( Photogallery_1599190102_d78703195d.this, new String[] {
															Manifest.permission.WRITE_EXTERNAL_STORAGE
													},
													requestCode);
												}
											}
										};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(dlgMessage)
										.setPositiveButton(android.R.string.ok, dialogListener)
										.setNegativeButton(android.R.string.cancel, dialogListener)
										.create()
										.show();
							}
							else {
								// request SD Card write
								ActivityCompat.requestPermissions(this, new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								},
								2);
							}
						}
						else {
							setWallpaper(pendingItemId);
						}
					}
					// The event counts as handled even when wallpaper is disabled.
					result = true;

					break;

				case 2:
					result = true;
					// no action available

					break;

				case 3:
					// The asset is shared through a content Uri whose path is the asset path,
					// under the provider authority, so no copy is written; a blank path starts
					// nothing.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String filePath = getPhotoAssetPath(itemID);
							if (filePath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse
										("content://com.syletra.black.sad.wallpaper.provider.FileAssetProvider/" +
												filePath));

								shareIntent = Intent.createChooser(shareIntent,
										getString(R.string.share_using));
							}
							else {
								shareIntent = null;
							}

						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					result = true;

					break;

				default:
					result = super.onContextItemSelected(item);
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// wallpaper result Intent Broadcast Receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper request can be made, so the broadcast after setStream is
		// caught; onDestroy unregisters it.
		registerReceiver(wallpaperChangedReceiver, intentFilter);

		// The category id is read from GalleryConfig only while it still holds the -1 initial value.
		if (categoryId == -1) {
			categoryId = GalleryConfig.getCategoryId(this);
		}

		// Toolbar
		setToolbarTitle(R.string.Photogallery_1599190102_d78703195d_activity_title);

		// Photo grid
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Example on a 1000x700 display: min(333, 233) gives 233, 1000/233 truncates to 4, 4
			// is below 4.29 so 5 columns, and the side becomes 1000/5 = 200, so whole columns fill
			// the width exactly.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < ((double) display.getWidth() / (double) thumbSize)) {
				columnCount += 1;
			}
			thumbSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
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
			adapter = new PhotoGridAdapter(this, thumbSize, this);
			if (layoutMode == 1) {
				// The spacing decoration is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// Ad
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the ad into the same layout as onCreate when the delayed load fires.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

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
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setWallpaper(pendingItemId);
				}
			}
			break;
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
	protected void setContentView() {
		// Supplies the layout that holds the recycler and the ad container used in onCreate.
		setContentView(R.layout.photo_index_main);
	}


	/**
	 * Static adapter whose item count and thumbnail paths come from the photo_index_files array;
	 * the same positions index photo_files when a wallpaper or share action runs.
	 */
	public static final class PhotoGridAdapter extends RecyclerView.Adapter {

		private int thumbSize;
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		private IntCallback callback;

		int arrayResId = R.array.Photogallery_1599190102_d78703195d_photo_index_files;

		Resources resources;
		String[] photoFiles;

		public PhotoGridAdapter(Context cxt, int thumbSize, IntCallback itemCallback) {
			super();

			inflater = LayoutInflater.from(cxt);
			imageLoader = ImageLoader.getInstance(cxt);
			resources = cxt.getResources();
			photoFiles = resources.getStringArray(arrayResId);

			// edge length of the square grid entries
			this.thumbSize = thumbSize;

			callback = itemCallback;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if (viewHolder != null) {
				if (viewHolder.thumbnail != null) {
					String photoPath = "Photogallery_1599190102_d78703195d" + "/gallery_" + "4" + "/" + photoFiles[position];

					// the target is used to get async image load notification
					final ImageTarget target = new ImageTarget(viewHolder.thumbnail, photoPath);

					// set the expected target image name as the tag,
					// and compare with target before setting the drawable
					viewHolder.thumbnail.setTag(photoPath);
					BitmapDrawable thumbnail =
							imageLoader.loadDrawable(photoPath, target);
					// A drawable returned at once is applied here and the tag is cleared; a null
					// return leaves the tag set for the target to compare against.
					if (thumbnail != null) {
						viewHolder.thumbnail.setImageDrawable(thumbnail);
						viewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
			// Each entry is inflated from index_grid_entry and its holder gets the square size and
			// the activity's callback.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(view, thumbSize, callback);
		}

		/**
		 * Static, so it reads the outer class's static flags and reaches the activity only through
		 * the callback.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private IntCallback callback;

			/**
			 * Holds the image thumbnail and click handler.
			 */
			ImageView thumbnail = null;

			public PhotoViewHolder(View view, int thumbSize, IntCallback callback) {
				super(view);
				this.callback = callback;

				// click handler opens content view
				view.setOnClickListener(this);

				// With both actions off, no context menu is attached.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = view.findViewById(R.id.thumbnail);

				// square thumbnail of thumbSize
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (callback != null) {
					// The position can be RecyclerView.NO_POSITION while the layout is changing;
					// it is passed on unchanged.
					int position = getAdapterPosition();
					callback.onIndex(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo) {
				// The position becomes the menu item id and each action gets its own group id,
				// matching the switch in onContextItemSelected.
				final int pos = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// wallpaper context menu option
					menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					//share option context menu entry
					menu.add(3, pos, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Inner class, so it reads and clears the activity's wallpaperPending flag; any wallpaper
	 * change while a request is pending shows one success toast, after which the flag is cleared.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// report a wallpaper set by this activity
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}
}
