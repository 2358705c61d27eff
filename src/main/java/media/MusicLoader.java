/*
 * Queries external audio marked as music, sorted by title, and turns each row into a Music of
 * title, artist, file path and duration.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

/** Reads the phone's music from the media store (blocking: call it off the main thread). */
public class MusicLoader {
    public static ArrayList<Music> getMusics(Context context) {
        ArrayList<Music> musics = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // A null cursor gives an empty list, because the loop checks it before moveToNext.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                // Indexes 0 to 3 follow the columns array's order.
                musics.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return musics;
    }
}
