package com.welrevio.admobnextadapter.facebook;

public final class R {
    private R() {
    }
}
