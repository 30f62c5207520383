package com.welrevio.admobnextadapter.bigoads;

public final class R {
    private R() {
    }
}
