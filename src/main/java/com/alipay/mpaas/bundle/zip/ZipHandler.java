/*
 * Packs a folder into a zip archive and unpacks an archive into a folder, recording each entry's
 * metadata so that a later repack can reproduce entry names, order, times, methods, CRCs, sizes,
 * flags, extras and comments. unzip wipes and recreates the target folder. readZipRecord then
 * extracts every entry and fills a ZipFileRecord with the archive comment, the archive MD5 and one
 * ZipEntryRecord per entry. zip removes any old output file, then writeZip either walks the source
 * folder at maximum compression or, when a record with entries is given, replays those entries in
 * their recorded order.
 */
package com.alipay.mpaas.bundle.zip;

import android.os.RemoteException;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.checksum.FileChecksum;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okio.ByteString;

/**
 * ZipHandler is a pure Java implementation of ZipArchiver.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public class ZipHandler implements ZipArchiver {

    /**
     * Tells whether a non-zip entry is treated as a 7z entry; when absent, entries are plain files.
     */
    private SevenZipChecker sevenZip;

    /**
     * Opening the file with ZipFile is the whole test: any exception, such as a missing file or
     * non-zip content, leaves false, and on success the handle is closed at once.
     */
    @Override
    public final boolean isZipFile(File file) {
        boolean bRet = false;
        try {
            ZipFile zf = new ZipFile(file);
            bRet = true;
            zf.close();
        } catch (Exception e) {
        }
        return bRet;
    }

    @Override
    public final void zip(File srcPath, ZipFileRecord zipFileRecord, File zipFile)
            throws IOException {
        Log.i("ZipHandler", "zip : " + srcPath + " => " + zipFile);
        // An existing output file must be deleted before writing; if deletion fails, an
        // IOException stops the call before anything is written.
        if (zipFile.exists() && !FileUtil.deleteSingleFileImmediately(zipFile)) {
            throw new IOException("Failed to delete file: " + zipFile);
        }
        writeZip(srcPath, zipFileRecord, zipFile);
    }

    @Override
    public ZipFileRecord unzip(File srcZipFile, File tarPath)
            throws RemoteException, IOException {
        Log.d("ZipHandler", "unzip : " + srcZipFile + " => " + tarPath);
        // The target folder is removed first so extracted files never mix with older ones; mkdirs
        // can then be required to succeed because the folder no longer exists.
        if (tarPath.exists() && !FileUtil.deleteFile(tarPath)) {
            throw new IOException("Failed to delete dir: " + tarPath);
        }
        if (!tarPath.mkdirs()) {
            throw new IOException("Failed to mkdir: " + tarPath);
        }
        return readZipRecord(srcZipFile, tarPath);
    }

    private static void writeZip(File srcDir, ZipFileRecord zipFileRecord,
                                 File zipFile) throws IOException {
        // The stream is opened before the try, so if the output file cannot be created the
        // constructor throws and there is nothing to close.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
        // A missing record, or one with a null or empty entry list, means a fresh walk of srcDir;
        // otherwise the record's entries drive every name and header field.
        if (zipFileRecord == null || zipFileRecord.f == null || zipFileRecord.f.isEmpty()) {
            // walk in, do zip...
            zos.setLevel(9);
            File[] allDirFile = FileUtil.listFiles(srcDir);
            String parentDir = srcDir.getAbsolutePath() + File.separator;
            for (File file : allDirFile) {
                Log.d("ZipHandler", "PutNextEntry: " + file);
                // Entry names are made relative by stripping the source prefix: with srcDir
                // "/data/b" and file "/data/b/lib/x.so", "/data/b/" is removed, leaving
                // "lib/x.so".
                ZipEntry entry = new ZipEntry(file.getAbsolutePath().replace(parentDir, ""));
                entry.setSize(file.length());
                entry.setMethod(ZipEntry.DEFLATED);
                // The walk stamps every entry with the current time, so two runs over the same
                // folder give different archives.
                entry.setTime(System.currentTimeMillis());
                zos.putNextEntry(entry);
                InputStream is = new FileInputStream(file);
                try {
                    StreamUtil.copyStreamWithoutClosing(is, zos);
                } finally {
                    StreamUtil.closeSafely(is);
                }
                zos.closeEntry();
                zos.flush();
            }
        } else {
            // Replays the compression level and the archive comment that were kept in the record.
            zos.setLevel(zipFileRecord.e);
            String comment = zipFileRecord.d;
            if (comment != null) {
                zos.setComment(comment);
            }
            for (ZipEntryRecord entryRecord : zipFileRecord.f) {
                // Each recorded name is resolved against srcDir, the folder that unzip extracted
                // into.
                File file = new File(srcDir, entryRecord.o);
                Log.d("ZipHandler", "PutNextEntry: " + file);
                ZipEntry entry = new ZipEntry(entryRecord.o);
                entry.setTime(entryRecord.q);
                // A missing method defaults to DEFLATED and is written back into the record, so
                // the caller's record is changed as a side effect, as also happens for t and u
                // below.
                if (entryRecord.w == null) {
                    entryRecord.w = ZipEntry.DEFLATED;
                }
                entry.setMethod(entryRecord.w);

                // For SEVEN_Z entries the size comes from the file on disk. STORED entries must
                // declare their CRC and compressed size before the data, so both are taken from
                // the file here.
                if (EntryType.SEVEN_Z == entryRecord.m) {
                    entry.setSize(file.length());
                    if (entryRecord.w == ZipEntry.STORED) {
                        entry.setCrc(FileChecksum.computeCrc32(file));
                        entry.setCompressedSize(file.length());
                    }
                } else {
                    // The CRC kept from unzip is reused, and it is recomputed from the file only
                    // when absent.
                    if (entryRecord.t == null) {
                        entryRecord.t = FileChecksum.computeCrc32(file);
                    }
                    entry.setCrc(entryRecord.t);

                    if (entryRecord.u == null) {
                        entryRecord.u = file.length();
                    }
                    entry.setSize(entryRecord.u);

                    // For STORED entries the compressed size comes from the record, which for a
                    // stored entry equals its uncompressed size.
                    if (entryRecord.w == ZipEntry.STORED) {
                        entry.setCompressedSize(entryRecord.v);
                    }
                }

                // The flag is set through reflection on ZipEntry's non-public field. Any failure,
                // such as a runtime without that field, is ignored and the default flag stays.
                Integer flag = entryRecord.x;
                if (flag != null) {
                    try {
                        //ZipEntry的flag字段,使用反射,只作兼容性处理
                        ReflectUtil.setFieldValue(ZipEntry.class, entry, "flag", flag);
                    } catch (Throwable e) {
                    }
                }

                ByteString extra = entryRecord.y;
                if (extra != null) {
                    entry.setExtra(extra.toByteArray());
                }

                String entryComment = entryRecord.z;
                if (entryComment != null) {
                    entry.setComment(entryComment);
                }

                zos.putNextEntry(entry);
                // Directory entries, and names with no regular file on disk, are written as empty
                // entries; only regular files have their bytes copied.
                if (file.isFile()) {
                    InputStream is = new FileInputStream(file);
                    try {
                        StreamUtil.copyStreamWithoutClosing(is, zos);
                    } finally {
                        StreamUtil.closeSafely(is);
                    }
                }
                // For STORED entries, closeEntry checks the bytes written against the declared
                // size and CRC and throws a ZipException on a mismatch.
                zos.closeEntry();
                zos.flush();
            }
        }
        // Closing inside the try lets a failure while writing the central directory surface as an
        // IOException. The close in finally covers earlier failures and ignores its own errors.
        zos.close();
        } finally {
            try {
                zos.close();
            } catch (IOException e) {
            }
        }
    }

    private ZipFileRecord readZipRecord(File srcFile, File tarPath)
            throws IOException {
        ZipFileRecord zipFileRecord = new ZipFileRecord();
        ZipFile zipFile = new ZipFile(srcFile);
        try {
            // The list is created up front, so an archive with no entries yields an empty list
            // rather than null, and writeZip would then take the folder-walk path.
            zipFileRecord.f = new ArrayList<>();

            // getComment may be missing on some Android runtimes; catching Throwable turns a
            // NoSuchMethodError into a warning and leaves the comment null.
            try {
                zipFileRecord.d = zipFile.getComment();
            } catch (Throwable e) {
                Log.w("ZipHandler", "java.lang.NoSuchMethodError: java.util.zip.ZipFile.getComment().");
            }

            zipFileRecord.c = Md5Verifier.genFileMd5sum(srcFile);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();

                // A name containing "..", a backslash or "%" aborts the whole extraction, and
                // files extracted before it stay in tarPath.
                if (!isSafePath(name)) {
                    throw new IOException("pathSecurityCheck fail: " + name);
                }

                ZipEntryRecord entryRecord = new ZipEntryRecord();
                if (entry.isDirectory()) {
                    entryRecord.m = EntryType.DIRECTORY;
                    File dir = new File(tarPath, name);
                    Log.d("ZipHandler", "ExtractEntry: " + dir);
                    // An existing folder is accepted; only a failed creation is an error.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("Failed to mkdir: " + dir);
                    }
                } else {
                    File file = new File(tarPath, name);
                    // Parent folders are created on demand because a file entry may come before
                    // its directory entry or have none.
                    File parentDir = file.getParentFile();
                    if (!parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("Failed to mkdir: " + parentDir);
                    }
                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(file);
                    StreamUtil.streamToStream(in, out);
                    Log.d("ZipHandler", "ExtractEntry: " + file);
                    // Each extracted file's MD5 is stored, while the whole archive's MD5 is kept
                    // on the file record above.
                    entryRecord.n = Md5Verifier.genFileMd5sum(file);

                    // The type is chosen by content. A file that opens as a zip is ZIP; otherwise
                    // it is SEVEN_Z only when sevenZip is set and reports availability, else FILE.
                    // Directories are always DIRECTORY.
                    boolean isZipFile = isZipFile(file);
                    if (isZipFile) {
                        // 内嵌的 zip 档案标记 EntryType 为 ZIP
                        entryRecord.m = EntryType.ZIP;
                    } else if (sevenZip == null || !sevenZip.isAvailable()) {
                        entryRecord.m = EntryType.FILE;
                    } else {
                        entryRecord.m = EntryType.SEVEN_Z;
                    }
                }
                // Header fields are copied for every entry, directories included, so writeZip can
                // reproduce them exactly.
                entryRecord.o = name;
                entryRecord.q = entry.getTime();
                entryRecord.t = entry.getCrc();
                entryRecord.u = entry.getSize();
                entryRecord.v = entry.getCompressedSize();
                entryRecord.w = entry.getMethod();

                // When reflection fails the flag stays null, and writeZip then leaves the new
                // entry's flag untouched.
                Integer flag = null;
                try {
                    //ZipEntry的flag字段,使用反射,只作兼容性处理
                    flag = (Integer) ReflectUtil.getFieldValue(ZipEntry.class, entry, "flag");
                } catch (Throwable e) {
                }
                entryRecord.x = flag;

                byte[] bytes = entry.getExtra();
                if (bytes != null) {
                    entryRecord.y = ByteString.of(bytes);
                }
                entryRecord.z = entry.getComment();

                zipFileRecord.f.add(entryRecord);
            }
            // The finally block still closes the ZipFile after returning or throwing, and ignores
            // errors from close.
            return zipFileRecord;
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * check if is safe path when unzip
     *
     * @param path marks the unzip path
     * @return <code>true</code> if is safe path, and <code>false</code> otherwise
     */
    private static boolean isSafePath(String path) {
        // Names in subfolders ("a/b.txt") and directory entries ("a/") pass; any "..", even inside
        // a name like "x..y", fails, so an entry cannot leave the target folder.
        if (path.contains("..") || path.contains("\\") || path.contains("%")) {
            return false;
        } else {
            return true;
        }
    }

}
