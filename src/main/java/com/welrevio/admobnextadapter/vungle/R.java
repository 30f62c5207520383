package com.welrevio.admobnextadapter.vungle;

public final class R {
    private R() {}
}
