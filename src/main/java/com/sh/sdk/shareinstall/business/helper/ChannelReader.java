package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.business.helper.reader.ChannelInfo;
import com.sh.sdk.shareinstall.business.utils.Logger;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the channel JSON that was written into the installed APK's signing block under the ID
 * 0x71777777.
 */
public class ChannelReader {
    /**
     * ID under which the channel pair is looked up among the signing block's id-value pairs.
     */
    private static final int CHANNEL_ID = 0x71777777;
    /**
     * Signature of the ZIP End of Central Directory record, matched as a little-endian int.
     */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";
    private static ChannelReader instance;

    public static ChannelReader getInstance() {
        if (instance == null) {
            synchronized (ChannelReader.class) {
                if (instance == null) {
                    instance = new ChannelReader();
                }
            }
        }

        return instance;
    }

    /**
     * Null when the APK has no signing block or no channel pair in it.
     */
    public ChannelInfo read(Context context) {
        try {
            // Any read or JSON parse failure lands in the catch, is logged, and yields null.
            String json = readChannelValue(context.getApplicationInfo().sourceDir);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> extraInfo = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key but "channel" goes into the extra info, with its value as optString
                // returns it.
                if (!"channel".equals(key)) {
                    extraInfo.put(key, object.optString(key));
                }
            }
            // A JSON with no "channel" key gives an empty channel, not null.
            return new ChannelInfo(object.optString("channel"), extraInfo);
        } catch (Exception e) {
            Logger.debugException(e);
            return null;
        }
    }

    private String readChannelValue(String apkPath) throws Exception {
        RandomAccessFile apk = new RandomAccessFile(apkPath, "r");
        try {
            long centralDirOffset = findCentralDirOffset(apk);
            // The 24-byte footer and the 8-byte leading size need at least 32 bytes before the
            // central directory. A missing EOCD (-1) also ends here.
            if (centralDirOffset < 32) {
                return null;
            }
            // footer: size of block (8 bytes), then the 16-byte magic
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            // blockSize counts everything after the leading size field. It must hold the footer
            // and leave room for that field before the central directory.
            if (!BLOCK_MAGIC.equals(new String(magic, "US-ASCII"))
                    || blockSize < 24 || blockSize + 8 > centralDirOffset) {
                return null;
            }
            // the pairs lie between the block's leading size field and its footer
            ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                // A pair's length covers its 4-byte id plus the value. A length under 4 or one
                // running past the block ends the search with null.
                if (length < 4 || length - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                // The first pair carrying the channel id wins.
                if (id == CHANNEL_ID) {
                    return new String(value, "UTF-8");
                }
            }
            return null;
        } finally {
            apk.close();
        }
    }

    /**
     * Finds the End of Central Directory record, which may be followed by a comment, and returns
     * the offset of the central directory it names; -1 when there is none.
     */
    private long findCentralDirOffset(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        if (length < 22) {
            return -1;
        }
        // The record is 22 bytes plus a comment of up to 0xffff bytes, so the last 65557 bytes
        // reach every possible start.
        int searchSize = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer tail = read(apk, length - searchSize, searchSize);
        // Scans backwards, so the record nearest the end of the file is found first.
        for (int i = searchSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                // The central directory offset sits 16 bytes into the record and is read as
                // unsigned 32 bits.
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private ByteBuffer read(RandomAccessFile apk, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        // ZIP and signing block fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
