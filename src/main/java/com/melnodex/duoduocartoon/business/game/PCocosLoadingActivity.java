/*
 * Adds nothing: it runs CocosLoadingActivity unchanged under its own class name.
 */
package com.melnodex.duoduocartoon.business.game;

public class PCocosLoadingActivity extends CocosLoadingActivity {
}
