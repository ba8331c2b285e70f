/*
 * Stand-in for the Cocos2d-x engine's host activity, which cannot run here (no GL, no native
 * engine). It shows what onCreateView() returns and runs GL-thread tasks at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** There is no GL thread here, so the task runs on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
