/*
 * Receives each ad that AdLoader dispatches, and load failure codes.
 */
package com.melnodex.duoduocartoon.ad.item;

public interface AdItemListener {

  public void onItemSelected(AdItem adItem);

  public void onLoadFailed(int errCode);
}
