package com.lansavex.library.shared.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Offline map tiles read from an MBTiles file (SQLite, table tiles with TMS rows). Tiles missing
 * from the file are reported as NO_TILE.
 */
public class OSMProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final SQLiteDatabase database;

    public OSMProvider(File mbtiles) {
        database = SQLiteDatabase.openDatabase(mbtiles.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // MBTiles numbers rows from the bottom (TMS), the map from the top
        int row = (1 << zoom) - 1 - y;
        Cursor cursor = database.rawQuery("select tile_data from tiles where zoom_level = ? and tile_column = ? and tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(row)});
        try {
            if (cursor.moveToFirst()) {
                return new Tile(TILE_SIZE, TILE_SIZE, cursor.getBlob(0));
            }
            return NO_TILE;
        } finally {
            cursor.close();
        }
    }
}
