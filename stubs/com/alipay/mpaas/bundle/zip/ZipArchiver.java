package com.alipay.mpaas.bundle.zip;

import android.os.RemoteException;

import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for mPaaS's ZipArchiver: packs and unpacks bundle archives, keeping a record of each
 * entry so an unpacked archive can be packed again the same way.
 */
public interface ZipArchiver {
    boolean isZipFile(File file);

    void zip(File srcPath, ZipFileRecord record, File zipFile) throws IOException;

    ZipFileRecord unzip(File zipFile, File tarPath) throws RemoteException, IOException;
}
