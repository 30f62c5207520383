package com.welrevio.admobnextadapter.applovin;

public final class R {
    private R() {
    }
}
