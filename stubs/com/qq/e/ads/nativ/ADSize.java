// Stand-in for the GDT ad SDK's ADSize (SDK not available): the size is not used.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
