// Stand-in for a string helper that R8 merged into a Pangle (ByteDance) package of the compiled app; Pangle itself is not used: it only joins its arguments.
package com.bytedance.sdk.component.adexpress.dynamic.CJ;

public final class a_2 {
    private a_2() {}

    public static String k(String text, Object value) { return text + value; }
}
