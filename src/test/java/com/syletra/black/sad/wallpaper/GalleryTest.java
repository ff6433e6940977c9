/*
 * Runs every test once for each of six galleries, driving the app the way a user would: the
 * launcher list starts a grid activity, and grid cells start a photo activity. Each step reads the
 * intent that the previous screen started and builds the next activity from it, so the tests
 * follow the app's own navigation. Resources are looked up at run time by the gallery's name
 * prefix, and assets by its folder. Before each test, setUp clears FileProvider's static root
 * cache so that sharing resolves against the current application's files folder.
 */
package com.syletra.black.sad.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each job of each of the six galleries, reached as the app reaches it: launcher, grid, photo
 * screen, with the intents that the screens send.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Needed before a wallpaper copy can be written; tests grant, deny or leave it unset to choose
     * a path.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Each row gives the launcher position, the id that the class and resource names are built
     * from, and the asset subfolder; the subfolder suffix need not match the row, as row 3 uses
     * gallery_4.
     */
    @Parameters(name = "gallery {0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
                {0, "1599189271_45cd85d8fa", "gallery_0"},
                {1, "1599189273_1d2771c9a8", "gallery_1"},
                {2, "1599190062_1aec2f8dbd", "gallery_2"},
                {3, "1599190102_d78703195d", "gallery_4"},
                {4, "1599190133_456a4ef945", "gallery_3"},
                {5, "1599190178_9d119ed7f5", "gallery_5"},
        });
    }

    private final int launcherRow;
    private final String name;
    private final String folder;
    private Application app;

    /**
     * For row 0 this gives name "Photogallery_1599189271_45cd85d8fa" and folder
     * "Photogallery_1599189271_45cd85d8fa/gallery_0/", whose trailing slash lets asset file names
     * be appended directly.
     */
    public GalleryTest(int launcherRow, String id, String folder) {
        this.launcherRow = launcherRow;
        this.name = "Photogallery_" + id;
        this.folder = name + "/" + folder + "/";
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache, which would still name the
        // files folder of an earlier test's application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, and get(null) reads it because it is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // ---- jobs ----

    @Test
    public void launcherListsTheGalleryAndOpensIt() {
        // The grid class is the gallery's name in the app package, so a wrong launcher row would
        // start another class.
        Activity grid = openGrid();
        assertEquals("com.syletra.black.sad.wallpaper." + name, grid.getClass().getName());
    }

    @Test
    public void gridShowsOneLoadedThumbnailPerIndexFile() {
        Activity grid = openGrid();
        assertEquals(app.getString(string("activity_title")), toolbarTitle(grid));
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        String[] thumbnails = array("photo_index_files");
        // One cell per entry of the gallery's photo_index_files array.
        assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = thumbnail(recycler, i);
            awaitImage(thumbnail);
            // Same-instance check: the cell shows the drawable held by ImageLoader for that path,
            // not a separately decoded copy.
            assertSame(cached(folder + thumbnails[i]), thumbnail.getDrawable());
        }
    }

    @Test
    public void tapOnCellOpensThatPhotoAndPagingShowsTheNext() {
        Activity grid = openGrid();
        ((View) thumbnail(grid.<RecyclerView>findViewById(R.id.recycler), 1).getParent()).performClick();
        Intent intent = next(grid);
        // The tapped position travels as the index_position extra; -1 is the default so a missing
        // extra fails the check.
        assertEquals(1, intent.getIntExtra("index_position", -1));
        FragmentActivity detail = start(intent);
        assertEquals(app.getString(string("activity_title")), toolbarTitle(detail));
        assertPage(detail, 1);
        // Without smooth scrolling the page switches at once, and idling lets the new page's
        // fragment bind its views.
        detail.<android.support.v4.view.ViewPager>findViewById(R.id.pager).setCurrentItem(2, false);
        idle();
        assertPage(detail, 2);
    }

    @Test
    public void captionsToggleAndSurviveRecreation() {
        ActivityController<? extends FragmentActivity> controller = detailController(0);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        idle();
        assertEquals(View.GONE, page(controller.get()).findViewById(R.id.captions).getVisibility());
        // Recreation keeps the hidden state, so the toggle is saved and restored with the
        // activity.
        controller.recreate();
        idle();
        assertEquals(View.GONE, page(controller.get()).findViewById(R.id.captions).getVisibility());
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        idle();
        assertEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.captions).getVisibility());
    }

    @Test
    public void gridSetsWallpaperThroughTheSetAsChooser() throws IOException {
        // With the permission already granted, the copy and chooser follow straight from the menu
        // choice.
        shadowOf(app).grantPermissions(WRITE);
        Activity grid = openGrid();
        // Group 1 is the set-wallpaper item in both the grid and photo menus; select returns what
        // onContextItemSelected reports.
        assertTrue(select(grid, gridMenu(grid, 2), 1));
        // The pictures folder starts empty, so the copy takes the unnumbered name.
        assertSetAsChooser(next(grid), "wallpaper.jpg", 2);
    }

    @Test
    public void storagePermissionIsAskedAndOnlyAGrantGoesOn() throws IOException {
        Activity grid = openGrid();
        // No grant yet, so this only asks for the permission; the copy waits for the result.
        select(grid, gridMenu(grid, 2), 1);
        assertOnlyGrantGoesOn(grid);
        assertSetAsChooser(next(grid), "wallpaper.jpg", 2);

        // The first half already wrote wallpaper.jpg, so the photo screen's copy below is expected
        // as wallpaper1.jpg.
        shadowOf(app).denyPermissions(WRITE);
        FragmentActivity detail = detailController(1).get();
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        assertOnlyGrantGoesOn(detail);
        assertSetAsChooser(next(detail), "wallpaper1.jpg", 1);
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() {
        // Makes the app show its explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        Activity grid = openGrid();
        assertRationaleRequests(grid, () -> select(grid, gridMenu(grid, 0), 1));
        FragmentActivity detail = detailController(0).get();
        assertRationaleRequests(detail, () -> select(detail, detailMenu(detail), 1));
    }

    @Test
    public void withoutSetAsHandlerTheWallpaperIsSetDirectlyAndToastedOnce() throws IOException {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, starting an intent that nothing resolves fails, so the set-as
        // chooser cannot open and the app falls back to setting the wallpaper itself.
        shadowOf(app).checkActivities(true);
        FragmentActivity detail = detailController(2).get();
        Activity grid = openGrid();
        // A change broadcast that the app did not cause must not be toasted.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("a change made elsewhere", 0, ShadowToast.shownToastCount());

        select(grid, gridMenu(grid, 1), 1);
        // The direct path wrote a system wallpaper through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        select(detail, detailMenu(detail), 1);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two direct sets and two change broadcasts end with exactly two toasts, so the earlier
        // unrequested broadcast added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridSharesTheAssetThroughFileAssetProvider() throws IOException {
        Activity grid = openGrid();
        // Group 3 is the share item.
        assertTrue(select(grid, gridMenu(grid, 2), 3));
        Intent send = chosen(next(grid), Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syletra.black.sad.wallpaper.provider.FileAssetProvider", stream.getAuthority());
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        // The shared stream's bytes are the asset's own bytes, read back through the provider.
        assertArrayEquals(asset(photo(2)), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void detailSharesACopyThroughFileProviderFromToolbarAndMenu() throws IOException {
        // The photo screen shares a copy written to its files folder, unlike the grid, which
        // shares the asset itself.
        FragmentActivity detail = detailController(1).get();
        shadowOf(detail).clickMenuItem(R.id.share);
        assertSharedCopy(next(detail));
        assertTrue(select(detail, detailMenu(detail), 3));
        assertSharedCopy(next(detail));
    }

    @Test
    public void upArrowReturnsToTheLauncher() {
        Activity grid = openGrid();
        assertUpToLauncher(grid);
        assertUpToLauncher(detailController(0).get());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void wallpaperCopyTakesTheFirstFreeNumberedName() throws IOException {
        shadowOf(app).grantPermissions(WRITE);
        // Pre-existing wallpaper.jpg and wallpaper1.jpg make the grid's copy take wallpaper2.jpg;
        // then adding wallpaper3.jpg makes the photo screen's copy take wallpaper4.jpg, so
        // numbering finds the first free name and does not simply count up.
        File dir = picturesDir();
        dir.mkdirs();
        new File(dir, "wallpaper.jpg").createNewFile();
        new File(dir, "wallpaper1.jpg").createNewFile();
        Activity grid = openGrid();
        select(grid, gridMenu(grid, 0), 1);
        assertSetAsChooser(next(grid), "wallpaper2.jpg", 0);
        new File(dir, "wallpaper3.jpg").createNewFile();
        FragmentActivity detail = detailController(1).get();
        select(detail, detailMenu(detail), 1);
        assertSetAsChooser(next(detail), "wallpaper4.jpg", 1);
    }

    @Test
    public void knownMediaStoreRowIsReusedInsteadOfInserted() {
        shadowOf(app).grantPermissions(WRITE);
        // Any MediaStore image query returns one row with _id 42, as if the copy were already
        // known.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_id"));
        row.setResults(new Object[][] {{42}});
        ContentResolver resolver = app.getContentResolver();
        shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Activity grid = openGrid();
        select(grid, gridMenu(grid, 0), 1);
        Intent attach = chosen(next(grid), Intent.ACTION_ATTACH_DATA);
        // The attach URI is built from the existing row's id rather than from a new insert.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), attach.getData());
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
    }

    @Test
    public void gridColumnsRoundUpToFillTheWidth() {
        // At mdpi 1000 dp is 1000 px: the grid uses 4 spans of 250 px, so cells fill the width
        // with nothing left over.
        RuntimeEnvironment.setQualifiers("w1000dp-h1600dp-mdpi");
        assertGrid(openGrid(), 4, 250);
    }

    @Test
    public void gridColumnsStayWhenTheWidthDividesEvenly() {
        // 1080 px divides into 3 spans of 360 px exactly, and the column count stays at 3.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertGrid(openGrid(), 3, 360);
    }

    @Test
    public void lateThumbnailIsDroppedWhenTheCellWasRebound() throws Exception {
        // A second adapter of the grid's class is built by reflection so its loads start from an
        // empty cache.
        RecyclerView recycler = openGrid().findViewById(R.id.recycler);
        // The grid's adapter class, on an empty image cache.
        Context freshApp = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself keeps any code that asks for the application
                // context on this wrapper rather than on the shared application.
                return this;
            }
        };
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter().getClass()
                .getConstructor(Context.class, int.class, IntCallback.class).newInstance(freshApp, 100, null);
        ImageLoader loader = ImageLoader.getInstance(freshApp);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        // Position 1 is loaded and shown first, so it is cached.
        adapter.onBindViewHolder(holder, 1);
        awaitImage(thumbnail);
        // Binding to 0 starts a load for that photo; rebinding to 1 right after shows the cached
        // image, so the load for 0 arrives late.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        String late = folder + array("photo_index_files")[0];
        long deadline = System.currentTimeMillis() + 5000;
        // Polls until photo 0 is in the cache or five seconds pass, so the late load has surely
        // finished.
        while (loader.loadDrawable(late, new ImageTarget(new ImageView(app), late)) == null
                && System.currentTimeMillis() < deadline) {
            idle();
        }
        // The cell still shows photo 1: the late result for position 0 was not applied to the
        // rebound cell.
        assertSame(loader.loadDrawable(folder + array("photo_index_files")[1], null), thumbnail.getDrawable());
    }

    @Test
    public void failedShareCopyFromTheToolbarStartsNothing() throws IOException {
        FragmentActivity detail = detailController(1).get();
        File files = detail.getFilesDir();
        for (File file : files.listFiles()) {
            file.delete();
        }
        // delete only removes an empty folder, hence emptying it first.
        assertTrue(files.delete());
        // A plain file where the files folder belongs: the copy for sharing cannot be written.
        assertTrue(files.createNewFile());
        shadowOf(detail).clickMenuItem(R.id.share);
        assertNull(next(detail));
    }

    @Test
    public void positionsOutsideThePhotosAreLeftAlone() {
        Activity grid = openGrid();
        // An item with id -1 in the wallpaper group stands for a position with no photo.
        RoboMenuItem unbound = new RoboMenuItem(-1);
        unbound.setGroupId(1);
        // Such an item is not handled and starts nothing.
        assertFalse(grid.onContextItemSelected(unbound));
        assertNull(next(grid));

        Intent noIndex = new Intent(app, detailClass());
        noIndex.putExtra("index_position", -1);
        FragmentActivity detail = start(noIndex);
        // An index of -1 falls back to the first photo.
        assertPage(detail, 0);
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        ((android.support.v4.view.ViewPager.OnPageChangeListener) detail).onPageScrolled(2, 0f, 0);
        assertPage(detail, 2);
    }

    // ---- helpers ----

    private Activity openGrid() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(app.getString(string("activity_title")), list.getAdapter().getItem(launcherRow));
        // Clicking with a null view is enough because the launcher reacts to the position.
        list.performItemClick(null, launcherRow, launcherRow);
        // The launcher only records the intent it starts; building the activity from it opens the
        // grid.
        return start(next(launcher));
    }

    private <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Setup resumes the activity; idling runs work it posted to the main looper.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Class<? extends Activity> detailClass() {
        try {
            // Each gallery's photo screen is its grid class name with "_Content" appended.
            return Class.forName("com.syletra.black.sad.wallpaper." + name + "_Content").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<? extends FragmentActivity> detailController(int index) {
        Intent intent = new Intent(app, detailClass());
        intent.putExtra("index_position", index);
        ActivityController<? extends FragmentActivity> controller =
                Robolectric.buildActivity(detailClass().asSubclass(FragmentActivity.class), intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Each call removes and returns the oldest recorded intent, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int string(String suffix) {
        // getIdentifier returns 0 for a missing name, so a wrong prefix fails later when the
        // resource is read.
        return app.getResources().getIdentifier(name + "_" + suffix, "string", app.getPackageName());
    }

    private String[] array(String suffix) {
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(name + "_" + suffix, "array", app.getPackageName()));
    }

    private String photo(int index) {
        // Full asset path of the photo at index, from the gallery's photo_files array.
        return folder + array("photo_files")[index];
    }

    private android.graphics.drawable.BitmapDrawable cached(String path) {
        // A throwaway target is passed so the loader hands back its drawable for the path; the
        // callers compare instances with it.
        return ImageLoader.getInstance(app).loadDrawable(path, new ImageTarget(new ImageView(app), ""));
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        // Measuring and laying out at 1080 by 1920 px makes the RecyclerView create its view
        // holders; without a layout findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static void awaitImage(ImageView view) {
        // Images arrive through posted work, so the main looper is idled until a drawable appears
        // or five seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertNotNull("image loaded", view.getDrawable());
    }

    private static String toolbarTitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static View page(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager adapter marks only the current page's fragment as visible to the user,
            // which picks it out among the attached fragments.
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no current page");
    }

    private void assertPage(FragmentActivity detail, int index) {
        View page = page(detail);
        assertEquals(array("photo_titles")[index], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array("photo_captions")[index], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        awaitImage(photo);
        // The page shows the loader's drawable for the photo at that index.
        assertSame(cached(photo(index)), photo.getDrawable());
    }

    /** The long-press menu that the grid cell at position builds. */
    private static ContextMenuBuilder gridMenu(Activity grid, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        // Laying out first makes the holder at position exist.
        thumbnail(grid.<RecyclerView>findViewById(R.id.recycler), position);
        ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    /** The long-press menu of the current photo. */
    private static ContextMenuBuilder detailMenu(FragmentActivity detail) {
        ContextMenuBuilder menu = new ContextMenuBuilder(detail);
        page(detail).findViewById(R.id.photo).createContextMenu(menu);
        return menu;
    }

    private static boolean select(Activity activity, ContextMenuBuilder menu, int group) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Takes the first item of the group, so each group is expected to hold one action.
            if (item.getGroupId() == group) {
                return activity.onContextItemSelected(item);
            }
        }
        throw new AssertionError("no menu item of group " + group);
    }

    private static Intent chosen(Intent chooser, String action) {
        assertNotNull("a chooser was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, which is unwrapped and checked.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private static File picturesDir() {
        // Folder in the public Pictures directory where wallpaper copies are written.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Sad Wallpaper");
    }

    private void assertSetAsChooser(Intent chooser, String fileName, int index) throws IOException {
        Intent attach = chosen(chooser, Intent.ACTION_ATTACH_DATA);
        assertEquals("content", attach.getData().getScheme());
        assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
        assertEquals("image/*", attach.getType());
        File copy = new File(picturesDir(), fileName);
        assertArrayEquals(asset(photo(index)), read(new FileInputStream(copy)));
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                shadowOf(app.getContentResolver()).getInsertStatements();
        // The newest MediaStore insert records the copy's absolute path in the _data column.
        assertEquals(copy.getAbsolutePath(), inserts.get(inserts.size() - 1).getContentValues().getAsString("_data"));
    }

    private void assertOnlyGrantGoesOn(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app asks for the permission with request code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        next(activity); // the system's permission screen
        // A denial and an empty result, as a cancelled request delivers, must both start nothing.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[0]);
        assertNull(next(activity));
        shadowOf(app).grantPermissions(WRITE);
        // Only after a real grant does the action go on, which the caller then checks through the
        // next started intent.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    private static void assertRationaleRequests(Activity activity, Runnable askForWallpaper) {
        askForWallpaper.run();
        // With a rationale due, the first step is the dialog, not a request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button dismisses without requesting.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        askForWallpaper.run();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button requests with code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    private void assertSharedCopy(Intent chooser) throws IOException {
        Intent send = chosen(chooser, Intent.ACTION_SEND);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is shared under FileProvider's authority, which differs from
        // FileAssetProvider's.
        assertEquals("com.syletra.black.sad.wallpaper.provider", stream.getAuthority());
        // Receivers can read the content URI only because of this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(asset(photo(1)), read(app.getContentResolver().openInputStream(stream)));
    }

    private void assertUpToLauncher(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = next(activity);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Going up starts the launcher and finishes the current screen.
        assertTrue(activity.isFinishing());
    }

    private void assertGrid(Activity grid, int columns, int cellSize) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        ImageView thumbnail = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail);
        // Cells are square: both width and height equal the computed cell size.
        assertEquals(cellSize, thumbnail.getLayoutParams().width);
        assertEquals(cellSize, thumbnail.getLayoutParams().height);
    }

    private byte[] asset(String path) throws IOException {
        return read(app.getAssets().open(path));
    }

    private static byte[] read(InputStream in) throws IOException {
        // The stream is closed after reading, whether or not reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
