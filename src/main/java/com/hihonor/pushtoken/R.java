package com.hihonor.pushtoken;

public final class R {

    private R() {
    }
}
