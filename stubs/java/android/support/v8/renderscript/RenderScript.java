// Stand-in for the RenderScript support library's RenderScript (a renderer, not served): wraps the framework android.renderscript.RenderScript.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * A RenderScript context, backed by the framework one.
 */
public class RenderScript {

    final android.renderscript.RenderScript framework;

    private RenderScript(android.renderscript.RenderScript framework) {
        this.framework = framework;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        framework.destroy();
    }
}
