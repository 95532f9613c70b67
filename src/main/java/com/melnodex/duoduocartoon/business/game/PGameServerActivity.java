/*
 * Adds nothing: it runs GameServerActivity unchanged under its own class name.
 */
package com.melnodex.duoduocartoon.business.game;

public class PGameServerActivity extends GameServerActivity {
}
