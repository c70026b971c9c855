package com.norvanex.moduleyoudao;

public final class R {
    private R() {
    }
}
