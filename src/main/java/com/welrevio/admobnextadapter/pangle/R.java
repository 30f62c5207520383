package com.welrevio.admobnextadapter.pangle;

public final class R {
    private R() {}
}
