package com.welrevio.admobnextadapter.bidmachine;

public final class R {
    private R() {
    }
}
