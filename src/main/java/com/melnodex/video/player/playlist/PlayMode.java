/*
 * Lists the play modes that PlayQueue.next() switches on.
 */
package com.melnodex.video.player.playlist;

public enum PlayMode{
	ORDER,
	CIRCLE,
	SINGLE
}
