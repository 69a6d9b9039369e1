/*
 * Unchanged FileProvider subclass through which shared image files get content URIs.
 */
package com.dornevik.eventapp.selfies.helpers;

import android.support.v4.content.FileProvider;

public class SelfieFileProvider extends FileProvider {
}
