// Stand-in for io.fabric.sdk.android.Fabric (Fabric, not served): keeps the kits and the app
// identifier it is set up with; getKit finds a kit for the kits' own static methods.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;
    private final String appIdentifier;

    private Fabric(List<Kit> kits, String appIdentifier) {
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    public static synchronized Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    /** The kit of that class that Fabric.with was given, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public static class Builder {
        private List<Kit> kits = Collections.emptyList();
        private String appIdentifier;

        public Builder(Context context) {
            appIdentifier = context.getPackageName();
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, appIdentifier);
        }
    }
}
