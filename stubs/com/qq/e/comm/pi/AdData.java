// Stand-in for the GDT ad SDK's com.qq.e.comm.pi.AdData (SDK not available).
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();
}
