/*
 * Builds file paths under the app's external files directory, and writes bitmaps, note JSON and
 * decoded Base64 images there. Every path starts at ROOT, computed when the class first loads from
 * LibraryKit's context, so LibraryKit.init must already have run. Persistent files sit under
 * ROOT/res, grouped by kind, while temporary images go under ROOT/images, which clearTempFile
 * removes as a whole. Plain path getters create nothing; getters that call
 * FileUtil.mkDirsIfNotExist prepare before returning. I/O failures are caught and turned into a
 * false or null return.
 */
package com.landarix.base.manager;

import android.graphics.Bitmap;
import android.util.Base64;

import com.landarix.base.LibraryKit;
import com.landarix.base.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

/**
 * 存放缓存文件
 * 在sdcard路径下
 *
 */
public class FileManager {
    /**
     * requireNonNull throws during class initialisation when getExternalFilesDir returns null, as
     * it does when shared storage is unavailable; an uninitialised LibraryKit also fails here.
     */
    private static final String ROOT = Objects
            .requireNonNull(LibraryKit.getContext().getExternalFilesDir(null)).getAbsolutePath();
    public static final String HISTORY = "History";
    public static final String STICKER = "Sticker";

    private static final String SUFFIX_BITMAP = ".png";

    /**
     * 保存笔记的绝对路径
     * 本地根目录
     * /.../History
     * /.../History/historyId.png   (缩略图)
     */

    private static final String RESOURCE = "res";
    private static final String TEMP = "images";
    private static final String TYPEFACE = "Typeface";
    private static final String FIRMWARE = "Firmware";
    /**
     * 存放笔记的文件夹
     * /.../Note
     * /.../Note/{noteId}
     * /.../Note/{noteId}/Sticker
     * /.../Note/{noteId}/note.json
     */
    private static final String NOTE = "Note";
    private static final String APK = "Apk";

