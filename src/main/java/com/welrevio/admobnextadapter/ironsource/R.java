package com.welrevio.admobnextadapter.ironsource;

public final class R {
    private R() {
    }
}
