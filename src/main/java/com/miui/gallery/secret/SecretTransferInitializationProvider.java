package com.miui.gallery.secret;

import androidx.startup.InitializationProvider;

/**
 * androidx.startup InitializationProvider registered under this class name.
 */
public class SecretTransferInitializationProvider extends InitializationProvider {}
