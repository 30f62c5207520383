package com.welrevio.admobnextadapter;

public final class R {
    private R() {
    }
}
