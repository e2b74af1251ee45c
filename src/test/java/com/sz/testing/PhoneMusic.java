/*
 * Serves a fixed list of four songs as the media store's content provider, and registers each
 * song's path with Robolectric's shadow media player so the app can prepare and play it. install()
 * has to run before the app queries the media store or opens a song path. query ignores the URI,
 * selection and sort order and returns every row of SONGS, filling each requested column from it.
 */
package com.sz.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's music as the system's media store lists it, and playable by its media player.
 */
public class PhoneMusic extends ContentProvider {
    /** title, artist, path, duration (ms) */
    public static final Object[][] SONGS = {
            {"Blue Sky", "Anna", "/sdcard/Music/blue_sky.mp3", 180000},
            {"Autumn", "Ben", "/sdcard/Music/autumn.mp3", 200000},
            {"Bright Road", "Cleo", "/sdcard/Music/bright_road.mp3", 150000},
            {"Silence", "Dan", "/sdcard/Music/silence.mp3", 0},
    };

    public static void install() {
        // Binding to MediaStore.AUTHORITY sends queries on any media-store URI to this provider.
        Robolectric.buildContentProvider(PhoneMusic.class).create(MediaStore.AUTHORITY);
        for (Object[] song : SONGS) {
            // The shadow player gets each song's duration with no preparation delay, so Silence
            // reports a length of 0 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[2]),
                    new ShadowMediaPlayer.MediaInfo((Integer) song[3], 0));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection in its order, so the projection must not be null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < SONGS.length; i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Audio.Media._ID:
                        // The id is the 1-based row index: Blue Sky is 1 and Silence is 4.
                        row[c] = i + 1;
                        break;
                    case MediaStore.Audio.Media.TITLE:
                        row[c] = SONGS[i][0];
                        break;
                    case MediaStore.Audio.Media.ARTIST:
                        row[c] = SONGS[i][1];
                        break;
                    case MediaStore.Audio.Media.DATA:
                        row[c] = SONGS[i][2];
                        break;
                    default:
                        // Any column not matched above, DURATION included, gets the duration in
                        // ms; asking for DURATION on the second row gives 200000.
                        row[c] = SONGS[i][3];
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * The provider is read-only: getType and insert give null, and delete and update change
     * nothing and return 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
