package com.prisario.photoeditor.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Returns silently on empty arguments, a missing archive or any exception. Callers get no
     * success signal, and files written before a failure stay on disk.
     */
    public static void unzip(String zipPath, String descDir) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(descDir)) return;
        try {
            File pathFile = new File(descDir);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            File file = new File(zipPath);
            if (!file.exists()) return;
            // The trailing separator keeps a sibling such as out2 from passing the prefix check
            // for out.
            String canonicalDir = pathFile.getCanonicalPath() + File.separator;
            ZipFile zipFile = new ZipFile(file);
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
            ZipEntry zipEntry;
            // Entry names come from the stream pass, while each entry's bytes are read through
            // ZipFile for that same entry.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                File outFile = new File(descDir, zipEntryName);
                //防止ZipSlip漏洞
                String canonicalPath = outFile.getCanonicalPath();
                // Entries that resolve outside the target, such as "../x", are skipped rather than
                // extracted.
                if(!canonicalPath.startsWith(canonicalDir)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    byte[] buffer = new byte[1024];
                    // Overwrites an existing file. If the entry's parent folder was not created
                    // earlier, this throws and ends the whole extraction.
                    OutputStream outputStream = new FileOutputStream(outFile);
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.close();
                    inputStream.close();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
