package com.sz.ndspadf.uitls;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sz.ndspadf.bean.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The music on the phone, from the MediaStore.
 */
public class LocalMusicUtils {

    /**
     * Every audio file the MediaStore marks as music. The sort key is the title in upper case;
     * titles that don't start with a Latin letter sort under "#".
     */
    public static List<Song> getmusic(Context context) {
        List<Song> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getInt(0));
                String name = cursor.getString(1);
                song.setName(name);
                song.setSinger(cursor.getString(2));
                song.setPath(cursor.getString(3));
                song.setDuration(cursor.getInt(4));
                String key = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
                song.setPinyin(!key.isEmpty() && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' ? key : "#" + key);
                list.add(song);
            }
        }
        return list;
    }

    /**
     * A duration in ms as "mm:ss", e.g. 185000 → "03:05".
     */
    public static String formatTime(int duration) {
        return StringUtil.getTime(duration / 1000);
    }
}
