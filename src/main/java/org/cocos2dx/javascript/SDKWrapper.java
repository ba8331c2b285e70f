/*
 * Keeps one shared instance that remembers the latest context and GL view it is handed. Every
 * lifecycle hook has an empty body, so those calls return at once and change nothing.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Hub that hands the activity's lifecycle to third-party SDK plug-ins. No plug-in is registered in
 * this project, so it keeps the context and view it is given and the lifecycle calls end here.
 */
public class SDKWrapper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same two fields.
     */
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private Context context;
    private GLSurfaceView glSurfaceView;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Also overwrites the context that init stored, so whichever of the two methods ran last
     * decides which context is kept.
     */
    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        this.glSurfaceView = view;
        this.context = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
