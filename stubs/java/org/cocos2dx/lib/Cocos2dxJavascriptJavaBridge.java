/*
 * Stand-in for the Cocos2d-x engine's Java-to-JS bridge. There is no JS engine here: each script
 * the game's JS would run is kept in order and printed, so a run or a test can read what JS got.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        scripts.add(script);
        System.out.println("JS <- " + script);
        return 0;
    }
}
