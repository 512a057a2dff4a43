/*
 * Stores downloaded image bytes in a local cache and builds the cache paths. saveImage gets its
 * directory from ObjectsUtils.composeLocalImgPath and returns the full path at once when the file
 * already exists. Otherwise it goes through writeFile, which prepares the directory, writes the
 * bytes, and removes a half-written file before rethrowing. The three path helpers share one
 * layout: the first two characters of the name, then the next two, become nested folders.
 */
package com.dordevo.wechatc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 缓存图片：全路径--》文件路径+“/“+文件名+扩展名
     *
     * @param fileName 文件名
     * @return 返回加上文件目录的
     */
    public static String saveImage(byte[] data, String fileName) {
        String filePath = ObjectsUtils.composeLocalImgPath(fileName, true);
        File file = new File(filePath + "/" + fileName);
        try {
            // An existing file counts as cached and is not rewritten; its content is not compared
            // with data.
            if (file.exists()) {
                return filePath + "/" + fileName;
            }
            writeFile(filePath, fileName, data);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write yields null rather than a path, so callers must check for it.
            return null;
        }
        return filePath + "/" + fileName;
    }

    /**
     * Writes data to dir/fileName, creating dir first. A write that fails deletes the partial file
     * and throws.
     */
    public static void writeFile(String dir, String fileName, byte[] data) throws IOException {
        Utils.createDir(dir);
        File file = new File(dir + "/" + fileName);
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(data);
            os.flush();
        } catch (IOException e) {
            // Deleting here keeps a broken file from being taken as a finished cache entry by the
            // exists checks in saveImage and NetUtils.downloadClearImg.
            file.delete();
            throw e;
        }
    }


    /**
     * 通过文件名转换路径目录
     *
     * @param isDir    是否只要目录,  true：只要目录，false：要加文件名
     */
    public static String getLocalImgPath(String fileName, boolean isDir) {
        if (isDir) {
            // Example: "abcdef.png" gives "ab/cd" for a directory and "ab/cd/abcdef.png"
            // otherwise; a name shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException.
            return fileName.substring(0, 2) + "/" + fileName.substring(2, 4);
        }
        return fileName.substring(0, 2) + "/" + fileName.substring(2, 4) + "/" + fileName;
    }

    public static String getLocalVideoPath(String fileName, boolean isDir) {
        if (isDir) {
            return fileName.substring(0, 2) + "/" + fileName.substring(2, 4);
        }
        return fileName.substring(0, 2) + "/" + fileName.substring(2, 4) + "/" + fileName;
    }

    public static String getVoicePath(String fileName, boolean isDir) {
        if (isDir) {
            return fileName.substring(0, 2) + "/" + fileName.substring(2, 4);
        }
        return fileName.substring(0, 2) + "/" + fileName.substring(2, 4) + "/" + fileName;
    }

}
