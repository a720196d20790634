// Stand-in for the RenderScript support library's Element (a renderer, not served): wraps the framework android.renderscript.Element.
package android.support.v8.renderscript;

/**
 * A pixel element type, backed by the framework element.
 */
public class Element {

    final android.renderscript.Element framework;

    private Element(android.renderscript.Element framework) {
        this.framework = framework;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.framework));
    }
}
