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
            if (file.exists()) {
                return filePath + "/" + fileName;
            }
            Utils.createDir(filePath);
            try (FileOutputStream os = new FileOutputStream(filePath + "/" + fileName)) {
                os.write(data);
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return filePath + "/" + fileName;
    }


    /**
     * 通过文件名转换路径目录
     *
     * @param isDir    是否只要目录,  true：只要目录，false：要加文件名
     */
    public static String getLocalImgPath(String fileName, boolean isDir) {
        if (isDir) {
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
