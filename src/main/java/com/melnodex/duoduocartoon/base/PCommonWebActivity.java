/*
 * A subclass of CommonWebActivity that adds no behavior of its own.
 */
package com.melnodex.duoduocartoon.base;

public class PCommonWebActivity extends CommonWebActivity {
}
