package com.welrevio.admobnextadapter.moloco;

public final class R {
    private R() {
    }
}
