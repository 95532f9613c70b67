// Stands in for the Walle channel reader (not available): reads the "channel" value of the JSON
// kept in the installed APK's signing block under id 0x71777777; without one, the given default.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context, String defaultChannel) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String channel = new JSONObject(readBlock(apk.getChannel())).optString("channel");
            return channel.isEmpty() ? defaultChannel : channel;
        } catch (Exception e) {
            return defaultChannel;
        }
    }

    /** The value of CHANNEL_BLOCK_ID in the APK Signing Block that ends where the central directory starts. */
    private static String readBlock(FileChannel ch) throws Exception {
        long size = ch.size();
        int tail = (int) Math.min(size, 0xffff + 22);
        ByteBuffer end = read(ch, size - tail, tail);
        int eocd = tail - 22;
        while (eocd >= 0 && end.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        long cdOffset = end.getInt(eocd + 16) & 0xffffffffL;
        ByteBuffer footer = read(ch, cdOffset - 24, 24);
        if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
            throw new Exception("no signing block");
        }
        // The block: its size (8 bytes, not counting itself), the id-value pairs, the footer.
        long blockSize = footer.getLong(0);
        ByteBuffer pairs = read(ch, cdOffset - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long len = pairs.getLong();
            int id = pairs.getInt();
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                return new String(value, "UTF-8");
            }
            pairs.position(pairs.position() + (int) len - 4);
        }
        throw new Exception("no channel");
    }

    private static ByteBuffer read(FileChannel ch, long pos, int len) throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        ch.read(buf, pos);
        buf.flip();
        return buf;
    }
}
