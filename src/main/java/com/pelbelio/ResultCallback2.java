package com.pelbelio;

public interface ResultCallback2 {
    void onSuccess();
    void onFailure();
}
