package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

/**
 * interface about faultTree decrypted listener abstracting decrypted msg.
 */
public interface DecryptListener {
    /**
     * isSucc reports whether the decrypted file was saved, and faultTreeName is the file name
     * inside the fault tree directory.
     */
    void onDecryptComplete(boolean isSucc, String faultTreeName);
}
