// Stand-in for Cocos2d-x's Cocos2dxActivity (engine not available): it runs no game. It shows the
// subclass's onCreateView() surface under a text naming the files of the game dir the activity
// was started with (extra "game_dir").
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(onCreateView());
        String dir = getIntent().getStringExtra("game_dir");
        String[] files = dir == null ? null : new File(dir).list();
        if (files != null) {
            Arrays.sort(files);
        }
        TextView text = new TextView(this);
        text.setText(dir + "\n" + (files == null ? "" : String.join("\n", files)));
        frame.addView(text);
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
