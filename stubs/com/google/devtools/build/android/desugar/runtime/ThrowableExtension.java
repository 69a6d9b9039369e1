// Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension (the desugar
// runtime that Android's build tools put into an app; no registry serves it). On a JVM the
// Throwable methods it backs exist, so it calls them.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
