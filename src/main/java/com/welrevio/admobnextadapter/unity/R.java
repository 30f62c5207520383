package com.welrevio.admobnextadapter.unity;

public final class R {
    private R() {}
}
