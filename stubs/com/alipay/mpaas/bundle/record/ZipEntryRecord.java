package com.alipay.mpaas.bundle.record;

import okio.ByteString;

/**
 * Stand-in for mPaaS's ZipEntryRecord: what was read from one archive entry, enough to write the
 * entry again the same way. The short field names are the record's own.
 */
public class ZipEntryRecord {
    /** Kind of entry. */
    public EntryType m;
    /** MD5 of the extracted file. */
    public String n;
    /** Entry name. */
    public String o;
    /** Modification time. */
    public long q;
    /** CRC-32, size and compressed size. */
    public Long t;
    public Long u;
    public long v;
    /** Compression method. */
    public Integer w;
    /** General purpose flag. */
    public Integer x;
    /** Extra field. */
    public ByteString y;
    /** Comment. */
    public String z;
}
