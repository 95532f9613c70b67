// Stand-in for Cocos2d-x's Cocos2dxGLSurfaceView (engine not available): a plain GLSurfaceView
// with no renderer; it draws nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
