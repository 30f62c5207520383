package com.welrevio.admobnextadapter.inmobi;

public final class R {
    private R() {
    }
}
