package com.welrevio.admobnextadapter.soltalin;

public final class R {
    private R() {}
}
