/*
 * Window helpers for immersive full screen and for drawing into the display cutout, each with an
 * Activity overload that passes on the activity's window. setWindowFullScreen reads the View
 * SYSTEM_UI_FLAG constants by name through Cocos2dxReflectionHelper. It then combines them with OR
 * and calls setSystemUiVisibility on the decor view, also through reflection.
 */
package com.melnodex.duoduocartoon.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class WindowUtils {
   public static void setWindowFullScreen(Window window) {
      // SYSTEM_UI_FLAG_IMMERSIVE_STICKY first exists in API 19; older devices are left unchanged.
      if (Build.VERSION.SDK_INT >= 19) {
         try {
            int layoutHideNavigation = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION")).intValue();
            int layoutFullscreen = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")).intValue();
            int hideNavigation = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_HIDE_NAVIGATION")).intValue();
            int fullscreen = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_FULLSCREEN")).intValue();
            int immersiveSticky = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_IMMERSIVE_STICKY")).intValue();
            int layoutStable = ((Integer)Cocos2dxReflectionHelper.getConstantValue(View.class,
             "SYSTEM_UI_FLAG_LAYOUT_STABLE")).intValue();
            View decorView = window.getDecorView();
            Class[] parameterTypes = new Class[]{Integer.TYPE};
            // The layout flags with LAYOUT_STABLE let content sit under the hidden bars without a
            // relayout when the bars reappear. IMMERSIVE_STICKY makes the bars hide again after a
            // swipe.
            Object[] arguments = new Object[]{Integer.valueOf(layoutStable | layoutHideNavigation | layoutFullscreen | hideNavigation | fullscreen | immersiveSticky)};
            Cocos2dxReflectionHelper.invokeInstanceMethod(decorView, "setSystemUiVisibility", parameterTypes, arguments);
         } catch (NullPointerException e) {
            // a flag could not be read; the window stays as it is
         }
      }

   }

   public static void setWindowNotchMode(Window window) {
      if (Build.VERSION.SDK_INT >= 28) {
         WindowManager.LayoutParams attributes = window.getAttributes();
         // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, which lets content draw into a cutout
         // on the short edges; this field only exists from API 28.
         attributes.layoutInDisplayCutoutMode = 1;
         // setAttributes is what sends the changed params to the window manager; editing the
         // object alone does not update the layout.
         window.setAttributes(attributes);
      }

   }

   public static void setActivityFullScreen(Activity activity) {
      setWindowFullScreen(activity.getWindow());
   }

   public static void setActivityNotchMode(Activity activity) {
      setWindowNotchMode(activity.getWindow());
   }
}
