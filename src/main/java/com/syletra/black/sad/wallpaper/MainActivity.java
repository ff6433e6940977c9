/*
 * Builds a plain ListView in code from the gallery title strings and starts the matching gallery
 * screen when a row is tapped. GALLERIES and TITLES are parallel arrays: the row at position i
 * shows TITLES[i] and launches GALLERIES[i]. Both arrays must therefore keep the same length and
 * order.
 */
package com.syletra.black.sad.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Start screen: lists the six galleries by their titles and opens the one tapped. The galleries'
 * up arrow returns here (R.array.activity_000_classes).
 */
public class MainActivity extends AppCompatActivity implements IntCallback {
    private static final Class<?>[] GALLERIES = {
            Photogallery_1599189271_45cd85d8fa.class,
            Photogallery_1599189273_1d2771c9a8.class,
            Photogallery_1599190062_1aec2f8dbd.class,
            Photogallery_1599190102_d78703195d.class,
            Photogallery_1599190133_456a4ef945.class,
            Photogallery_1599190178_9d119ed7f5.class,
    };
    private static final int[] TITLES = {
            R.string.Photogallery_1599189271_45cd85d8fa_activity_title,
            R.string.Photogallery_1599189273_1d2771c9a8_activity_title,
            R.string.Photogallery_1599190062_1aec2f8dbd_activity_title,
            R.string.Photogallery_1599190102_d78703195d_activity_title,
            R.string.Photogallery_1599190133_456a4ef945_activity_title,
            R.string.Photogallery_1599190178_9d119ed7f5_activity_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are resolved once, in onCreate, from the configuration in effect when the screen
        // is created.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        // simple_list_item_1 shows each title as a single line of text.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position passes straight through as the gallery index, so tapping the
                // third row, position 2, opens GALLERIES[2].
                onIndex(position);
            }
        });
        setContentView(list);
    }

    @Override
    public void onIndex(int index) {
        ActivityLauncher.launch(this, new Intent(this, GALLERIES[index]));
    }
}
