package com.alipay.mpaas.bundle.record;

import java.util.List;

/**
 * Stand-in for mPaaS's ZipFileRecord: what was read from a whole archive, enough to write it again
 * the same way. The short field names are the record's own.
 */
public class ZipFileRecord {
    /** MD5 of the archive. */
    public String c;
    /** Archive comment. */
    public String d;
    /** Compression level. */
    public int e;
    /** Entries, in archive order. */
    public List<ZipEntryRecord> f;
}
