package com.welrevio.admobnextadapter.lormetix;

public final class R {
    private R() {
    }
}
