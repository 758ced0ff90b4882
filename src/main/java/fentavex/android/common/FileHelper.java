/*
 * File utilities over plain paths, each with an SD-card variant that prefixes the external storage
 * root. The stream getters and readFile return null on failure. writeFile and copy create missing
 * parent directories first, and getFiles walks a directory tree. Errors are printed instead of
 * thrown, so callers judge success by a null, empty or false result.
 */
package fentavex.android.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    /**
     * 判断是否存在SD卡
     *
     * @return true存在，false不存在
     */
    public static boolean hasSdCard() {
        // Only the MEDIA_MOUNTED state counts; a card mounted read-only reports false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡根目录
     *
     * @return SD卡根目录
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取SD卡路径文件路径
     *
     * @param path SD卡指定路径
     * @return SD卡路径文件路径
     */
    public static String getSdCardPath(String path) {
        // Joined with "//", e.g. "a/b.txt" becomes "<root>//a/b.txt"; java.io.File collapses the
        // doubled separator once the string is opened.
        return getSdCardPath() + "//" + path;
    }

    /**
     * 获取文件字节输出流
     *
     * @param path 文件路径
     * @return OutputStream
     */
    public static OutputStream getFileOutputStream(String path) {
        // Parent directories are not created here, so a path under a missing folder yields null.
        File file = new File(path);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * 获取Sd卡文件字节输出流
     *
     * @param path SD卡根目录下文件路径
     * @return 文件输出流
     */
    public static OutputStream getSdFileOutputStream(String path) {
        return getFileOutputStream(getSdCardPath(path));
    }

    /**
     * 获取文件字节输入流
     *
     * @param path 文件路径
     * @return 文件输入流
     */
    public static InputStream getFileInputStream(String path) {
        // Returns null for a missing or unreadable file; the caller owns and must close the
        // returned stream.
        File file = new File(path);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 获取SD卡文件输入流
     *
     * @param path SD卡路径下的文件路径
     * @return 文件输入流
     */
    public static InputStream getSdFileInputStream(String path) {
        return getFileInputStream(getSdCardPath(path));
    }

    /**
     * 读取文件
     *
     * @param path 文件路径
     * @return 文件字节形式内容
     */
    public static byte[] readFile(String path) {
        // If the stream getter returned null, the first read throws, the catch prints it, and the
        // method returns null.
        InputStream is = null;
        try {
            is = getFileInputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            // Copies in 1 KB chunks; an empty file yields a zero-length array, not null.
            byte[] by = new byte[1024];
            int i;
            while ((i = is.read(by)) != -1) {
                baos.write(by, 0, i);
            }
            // The finally block still closes the input stream after this return.
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取SD卡文件
     *
     * @param path SD卡路径文件路径
     * @return 文件字节形式内容
     */
    public static byte[] readSdFile(String path) {
        return readFile(getSdCardPath(path));
    }

    /**
     * 读取文件字符串内容
     *
     * @param path 文件路径
     * @return 字符串形式文件内容
     */
    public static String readFileString(String path) {
        // A missing, unreadable or empty file all give "", so callers cannot tell them apart.
        String str = "";
        byte[] bytes = readFile(path);
        if (bytes != null && bytes.length > 0)
            str = new String(bytes);
        return str;
    }

    /**
     * 读取SD卡文件字符串形式内容
     *
     * @param path SD卡路径文件路径
     * @return 字符串形式文件内容
     */
    public static String readSdFileString(String path) {
        return readFileString(getSdCardPath(path));
    }

    /**
     * 写入文件
     *
     * @param path  文件路径
     * @param bytes 字节内容
     * @return true保存成功，false保存失败
     */
    public static boolean writeFile(String path, byte[] bytes) {
        // Overwrites any existing file of the same name.
        File file = new File(path);
        OutputStream os = null;
        try {
            // Missing parent directories are made first, so a path into new folders still
            // succeeds.
            createDirForFile(path);
            os = new FileOutputStream(file);
            os.write(bytes);
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, os is still null here; the catch absorbs that, so the method
                // returns false.
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 写入SD卡文件
     *
     * @param path  SD卡路径文件路径
     * @param bytes 字节内容
     * @return true保存成功，false保存失败
     */
    public static boolean writeSdFile(String path, byte[] bytes) {
        return writeFile(getSdCardPath(path), bytes);
    }

    /**
     * 写入文件
     *
     * @param path 文件路径
     * @param str  文件字符串内容
     * @return true保存成功，false保存失败
     */
    public static boolean writeFile(String path, String str) {
        // Encodes with the platform default charset, matching readFileString.
        return writeFile(path, str.getBytes());
    }

    /**
     * 写入SD卡文件
     *
     * @param path SD卡路径文件路径
     * @param str  文件字符串内容
     * @return true保存成功，false保存失败
     */
    public static boolean writeSdFile(String path, String str) {
        return writeFile(getSdCardPath(path), str);
    }

    /**
     * 为文件创建目录
     *
     * @param path 内容路径
     */
    public static void createDirForFile(String path) {
        // Null or blank paths are ignored.
        if (path == null || path.trim().length() <= 0) return;

        File file = new File(path);
        // Directories are only made when the file itself is absent, and the result of mkdirs is
        // not checked.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
    }

    /**
     * 为文件创建目录
     *
     * @param path 内容路径
     */
    public static void createDirForSdFile(String path) {
        createDirForFile(getSdCardPath(path));
    }

    public static boolean exist(String path) {
        boolean tmpResult = false;
        try {
            // Any exception, such as one from a null path, gives false.
            tmpResult = new File(path).exists();
        } catch (Exception e) {
        }
        return tmpResult;
    }

    /**
     * 获得路径下的所有可读文件
     *
     * @param path        路径
     * @param isIterative true:迭代子路径。false:只获取当前路径下文件
     * @return 文件集合
     */
    public static List<File> getFiles(String path, boolean isIterative) {
        // listFiles returns null when the path is not a readable directory, so the method returns
        // null and not an empty list.
        File[] files = new File(path).listFiles();
        List<File> tmpFiles = null;
        if (files != null) {
            tmpFiles = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Unreadable entries are skipped whole, including their subtrees.
                if (file.canRead()) {
                    if (file.isFile()) {
                        tmpFiles.add(file);
                    } else if (isIterative && file.isDirectory()) {
                        // Recursion flattens the tree: with "d" holding "a.txt" and "s/b.txt", the
                        // result lists a.txt and b.txt.
                        List<File> subFiles = getFiles(file.getPath(), isIterative);
                        if (subFiles != null && subFiles.size() > 0) tmpFiles.addAll(subFiles);
                    }
                }
            }
        }
        return tmpFiles;
    }


    /**
     * Does nothing when the target already exists, so an existing file is never overwritten.
     */
    public static void copy(String sourcePath, String targetPath) {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);

        //目标文件不存在时，执行复制
        if (!targetFile.exists()) {
            createDirForFile(targetPath);
            FileInputStream is = null;
            FileOutputStream os = null;
            try {
                is = new FileInputStream(sourceFile);
                os = new FileOutputStream(targetFile);

                // Streams in 512-byte chunks; if an error stops the copy partway, the partial
                // target file remains.
                byte[] by = new byte[512];
                int i;
                while ((i = is.read(by)) != -1) {
                    os.write(by, 0, i);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (os != null) os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
