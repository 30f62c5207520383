package com.welrevio.firebaseadapter.remoteconfig;

public final class R {
    private R() {}
}
