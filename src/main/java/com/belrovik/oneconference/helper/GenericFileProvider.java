/*
 * Subclasses FileProvider; IntentHelper uses it to share documents through content URIs.
 */
package com.belrovik.oneconference.helper;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
