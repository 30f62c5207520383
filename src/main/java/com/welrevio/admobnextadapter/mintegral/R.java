package com.welrevio.admobnextadapter.mintegral;

public final class R {
    private R() {
    }
}
