// Stand-in for the RenderScript support library's Allocation (a renderer, not served): wraps the framework android.renderscript.Allocation.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Bitmap memory for a script, backed by the framework allocation.
 */
public class Allocation {

    final android.renderscript.Allocation framework;

    private Allocation(android.renderscript.Allocation framework) {
        this.framework = framework;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.framework, bitmap));
    }

    public void copyTo(Bitmap bitmap) {
        framework.copyTo(bitmap);
    }

    public void destroy() {
        framework.destroy();
    }
}
