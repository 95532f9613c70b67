package com.melnodex.video.player.playlist;

/**
 * 播放遇到的错误类型
 *
 */
public enum PlayerError{
    // 文件未找到或删除
	File_NotFound,
    // 不支持的文件类型。
    FileType_NotSupported,
    // 最后一次重试错误。
    Retry_Error,
    // 播放器未知错误。
    MediaPlayer_Error,
    // 网络错误
    Network_Error,
    // SD卡没插入或分区问题
    SD_Error,
    // SD剩余空间不足
    Not_Enough_Space
}
