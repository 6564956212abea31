// Stand-in for React Native (the host runtime; its served builds need native libraries): the promise the bridge hands in: it settles once, through the JavaScript side's two callbacks.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback mResolve;
    private Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (mResolve != null) {
            mResolve.invoke(value);
        }
        mResolve = mReject = null;
    }

    @Override
    public void reject(String message) {
        reject(null, message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message) {
        if (mReject != null) {
            // Only code and message here; React Native adds more fields.
            JavaOnlyMap error = new JavaOnlyMap();
            error.putString("code", code);
            error.putString("message", message);
            mReject.invoke(error);
        }
        mResolve = mReject = null;
    }
}
