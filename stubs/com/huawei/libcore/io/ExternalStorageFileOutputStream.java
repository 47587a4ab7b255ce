/*
 * Stand-in for the vendor's external storage output stream; a plain java.io.FileOutputStream.
 */
package com.huawei.libcore.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ExternalStorageFileOutputStream extends FileOutputStream {
    public ExternalStorageFileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
