package com.jalroVia.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalroVia.config.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Assets and the cache folders on disk.
 */
public class AssetUtil {

    /** The whole UTF-8 text of an asset, "" when it cannot be read. */
    public static String readAsset(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            // Decoded as UTF-8 only after the whole asset has been read.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copies the files of an asset folder into destDir. */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            // An empty or missing asset folder returns before destDir is created.
            if (names == null || names.length == 0) {
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names) {
                InputStream in = context.getAssets().open(assetDir + "/" + name);
                OutputStream out = new FileOutputStream(new File(destDir, name));
                copy(in, out);
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The emoji index (one "file name,code" a line) as asset path -> code, in file order:
     * "emoji/1/f01.png" -> "[微笑]".
     */
    public static Map<String, String> loadAssetMap(Context context, String indexPath) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Keeps the index's folder with its trailing slash. "emoji/1/index.txt" gives "emoji/1/",
        // and an index at the asset root gives "".
        String dir = indexPath.substring(0, indexPath.lastIndexOf('/') + 1);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(indexPath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Lines without a comma, or with nothing before it, are skipped. Only the first
                // comma splits, so a code may itself contain commas.
                if (comma > 0) {
                    // A repeated file name replaces the earlier code but keeps its first position
                    // in the map.
                    map.put(dir + line.substring(0, comma).trim(), line.substring(comma + 1).trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error, holds the lines read up to that point.
        return map;
    }

    /** null when the asset is not a readable picture */
    public static Drawable loadDrawable(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            // decodeStream returns null for data that is not a picture.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes a JPEG; returns its path, or "" when it could not be written. */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        try {
            new File(dir).mkdirs();
            File file = new File(dir, fileName);
            OutputStream out = new FileOutputStream(file);
            // JPEG at quality 100; any transparency is dropped.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** "0" for nothing, else B, KB, MB or GB with up to two decimals */
    public static String formatSize(long bytes) {
        // Zero and negative sizes both give "0".
        if (bytes <= 0) {
            return "0";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Stops at GB: 1536 gives "1.5KB", 5 gives "5B", and 2048 GB gives "2048GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // DecimalFormat uses the default locale, so the decimal sign may be a comma.
        return new DecimalFormat("#.##").format(size) + units[unit];
    }

    /** Total bytes of the files under a folder, 0 when it is absent. */
    public static long getFileSize(String dirPath) {
        return sizeOf(new File(dirPath));
    }

    public static long getFileLength(String filePath) {
        return new File(filePath).length();
    }

    /** Empties the image, cache and json folders; the folders themselves stay. */
    public static void clearCacheDir(Context context) {
        deleteContents(new File(AppConfig.imageDir));
        deleteContents(new File(AppConfig.cacheDir));
        deleteContents(new File(AppConfig.jsonDir));
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a listable folder, so it counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, since File.delete cannot remove a folder that still has
                // contents.
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[AppConfig.BUFFER_SIZE];
        int count;
        // read returns -1 only at the end and may fill less than the buffer, so only count bytes
        // are written.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
