/*
 * Stand-in for the vendor's external storage file; a plain java.io.File.
 */
package com.huawei.libcore.io;

import java.io.File;

public class ExternalStorageFile extends File {
    private static final long serialVersionUID = 1L;

    public ExternalStorageFile(String path) {
        super(path);
    }
}