    /**
     * Writes the preview image first and note.json second. The JSON is written only when no bitmap
     * was given or the preview compressed without an exception, and the result is true only if
     * that JSON write also succeeds. The preview goes straight into the note folder, so call
     * createNote first: if ROOT/res/Note/{noteId} is missing, opening the preview stream fails,
     * the method returns false, and no JSON is written.
     */
    public static boolean saveNote(long noteId, String content, Bitmap bitmap) {
        boolean ret = false;
        // Starts true so that a null bitmap skips the preview yet still lets the JSON be saved.
        boolean saveImg = true;
        if (bitmap != null) {
            String previewPath = getNotePreview(noteId);
            saveImg = false;
            try {
                FileOutputStream fos = new FileOutputStream(previewPath);
                // Lossy WEBP at quality 75, even though the preview path has no file extension.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 75, fos);
                fos.close();
                // Set only after close returns, so a failing flush also counts as failure.
                saveImg = true;
            } catch (Exception ignore) {

            }
        }
        if (saveImg) {
            ret = true;
            File jsonFile = FileManager.getNoteFile(noteId);
            String dir = jsonFile.getParent();
            File file = new File(dir);
            //创建不存在的文件夹
            file.mkdirs();
            try (FileWriter fw = new FileWriter(jsonFile)) {
                fw.write(content);
                fw.flush();
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Same WEBP 75 write as in saveNote, without the JSON. A null bitmap raises
     * NullPointerException, which is caught, so the result is false.
     */
    public static boolean saveNotePreview(long noteId, Bitmap bitmap) {
        String previewPath = getNotePreview(noteId);
        try {
            FileOutputStream fos = new FileOutputStream(previewPath);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 75, fos);
            fos.close();
            return true;
        } catch (Exception ignore) {

        }
        return false;
    }

    public static File getPriHisFile(long historyId) {
        // With historyId 42, the parts are ROOT, "res", "History" and "42.png".
        String path = FileUtil.pathCombin(ROOT, RESOURCE, HISTORY, historyId + SUFFIX_BITMAP);
        File file = new File(path);
        FileUtil.mkDirsIfNotExist(file);
        return file;
    }

    public static File getTypefaceFile(long typefaceId) {
        // The file name is the bare id with no extension.
        String path = FileUtil.pathCombin(ROOT, RESOURCE, TYPEFACE, String.valueOf(typefaceId));
        File file = new File(path);
        FileUtil.mkDirsIfNotExist(file);
        return file;
    }

    public static File getFirmwareFile() {
        // The name is fixed, so every firmware download uses one and the same path and replaces
        // the last.
        String path = FileUtil.pathCombin(ROOT, RESOURCE, FIRMWARE, "firmware.zip");
        File file = new File(path);
        FileUtil.mkDirsIfNotExist(file);
        return file;
    }

    /**
     * Writes a lossless PNG (Android ignores the quality value for PNG) and returns the path, or
     * null if opening or writing fails. The path is the one getTempPicPath(historyId) builds, so
     * both methods address the same file for the same id.
     */
    public static String saveTempBitmap(long historyId, Bitmap bitmap) {
        String path = FileUtil.pathCombin(ROOT, TEMP, historyId + SUFFIX_BITMAP);
        File file = new File(path);
        FileUtil.mkDirsIfNotExist(file);
        boolean ret = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret ? path : null;
    }

    /**
     * Writes to getTempPicFile(assetId), the same file saveTempBitmap uses for that id. Every
     * exception is caught, a null bitmap included, and gives false.
     */
    public static boolean saveTempFile(long assetId, Bitmap bitmap) {
        File tempFile = FileManager.getTempPicFile(assetId);
        boolean ret;
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            ret = true;
        } catch (Exception ignore) {
            ret = false;
        }
        return ret;
    }


    /**
     * The suffix is appended to the id as given, so the caller supplies the dot: 7 with ".jpg"
     * yields "7.jpg". Nothing is created on disk.
     */
    public static String getTempPicPath(long assetId, String suffix) {
        return FileUtil.pathCombin(ROOT, TEMP, assetId + suffix);
    }

    public static String getTempPicPath(long assetId) {
        return getTempPicPath(assetId, SUFFIX_BITMAP);
    }

    public static File getTempPicFile(long assetId, String suffix) {
        File file = new File(getTempPicPath(assetId, suffix));
        FileUtil.mkDirsIfNotExist(file);
        return file;
    }

    public static File getTempPicFile(long assetId) {
        return getTempPicFile(assetId, SUFFIX_BITMAP);
    }

    /**
     * Deletes the whole images folder, so every path returned by saveTempBitmap, saveTempFile or
     * getTempPicFile stops pointing at a file.
     */
    public static void clearTempFile() {
        String path = FileUtil.pathCombin(ROOT, TEMP);
        FileUtil.deleteDir(path);
    }

    /**
     * 创建笔记文件夹
     */
    public static void createNote(long noteId) {
        // mkdirs also creates the res and Note parents. This must run before saveNote with a
        // bitmap, saveNotePreview or saveNoteBitmap, which open files directly in this folder.
        String path = getNoteDir(noteId);
        File file = new File(path);
        file.mkdirs();
    }

    /**
     * 笔记文件夹
     */
    public static String getNoteDir(long noteId) {
        return FileUtil.pathCombin(ROOT, RESOURCE, NOTE, String.valueOf(noteId));
    }

    /**
     * 笔记内容json文本
     */
    public static File getNoteFile(long noteId) {
        // Only builds the File; saveNote creates its parent folder before writing.
        String path = FileUtil.pathCombin(ROOT, RESOURCE, NOTE, String.valueOf(noteId), "note.json");
        return new File(path);
    }

    /**
     * 列表预览
     */
    public static String getNotePreview(long noteId) {
        // No extension is added, even though the callers write WEBP data here.
        return FileUtil.pathCombin(ROOT, RESOURCE, NOTE, String.valueOf(noteId), "preview");
    }

    /**
     * Decodes with Base64.DEFAULT and writes the bytes to one fixed file, so each call replaces
     * the file an earlier call returned. IOException gives null, while malformed Base64 makes
     * decode throw IllegalArgumentException, which is not caught here.
     */
    public static File createBase64ImgFile(String base64) {
        byte[] imgByte;
        try {
            imgByte = Base64.decode(base64, Base64.DEFAULT);
            File base64ImgFile = getBase64ImgFile();
            FileOutputStream fos = new FileOutputStream(base64ImgFile);
            fos.write(imgByte);
            fos.close();
            return base64ImgFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes any existing file at the fixed path, so the caller always writes into a fresh file,
     * and every call returns the same path.
     */
    public static File getBase64ImgFile() {
        String path = FileUtil.pathCombin(ROOT, RESOURCE, "base64", "base64Img.png");
        File file = new File(path);
        FileUtil.mkDirsIfNotExist(file);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }


    /**
     * 笔记缩放图
     */
    public static boolean saveNoteBitmap(long noteId, String name, Bitmap bitmap) {
        // name is used unchanged as the file name inside the note folder. The WEBP is written at
        // quality 100, and the folder must already exist, made by createNote.
        String fullPath = getNoteBitmap(noteId, name);
        boolean ret;
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public static String getNoteBitmap(long noteId, String name) {
        return FileUtil.pathCombin(ROOT, RESOURCE, NOTE, String.valueOf(noteId), name);
    }

    public static String getNoteSticker(long noteId, long stickerId) {
        // Builds the path only; the Sticker folder is not created here.
        return FileUtil.pathCombin(ROOT, RESOURCE, NOTE, String.valueOf(noteId), STICKER, String.valueOf(stickerId));
    }

    /**
     * Returns the folder as a File without creating it.
     */
    public static File getApkDir() {
        String path = FileUtil.pathCombin(ROOT, RESOURCE, APK);
        return new File(path);
    }

    public static File getApkFile(long timeStamp) {
        // The timestamp becomes the name, so 1000 yields "1000.apk"; nothing is created on disk.
        String path = FileUtil.pathCombin(ROOT, RESOURCE, APK, timeStamp + ".apk");
        return new File(path);
    }
}
