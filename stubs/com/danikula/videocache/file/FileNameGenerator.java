// Stand-in for the danikula video cache library's FileNameGenerator (library not available).
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
